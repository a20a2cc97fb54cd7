/*
 * Startup screen. It prepares device discovery and the local device database, loads saved devices
 * into global lists, and in the background checks whether the saved login is still valid. Two
 * one-shot timers then run: after three seconds one picks the next screen and finishes this one,
 * and after five seconds the other starts a device sync. The back key is ignored while this screen
 * shows.
 */
package com.talveren.smarthome.activity.systemmanage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.talveren.common.api.GetSeverTimeApi;
import com.talveren.common.api.OperationUserInfoApi;
import com.talveren.common.api.entity.GetUserInfoResultEntity;
import com.talveren.common.api.entity.GreeServerTimeResultEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.DeviceClassfiyUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.application.ScanDeviceUtil;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.dao.SubDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.util.device.GreeDeviceSyncApi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动加载页面
 */
@SuppressWarnings("deprecation")
public class LoadingActivity extends FragmentActivity {
	private GreeApplaction mApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadling_layout);
		mApplication = (GreeApplaction) getApplication();
		// Marks the application as started.
		GreeApplaction.mApplactionStart = true;
		
		GreeApplaction.scanDeviceUtil = new ScanDeviceUtil(mApplication,mApplication.greeApplicationInitUtil.getDBUtil());
		// Runs before querAllDevice, which reads the device tables through DAOs held on the
		// application.
		mApplication.greeApplicationInitUtil.getDBUtil().initDataBaseDao();
		querAllDevice();
		final Timer toActivityTimer = new Timer();
		// Each timer cancels itself inside its only task, so its thread ends after one run. Both
		// tasks run on timer threads, not the UI thread.
		toActivityTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				toActivityTimer.cancel();
				toActivity();
			}
		}, 3000);

		final Timer syncTimer = new Timer();
		syncTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				syncTimer.cancel();
				// Scheduled apart from navigation, so the sync still starts after this activity
				// has finished.
				GreeDeviceSyncApi.syncDevice(mApplication);
			}
		}, 5 * 1000);
		checkTokenIsAlive();
	}

	/**
	 * 检查缓存的用户token是否存活
	 */
	private void checkTokenIsAlive() {
		// The check only runs when a user id is stored, that is, when someone has logged in.
		if (GreeApplaction.mUserInfoUnit.getUserId() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
					// Server time is fetched first because the user-info request takes it as an
					// argument.
					GreeServerTimeResultEntity greeServerTimeResult = new GetSeverTimeApi(
								LoadingActivity.this,
								GreeCommonApplication.mSettingUnit.getRestApiHost()).get();
						GetUserInfoResultEntity resultEntity = new OperationUserInfoApi(
								LoadingActivity.this, GreeCommonApplication.mUserInfoUnit,
								GreeCommonApplication.mSettingUnit.getRestApiHost()).getUserInfo(
								GreeCommonApplication.mUserInfoUnit.getUserId(),
								GreeCommonApplication.mUserInfoUnit.getUserToken(), greeServerTimeResult);
						// A 402 result on the user-info request logs the user out. Any other
						// result, or an exception, leaves the saved login in place.
						if (resultEntity != null
								&& resultEntity.getR() == 402) {
							GreeApplaction.mUserInfoUnit.loginOut();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void querAllDevice() {
		// Networks that do not exist yet are created, and existing ones are restarted or
		// rescanned.
		if(GreeApplaction.mGreeNetWorkUtil==null){
			GreeApplaction.scanDeviceUtil.initGreeBLNetWork();
		}else{
			GreeApplaction.scanLocalDeviceUtil.startScanDeviceTimer();
		}
		if(GreeApplaction.mBlNetworkUnit==null){
			GreeApplaction.scanDeviceUtil.initBLNetWork();
		}else{
			GreeApplaction.mBlNetworkUnit.networkRestart();
		}
		// The global device and sub-device lists are rebuilt from the database on each call.
		GreeApplaction.allDeviceList = new ArrayList<ManageDeviceEntity>();
		GreeApplaction.allSubDeviceList = new ArrayList<SubDeviceEntity>();
		try {
			ManageDeviceDao mDao = GreeApplaction.mManageDeviceDao; // 用户设备dao
			SubDeviceDao mSubDeviceDao = GreeApplaction.mSubDeviceDao; // 用户子设备dao
			GreeApplaction.allDeviceList.clear();//这里更新数据库之前先清除全局变量的数据
			GreeApplaction.allSubDeviceList.clear();//这里更新数据库之前先清除全局变量的数据
			List<ManageDeviceEntity> localDeviceList = mDao.queryForAll();
			// One ScanDevice instance is refilled with each matching record before it is passed to
			// addDevice.
			ScanDevice device = new ScanDevice();
			for (ManageDeviceEntity userDevice : localDeviceList) {
				if (DeviceClassfiyUtil.isDnaType(userDevice.getDeviceType())) {
					try{
						device.deviceName = userDevice.getDeviceName();
						device.deviceType = userDevice.getDeviceType();
						device.id = userDevice.getTerminalId();
						device.lock = userDevice.getDeviceLock();
						device.mac = userDevice.getMac();
						device.password = userDevice.getDevicePassword();
						device.publicKey = CommonUtil.parseStringToByte(userDevice.getPublicKey());
						device.subDevice = (short)userDevice.getSubDeviceCount();
						// An exception on one record is swallowed, so the loop goes on and that
						// record is still added to allDeviceList below.
						GreeApplaction.mBlNetworkUnit.addDevice(device);
					}catch(Exception e){
						
					}
				}
				GreeApplaction.allDeviceList.add(userDevice);
				// For the type the code marks as a gateway, its stored sub-devices are linked back
				// to it and added to the global sub-device list.
				if(userDevice.getDeviceType()==10201){ //如果是网关
					List<SubDeviceEntity> localSubDeviceList = mSubDeviceDao.querySubDeviceByMainMac(userDevice.getMac());
					for(int i=0;i<localSubDeviceList.size();i++){
						localSubDeviceList.get(i).setMainDevice(userDevice);
					}
					GreeApplaction.allSubDeviceList.addAll(localSubDeviceList);
				}
			}
		}  catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void toActivity() {
		Intent intent = new Intent();
		// On first launch the welcome pages are shown, and the flag is set so later launches skip
		// them. After that, a logged-in user with the app lock enabled goes to the lock screen,
		// and everyone else goes to the home page.
		if (!GreeApplaction.mSettingUnit.getAppLogin()) {
			intent.setClass(this, LoadingGreeActivity.class);
			GreeApplaction.mSettingUnit.setAppLogin();
		} else if (GreeApplaction.mUserInfoUnit.appLockEnable() && GreeApplaction.mUserInfoUnit.getUserId() > 0) {
			intent.setClass(this, AppLockActivity.class);
		} else {
			intent.setClass(this, HomePageActivity.class);
		}
		intent.putExtra("INTENT_ACTION", true);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored so the user cannot leave during loading.
		return;
	}
}
