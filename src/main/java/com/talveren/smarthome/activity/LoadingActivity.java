/*
 * Splash screen run at app start: it sets global flags, starts application services and database
 * access objects, rebuilds the in-memory device and sub-device lists from the database, and logs
 * the user out if the saved token is no longer alive. Two one-shot timers then run on background
 * threads: after 3 seconds one opens the intro pager or the home page, and after 5 seconds the
 * other runs a device sync. Back presses are ignored while the splash shows.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.com.broadlink.blnetworkunit.ScanDevice;
import cn.jpush.android.api.JPushInterface;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.db.data.SubDevice;
import com.talveren.smarthome.net.GreeDeviceSyncUnit;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/****************************************
 * 功能说明: 加载界面
 ****************************************/
public class LoadingActivity extends FragmentActivity {

	private GreeApplaction mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadling_layout);
		LogUnit.init(this);
		// 基础信息初始化
		mApplication = ((GreeApplaction) getApplication());
		GreeApplaction.mApplactionStart = true;
		// 基础服务初始化
		mApplication.start();
		// The DAOs must exist before querAllDevice reads GreeApplaction.mManageDeviceDao and
		// mSubDeviceDao.
		mApplication.initDataBaseDao();
		querAllDevice();
		// 过3秒跳转页面
		final Timer mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each Timer is cancelled inside its own task so its thread ends after the single
				// run; toActivity therefore runs off the main thread.
				mTimer.cancel();
				// 引导页面判断
				toActivity();
			}
		}, 3000);
		final Timer mSyncTimer = new Timer();
		mSyncTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mSyncTimer.cancel();
				GreeDeviceSyncUnit.syncDevice(mApplication);
			}
		}, 5000);
		checkTokenIsAlive();
	}

	private void checkTokenIsAlive() {
		// The token is only checked when the stored user id is above 0.
		if (GreeApplaction.mUserInfoUnit.getUserId() > 0) {
			if (!GreeApplaction.mUserInfoUnit.tokenIsAlive()) {
				GreeApplaction.mUserInfoUnit.loginOut();
			}
		}
	}

	/**
	 * 查询所有设备
	 */
	@SuppressWarnings("unchecked")
	private void querAllDevice() {
		// Creates each network unit, or restarts its scanning if it already exists in this
		// process, so a repeated launch does not build a second instance.
		if (GreeApplaction.mGreeNetWorkUint == null) {
			mApplication.initGreeBLNetWork();
		} else {
			GreeApplaction.mGreeNetWorkUint.startScanDeviceTimer();
		}
		if (GreeApplaction.mBlNetworkUnit == null) {
			mApplication.initBLNetWork();
		} else {
			GreeApplaction.mBlNetworkUnit.networkRestart();
		}
		LogUnit.d("_broadlink", GreeApplaction.mBlNetworkUnit.networkUnitVersion());
		// New lists replace the static ones; the clear calls below act on these same new lists.
		GreeApplaction.allDeviceList = new ArrayList<ManageDevice>();
		GreeApplaction.allSubDeviceList = new ArrayList<SubDevice>();
		try {
			ManageDeviceDao mManageDeviceDao = GreeApplaction.mManageDeviceDao;
			SubDeviceDao mSubDeviceDao = GreeApplaction.mSubDeviceDao;
			List<ManageDevice> allDeviceList = mManageDeviceDao.queryForAll();
			GreeApplaction.allDeviceList.clear();
			GreeApplaction.allSubDeviceList.clear();
			ScanDevice scanDevice = new ScanDevice();
			for (ManageDevice manageDevice : allDeviceList) {
				// Devices whose type is not one of these six codes are registered with the network
				// unit from their stored fields; a failure for one device is swallowed so the rest
				// still load, and every device still goes into allDeviceList.
				if (manageDevice.getDeviceType() != 0x4e21 && manageDevice.getDeviceType() != 0x4e51 && manageDevice.getDeviceType() != 0x4e22
						&& manageDevice.getDeviceType() != 0x07df && manageDevice.getDeviceType() != 0x4e4d && manageDevice.getDeviceType() != 0x4e52) {
					try {
						scanDevice.deviceName = manageDevice.getDeviceName();
						scanDevice.deviceType = manageDevice.getDeviceType();
						scanDevice.id = manageDevice.getTerminalId();
						scanDevice.lock = manageDevice.getDeviceLock();
						scanDevice.mac = manageDevice.getMac();
						scanDevice.password = manageDevice.getDevicePassword();
						scanDevice.publicKey = CommonUnit.parseStringToByte(manageDevice.getPublicKey());
						scanDevice.subDevice = (short) manageDevice.getSubDeviceCount();
						GreeApplaction.mBlNetworkUnit.addDevice(scanDevice);
					} catch (Exception e) {
					}
				}
				GreeApplaction.allDeviceList.add(manageDevice);
				// Sub-devices are loaded only for this one type, and each is linked back to its
				// main device before joining the global list.
				if (manageDevice.getDeviceType() == 0x4e51) {
					List<SubDevice> mSubDeviceList = mSubDeviceDao.querySubDeviceByMainMac(manageDevice.getMac());
					for (int i = 0; i < mSubDeviceList.size(); i++) {
						mSubDeviceList.get(i).setMainDevice(manageDevice);
					}
					GreeApplaction.allSubDeviceList.addAll(mSubDeviceList);
				}
			}
		} catch (SQLException e) {
			// A database failure leaves the lists empty or partly filled, and the splash still
			// goes on to the next screen.
			e.printStackTrace();
		}
	}

	/**
	 * The empty body swallows back presses during the splash.
	 */
	@Override
	public void onBackPressed() {

	}

	private void toActivity() {
		Intent mIntent = new Intent();
		// The intro pager opens while the app-login setting reads false, and the setting is
		// changed right away, so later launches go straight to the home page.
		if (!GreeApplaction.mSettingUnit.getAppLogin()) {
			mIntent.setClass(LoadingActivity.this, LoadingGreeActivity.class);
			GreeApplaction.mSettingUnit.setAppLogin();
		} else {
			mIntent.setClass(LoadingActivity.this, HomePageActivity.class);
		}
		mIntent.putExtra("INTENT_ACTION", true);
		startActivity(mIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}
}
