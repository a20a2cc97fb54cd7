/*
 * Sends control commands to a managed device or one of its sub-devices, and polls device state in
 * the background, using encrypted packs sent through the application's shared network utility.
 * controlDevice runs a ControlTask on a cached thread pool. The task's main-thread steps set and
 * clear mInControl. While it is set, new commands are dropped and both polling threads discard
 * their results. RefreshDeviceState starts a polling thread for a device kind only when none is
 * registered. destroyRefreshThread stops them by clearing shouldRefresh and the thread fields,
 * which each loop checks. queryDeviceState is a one-shot query handed to QueryDeviceStateUtil.
 */
package com.talveren.smarthome.manager;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Vibrator;

import com.alibaba.fastjson.JSON;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.util.CmdControlDeviceUtil;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.protocol.util.PackUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.common.view.MyProgressDialog;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.util.device.QueryDeviceStateUtil;
import com.talveren.smarthome.util.device.RefreshDeviceStateUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnitModelImpl implements IUnitModel {

	/**
	 * Cached pool, so each control task gets a thread as needed instead of running on AsyncTask's
	 * default executor.
	 */
	private ExecutorService FULL_TASK_EXECUTOR;
	/**
	 * The registered manager-device poller. Its loop exits once this field no longer points at it,
	 * so nulling or replacing the field stops the old thread without interrupting it.
	 */
	private volatile RefreshDeviceStateThread queryThread;
	/**
	 * Same role as queryThread, for the sub-device poller.
	 */
	private volatile RefreshSubDeviceStateThread querySubThread;
	private Context mContext;
	/**
	 * True from a ControlTask's onPreExecute until its onPostExecute. While set, controlDevice
	 * ignores new commands and both pollers skip delivering results.
	 */
	public boolean mInControl = false;
	private Activity activity;
	/**
	 * Shared by both pollers: clearing it stops either loop at its next check, and starting either
	 * poller sets it true again for both.
	 */
	private volatile boolean shouldRefresh;
	private QueryDeviceStateUtil queryDeviceStateUtil;

	public UnitModelImpl(Context context) {
		this.mContext = context;
		// The context must be an Activity, because it is cast here and later used to look up a
		// parent for the progress dialog.
		this.activity = (Activity) context;
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	}

	@Override
	public <T> void RefreshDeviceState(T deviceEntity, QueryDeviceStateParamEntity queryStateParam, int interval, RefreshDeviceStateUtil.RefreshDeviceStateListener refreshDeviceStateListener) {
		ManageDeviceEntity manageDevice = null;
		if (deviceEntity instanceof ManageDeviceEntity) {
			manageDevice = (ManageDeviceEntity) deviceEntity;
			// A call while a manager poller is registered is ignored, even for another device or
			// interval, so destroyRefreshThread must come first to switch.
			if (queryThread == null) {
				shouldRefresh = true;
				queryThread = new RefreshDeviceStateThread(manageDevice, queryStateParam, interval, refreshDeviceStateListener);
				queryThread.start();
			}
		} else if (deviceEntity instanceof SubDeviceEntity) {
			SubDeviceEntity subDevice = (SubDeviceEntity) deviceEntity;
			if (querySubThread == null) {
				shouldRefresh = true;
				querySubThread = new RefreshSubDeviceStateThread(subDevice, queryStateParam, interval, refreshDeviceStateListener);
				querySubThread.start();
			}
		}
	}

	@Override
	public void destroyRefreshThread() {
		// Neither thread is interrupted, so a poller already in a request can still deliver that
		// one result before its loop check ends it.
		if (querySubThread != null) {
			shouldRefresh = false;
			querySubThread = null;
		}
		if (queryThread != null) {
			shouldRefresh = false;
			queryThread = null;
		}
	}

	@Override
	public <T> void queryDeviceState(T deviceEntity, QueryDeviceStateParamEntity queryStateParam, RefreshDeviceStateUtil.RefreshDeviceStateListener queryListener) {
		// A new util is made on each call. Any entity that is not a ManageDeviceEntity is cast to
		// SubDeviceEntity.
		queryDeviceStateUtil = new QueryDeviceStateUtil(mContext);
		if (deviceEntity instanceof ManageDeviceEntity) {
			queryDeviceStateUtil.queryManageDeviceStateUtil((ManageDeviceEntity) deviceEntity, queryStateParam, queryListener);
		} else {
			queryDeviceStateUtil.querySubDeviceStateUtil((SubDeviceEntity) deviceEntity, queryStateParam, queryListener);
		}
	}

	@Override
	public void controlDevice(Object deviceEntity, DeviceControlParamEntity controlParam, String msg, CmdControlDeviceUtil.ControlListener controlLister) {
		ManageDeviceEntity manageDevice = null;
		if (deviceEntity instanceof ManageDeviceEntity) {
			manageDevice = (ManageDeviceEntity) deviceEntity;
			LogUtil.i("cmd control", "cmd  param: mac:" + manageDevice.getMac() + "-->" + JSON.toJSONString(controlParam));
		} else {
			// A sub-device is controlled through its main device, whose key, MAC and server the
			// task uses. Only the log line shows the sub MAC.
			manageDevice = ((SubDeviceEntity) deviceEntity).getMainDevice();
			LogUtil.i("cmd control", "cmd  param: mac:" + ((SubDeviceEntity) deviceEntity).getSubMac() + "-->" + JSON.toJSONString(controlParam));
		}
		// While another command is pending, this one is dropped and its listener is never called.
		if (!mInControl) {
			ControlTask controlTask = new ControlTask(true, msg, manageDevice, controlLister);
			// executeOnExecutor exists from API 11; older releases fall back to execute.
			if (Build.VERSION.SDK_INT >= 11) {
				controlTask.executeOnExecutor(FULL_TASK_EXECUTOR, controlParam);
			} else {
				controlTask.execute(controlParam);
			}
		}

	}

	/**
	 * Encrypts one control parameter with the main device's public key, sends it, and passes the
	 * reply to CmdControlDeviceUtil. A progress dialog and a short vibration run meanwhile.
	 */
	class ControlTask extends AsyncTask<Object, Void, PackInfoResultEntity> {
		private MyProgressDialog myProgressDialog;
		private boolean mShowControlDialog = false;
		private String msg;
		private CmdControlDeviceUtil.ControlListener controlLister;
		private ManageDeviceEntity manageDevice;
		private Vibrator mVibrator;

		public ControlTask(boolean showDilog, String msg, ManageDeviceEntity manageDevice, CmdControlDeviceUtil.ControlListener controlLister) {
			this.msg = msg;
			this.mShowControlDialog = showDilog;
			this.controlLister = controlLister;
			this.manageDevice = manageDevice;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mInControl = true;
			// 50 ms vibration when the user setting allows it, cancelled in onPostExecute.
			if (GreeCommonApplication.mSettingUnit.isVibrate()) {
				mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(50);
			}
			if (mShowControlDialog) {
				// For an activity hosted in a parent activity, the dialog is built on the parent.
				// The outer activity field is replaced, so later tasks also start from the parent.
				if (activity.getParent() != null) {
					activity = activity.getParent();
					myProgressDialog = MyProgressDialog.createDialog(activity);
				} else {
					myProgressDialog = MyProgressDialog.createDialog(mContext);
				}

				// A null msg falls back to the generic controlling string.
				if (msg != null) {
					myProgressDialog.setMessage(msg);
				} else {
					myProgressDialog.setMessage(R.string.controling);
				}
				myProgressDialog.show();
			}

		}

		@Override
		protected PackInfoResultEntity doInBackground(Object... param) {
			// Only the first argument is used, and it must be a DeviceControlParamEntity.
			DeviceControlParamEntity controlParam = (DeviceControlParamEntity) param[0];
			LogUtil.e("cmd control", "cmd control param:" + JSON.toJSONString(controlParam));
			// The control JSON is encrypted with the device key, wrapped with the user info by
			// PackUtil.pack, and sent to the device MAC through its server.
			String pack = DecryptUtil.Encrypt(JSON.toJSONString(controlParam), manageDevice.getPublicKey());
			PackInfoParamEntity packInfoParam = PackUtil.pack(GreeApplaction.mUserInfoUnit, manageDevice, pack);
			LogUtil.e("cmd control", "cmd control param:" + JSON.toJSONString(packInfoParam));
			return GreeCommonApplication.mGreeNetWorkUtil.sendData(manageDevice.getMac(), manageDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
		}

		@Override
		protected void onPostExecute(PackInfoResultEntity result) {
			super.onPostExecute(result);
			LogUtil.e("cmd control", "cmd control result:" + JSON.toJSONString(result));
			// Cleared before the listener runs, so a command issued from the callback is accepted.
			mInControl = false;
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
			if (mVibrator != null) {
				mVibrator.cancel();
				mVibrator = null;
			}
			// Whatever sendData returned, including null, is passed on unchecked.
			CmdControlDeviceUtil.cmdControlDeviceUtil(manageDevice, result, controlLister);
		}
	}

	/**
	 * Polls a sub-device. Queries are encrypted with the main device's key and sent through the
	 * main device's server, but they are addressed to the sub MAC and packed by packSub.
	 */
	public class RefreshSubDeviceStateThread extends Thread {

		private SubDeviceEntity subDevice;
		private QueryDeviceStateParamEntity queryStateParam;
		private int interval;
		private RefreshDeviceStateUtil.RefreshDeviceStateListener refreshDeviceStateListener;

		public RefreshSubDeviceStateThread(SubDeviceEntity subDevice, QueryDeviceStateParamEntity queryStateParam, int interval, RefreshDeviceStateUtil.RefreshDeviceStateListener refreshDeviceStateListener) {
			super();
			this.subDevice = subDevice;
			this.queryStateParam = queryStateParam;
			this.interval = interval;
			this.refreshDeviceStateListener = refreshDeviceStateListener;
		}

		@Override
		public void run() {
			super.run();
			try {
				// 300 ms pause before the first query.
				sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// The loop ends when polling is switched off or this thread is no longer the
			// registered one.
			while (shouldRefresh && querySubThread == this) {
				try {
					PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
					String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), subDevice.getMainDevice().getPublicKey());
					packInfoParam = PackUtil.packSub(GreeApplaction.mUserInfoUnit, subDevice, pack);
					PackInfoResultEntity packInfoResult = GreeCommonApplication.mGreeNetWorkUtil.sendData(subDevice.getMac(), subDevice.getMainDevice().getSvr(), packInfoParam,
							PackInfoResultEntity.class);
					// Results that arrive while a command is in flight are dropped; the next pass
					// queries again.
					if (!mInControl) {
						RefreshDeviceStateUtil.querySubDeviceStatusPackUtil(subDevice, packInfoResult, refreshDeviceStateListener);
					}
					// interval is in milliseconds; for example, 3000 gives one query about every 3
					// s plus request time.
					sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Polls a managed device using its own key, MAC and server, with the same timing and stop
	 * rules as the sub-device poller.
	 */
	public class RefreshDeviceStateThread extends Thread {

		private ManageDeviceEntity manageDevice;
		private QueryDeviceStateParamEntity queryStateParam;
		private RefreshDeviceStateUtil.RefreshDeviceStateListener refreshDeviceStateListener;
		private int interval;

		public RefreshDeviceStateThread(ManageDeviceEntity manageDevice, QueryDeviceStateParamEntity queryStateParam, int interval, RefreshDeviceStateUtil.RefreshDeviceStateListener refreshDeviceStateListener) {
			super();
			this.manageDevice = manageDevice;
			this.queryStateParam = queryStateParam;
			this.refreshDeviceStateListener = refreshDeviceStateListener;
			this.interval = interval;
		}

		@Override
		public void run() {
			super.run();
			try {
				sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Same exit rule as the sub-device loop, checked against queryThread.
			while (shouldRefresh && queryThread == this) {
				try {
					PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
					String pack = DecryptUtil.Encrypt(JSON.toJSONString(queryStateParam), manageDevice.getPublicKey());
					packInfoParam = PackUtil.pack(GreeApplaction.mUserInfoUnit, manageDevice, pack);
					PackInfoResultEntity result = GreeCommonApplication.mGreeNetWorkUtil.sendData(manageDevice.getMac(), manageDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
					if (!mInControl) {
						RefreshDeviceStateUtil.queryDeviceStatusPackUtil(manageDevice, result, refreshDeviceStateListener);
					}
					sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
