/*
 * Settings screen for the device held in GreeApplaction.mControlDevice: it shows the device's
 * name, icon and lock state, toggles the lock over the network and opens the firmware update
 * screen. onCreate binds views and listeners once, and initView redraws from the entity on every
 * onResume and after each confirmed lock change. A lock toggle builds a device-info payload with
 * the flipped lock flag and sends it through NewModuleNetUtil, showing a progress dialog while it
 * runs. Only a zero result code changes the entity, saves it through ManageDeviceDao and redraws
 * the screen.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.systemmanage.FirmwareUpdateActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

public class A1SetActivity extends TitleActivity {
	
	private RelativeLayout mSetDeviceInfoLayout;
	
	private RelativeLayout mFirmwareUpdateLayout;
	
	private ImageView mLockView;
	private ImageView mDeviceIconView;
	private TextView mDeviceNameText;
	
	/**
	 * Same object as GreeApplaction.mControlDevice, so setDeviceLock here also changes the shared
	 * device seen by other screens.
	 */
	private ManageDeviceEntity mControlDevice;
	
	private FinalBitmap  mBitmapUtils;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_set_layout);
		setBackVisible();
		
		// Read only once per activity instance, so later changes to which device is controlled are
		// not picked up here.
		mControlDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
		
		findView();
		setListener();
	}

	private void findView() {
		mSetDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
		mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
		mLockView = (ImageView) findViewById(R.id.btn_device_lock_enable);
		mDeviceIconView = (ImageView) findViewById(R.id.device_icon);
		mDeviceNameText = (TextView) findViewById(R.id.device_name);
	}

	private void setListener() {
		//设备信息
		mSetDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
			}
		});
		
		//机器锁
		mLockView.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {				
				newDeviceLock();
			}
		});
		
		//固件升级
		mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(A1SetActivity.this, FirmwareUpdateActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}
	
	/**
	 * A lock value of 1 shows the switch on with the label offering to turn it off; any other
	 * value shows it off with the turn-on label.
	 */
	private void initView() {
		if (mControlDevice.getDeviceLock() == 1) {
			mLockView.setImageResource(R.drawable.switch_on);
			((TextView) findViewById(R.id.device_lock_word)).setText(R.string.label_device_lock_turn_off);
		} else {
			mLockView.setImageResource(R.drawable.switch_off);
			((TextView) findViewById(R.id.device_lock_word)).setText(R.string.label_device_lock_turn_on);
		}
		
		mDeviceNameText.setText(mControlDevice.getDeviceName());
		mBitmapUtils.display(mDeviceIconView,
				SettingsEntity.DEVICE_ICON_PATH + File.separator + mControlDevice.getIcon());
	}
	
	/**
	 * The library expects a full device-info record, so the current name travels with the new lock
	 * flag. The stored lock state changes only after the device answers.
	 */
	private void newDeviceLock() {
		BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
		NewModuleNetUtil netUnit = new NewModuleNetUtil();
		BLDeviceInfo blDeviceInfo = new BLDeviceInfo();

		// Flips the stored flag: 1 becomes 0, and 0 or any other value becomes 1.
		if (mControlDevice.getDeviceLock() == 1) {
			blDeviceInfo.deviceLock = 0;
		} else {
			blDeviceInfo.deviceLock = 1;
		}
		try {
			blDeviceInfo.deviceName = mControlDevice.getDeviceName().getBytes("utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		byte[] sendData = blNetworkDataParse.BLSetV2DeviceInfoBytes(blDeviceInfo);

		netUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mControlDevice, sendData, new AsyncTaskCallBack() {

			// Kept in a field of the callback so onPostExecute dismisses the same dialog that
			// onPreExecute created.
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(A1SetActivity.this);
        		myProgressDialog.setMessage(R.string.saving);
        		myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// A null result is reported as a network error; a nonzero code is turned into a
				// message by ErrCodeParseUtil; only code 0 counts as success.
				if (resultData != null && resultData.resultCode == 0) {
					// If the database write fails, the exception is only printed, while the
					// in-memory entity and the screen still show the new lock state.
					mControlDevice.setDeviceLock(blDeviceInfo.deviceLock);
					try {
						ManageDeviceDao dao = new ManageDeviceDao(getHelper());
						dao.createOrUpdate(mControlDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					initView();
				} else if (resultData != null){
					CommonUtil.toastShow(A1SetActivity.this,
							ErrCodeParseUtil.parser(A1SetActivity.this, resultData.resultCode));
				} else{
					CommonUtil.toastShow(A1SetActivity.this, R.string.err_network);
				}
			}
		});
	}
}
