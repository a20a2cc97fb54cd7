/*
 * Turns a long click on a home-screen device into an edit-or-delete menu and carries out the
 * choice. Edit passes the device and a target activity class to an inner task of the shared
 * QueryDeviceLockStateManager. Delete asks for confirmation, then DeleteDeviceTask removes the
 * record from the database and from GreeApplaction's static device lists. A separate prompt opens
 * LoginActivity, so the held Context must be able to show dialogs and start activities.
 */
package com.talveren.smarthome.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.EditGreeSubDeviceInfoActivity;
import com.talveren.smarthome.activity.common.GreeDomesticAcNameEditActivity;
import com.talveren.smarthome.activity.systemmanage.LoginActivity;
import com.talveren.smarthome.application.DBUtil;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.manager.QueryDeviceLockStateManager;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.sql.SQLException;
import java.util.List;

public class HomeFragmentModel {
	Context mcontext;
	/**
	 * Created once in the constructor and reused for every edit task, so all edit tasks share this
	 * model's Context.
	 */
	QueryDeviceLockStateManager queryDeviceLockStateManager;

	public HomeFragmentModel(Context context) {
		this.mcontext = context;
		queryDeviceLockStateManager = new QueryDeviceLockStateManager(this.mcontext);
	}

	/**
	 * Accepts a ManageDeviceEntity or SubDeviceEntity and does nothing for null. mOPause is passed
	 * on as the task argument for main-device edits only. Menu index 0 edits and index 1 deletes.
	 */
	public void onDeviceLongClickAlert(final Object manageDevice, final Boolean mOPause) {
		if (manageDevice != null) {
			BLListAlert.showAlert(mcontext, null,
					mcontext.getResources().getStringArray(R.array.edit_device_array),
					new BLListAlert.OnAlertSelectId() {
						@SuppressLint("NewApi")
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								if (manageDevice instanceof ManageDeviceEntity) {
									// Main devices are routed by numeric type code: one code gets
									// its own task, four other codes share a second, and every
									// other type uses a third. All three target
									// GreeDomesticAcNameEditActivity.
									if(((ManageDeviceEntity) manageDevice).getDeviceType() == 10301){
										//空调锁屏
										if (Build.VERSION.SDK_INT >= 11) {
											// executeOnExecutor exists only from API level 11, so
											// older systems fall back to execute. The thread-pool
											// executor lets the task run alongside other
											// AsyncTasks rather than queue behind them.
											queryDeviceLockStateManager.new toGreeAirEditActivityTask((ManageDeviceEntity) manageDevice,GreeDomesticAcNameEditActivity.class).
											executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mOPause);
										} else {
											queryDeviceLockStateManager.new toGreeAirEditActivityTask((ManageDeviceEntity) manageDevice,GreeDomesticAcNameEditActivity.class).
											execute(mOPause);
										}
									}else if(((ManageDeviceEntity) manageDevice).getDeviceType() == 10303 || 
											 ((ManageDeviceEntity) manageDevice).getDeviceType() == 10304 ||
											 ((ManageDeviceEntity) manageDevice).getDeviceType() == 10302 ||
											 ((ManageDeviceEntity) manageDevice).getDeviceType() == 10401 ){
										if (Build.VERSION.SDK_INT >= 11) {
											queryDeviceLockStateManager.new toElectricalLifeEditActivityTask((ManageDeviceEntity) manageDevice,GreeDomesticAcNameEditActivity.class).
											executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mOPause);
										} else {
											queryDeviceLockStateManager.new toElectricalLifeEditActivityTask((ManageDeviceEntity) manageDevice,GreeDomesticAcNameEditActivity.class).
											execute(mOPause);
										}
									}else{
										if (Build.VERSION.SDK_INT >= 11) {
											queryDeviceLockStateManager.new toDomesticEditActivityTask((ManageDeviceEntity) manageDevice,GreeDomesticAcNameEditActivity.class).
											executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mOPause);
										} else {
											queryDeviceLockStateManager.new toDomesticEditActivityTask((ManageDeviceEntity) manageDevice,GreeDomesticAcNameEditActivity.class).
											execute(mOPause);
										}
									}
									
								}else{									
									//修改房间
									if (Build.VERSION.SDK_INT >= 11) {
										// Any object that is not a ManageDeviceEntity is cast to
										// SubDeviceEntity, so callers must pass one of these two
										// types. This task takes no execute arguments.
										queryDeviceLockStateManager.new toEditGreeSubDeviceInfoActivityTask((SubDeviceEntity) manageDevice,EditGreeSubDeviceInfoActivity.class).
										executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										queryDeviceLockStateManager.new toEditGreeSubDeviceInfoActivityTask((SubDeviceEntity) manageDevice,EditGreeSubDeviceInfoActivity.class).
										execute();
									}
								}
								
								break;
							case 1:
								//删除设备
								deleteDevice(manageDevice);
								break;
							}
						}
					});
		}
	}
	


	/**
	 * Deletes off the UI thread while a progress dialog is shown. onPreExecute creates the dialog
	 * and onPostExecute dismisses it, even after a caught SQLException.
	 */
	class DeleteDeviceTask extends AsyncTask<Object, Void, Void> {
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(mcontext);
			myProgressDialog.setMessage(mcontext.getString(R.string.deleting));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			try {
				if (params[0] instanceof ManageDeviceEntity) {
					ManageDeviceEntity manageDevice = (ManageDeviceEntity) params[0];
					ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
							DBUtil.getHelper());
					manageDeviceDao.deleteDevice(mcontext, manageDevice);
					GreeApplaction.allDeviceList.remove(manageDevice);
				} else {
					// The sub-device's own mac serves as the main device's mac, both for querying
					// remaining siblings and for finding the parent.
					SubDeviceEntity subDevice = (SubDeviceEntity) params[0];
					SubDeviceDao subDeviceDao = new SubDeviceDao(
							DBUtil.getHelper());
					subDeviceDao.deleteDevice(mcontext, subDevice);
					GreeApplaction.allSubDeviceList.remove(subDevice);
					List<SubDeviceEntity> subDeviceList = subDeviceDao
							.querySubDeviceByMainMac(subDevice.getMac());
					// Example: when the last sub-device under mac X is deleted, the query returns
					// an empty list. The loop then takes the first allDeviceList entry whose mac
					// equals X, and that main device is deleted too. If nothing matches, no
					// further deletion happens.
					if (subDeviceList.size() == 0) {//当前锁屏子设备都被删除时
						ManageDeviceEntity manageDevice = null;
						for (int i = 0; i < GreeApplaction.allDeviceList
								.size(); i++) {
							if (GreeApplaction.allDeviceList.get(i).getMac()
									.equals(subDevice.getMac())) {
								manageDevice = GreeApplaction.allDeviceList
										.get(i);
								break;
							}
						}
						if(manageDevice!=null){//删除了锁屏后删除主设备
							ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
									DBUtil.getHelper());
							manageDeviceDao.deleteDevice(mcontext, manageDevice);
							GreeApplaction.allDeviceList.remove(manageDevice);
						}
					}
				}
			} catch (SQLException e) {
				// The exception is only printed, so the user sees no error, and the list removals
				// after the failing call are skipped.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
		}

	}

	private void deleteDevice(final Object manageDevice) {
		BLAlert.showAlert(mcontext, R.string.delete_device_hint,
				new BLAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// Only the confirming button (index 0) starts deletion, and execute
							// uses the default AsyncTask executor.
							new DeleteDeviceTask().execute(manageDevice);
							break;
						}
					}
				});
	}

	/**
	 * 未登录时提示 登录
	 */
	public void showLoginAlet() {
		BLAlert.showAlert(mcontext, R.string.login_hint, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					// Only button 0 opens LoginActivity, and other buttons do nothing here.
					Intent intent = new Intent();
					intent.setClass(mcontext, LoginActivity.class);
					mcontext.startActivity(intent);
					break;
				}
			}
		});
	}
	
}
