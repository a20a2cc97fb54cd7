/*
 * Registers the app with the XG push service, then polls a server for the devices registered for
 * push and merges that answer with the local device table and cached MACs into
 * GreeCommonApplication.mDeviceMacList. It then registers the token together with that list.
 * Control runs from initXGPush through the registration callback and
 * HandlerExtension.handleMessage to startTimer. From there queryRegisteredPushDeviceList runs on
 * the timer thread every 30 seconds until one round succeeds, and that round calls
 * s1PushRegisterDevice and stopTimer. State is shared through mXGToken and the static MAC lists.
 */
package com.talveren.smarthome.application;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.S1PushRegisterDeviceListResultEntity;
import com.talveren.smarthome.util.DevicePushUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 推送的工具类
 */
public class PushUtil {

	public String mXGToken = null;
	private Context mContext;
	private Message mMsg = null;
	private DevicePushUtil mDevicePushUnit;

	public PushUtil(Context context) {
		mContext = context;
		mDevicePushUnit = new DevicePushUtil(context);
	}
	public void initXGPush() {
		XGPushConfig.enableDebug(mContext, false);

		// The handler binds to the Looper of the calling thread, so initXGPush must be called on a
		// thread that has one, such as the main thread.
		Handler handler = new HandlerExtension();
		// One Message is obtained up front and sent by whichever callback fires, so handleMessage
		// runs after success and after failure alike and starts polling either way.
		mMsg = handler.obtainMessage();
		XGPushManager.registerPush(mContext, new XGIOperateCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data, int flag) {
				mMsg.obj = "+++ register push sucess. token:" + data;
				mMsg.sendToTarget();
				CacheManager.getRegisterInfo(mContext);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onFail(Object data, int errCode, String msg) {
				mMsg.obj = "+++ register push fail. token:" + data
						+ ", errCode:" + errCode + ",msg:" + msg;
				mMsg.sendToTarget();
			}
		});

	}

	private Timer mQueryPushDeviceListTimer;

	/**
	 * The null check keeps repeated calls from starting a second timer; stopTimer resets the field
	 * so a later call can start a new one.
	 */
	public void startTimer() {
		if (mQueryPushDeviceListTimer == null) {
			mQueryPushDeviceListTimer = new Timer();
			mQueryPushDeviceListTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					queryRegisteredPushDeviceList();
				}
				// 第0毫秒第一次执行任务，30*1000毫秒第二次执行任务;
			}, 0, 30 * 1000);
		}
	}

	public void stopTimer() {
		if (mQueryPushDeviceListTimer != null) {
			mQueryPushDeviceListTimer.cancel();
			mQueryPushDeviceListTimer = null;
		}
	}

	public void queryRegisteredPushDeviceList() {
		S1PushRegisterDeviceListResultEntity result = mDevicePushUnit
				.queryRegisteredPushDeviceList(mXGToken);
		// A null result or any code other than 200 or 201 leaves the timer running, so the query
		// is retried on the next 30-second tick.
		if (result == null
				|| (result.getCode() != 200 && result.getCode() != 201)) {
			return;
		}
		try {
			List<String> macList = new ArrayList<String>();
			List<ManageDeviceEntity> deviceList = new ArrayList<ManageDeviceEntity>();
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
					DBUtil.getHelper());
			deviceList.addAll(manageDeviceDao.queryForAll());
			for (ManageDeviceEntity manageDevice : deviceList) {
				macList.add(manageDevice.getMac());
			}
			if (GreeCommonApplication.mDeviceMacList == null) {
				GreeCommonApplication.mDeviceMacList = new ArrayList<String>();
			}
			// Only MACs the server reports that also exist locally are added, and the contains
			// checks prevent duplicates; with server [A, B] and local [B, C], only B is added.
			for (String mac : result.getMac()) {
				if(macList.contains(mac)&&!GreeCommonApplication.mDeviceMacList.contains(mac)){
					GreeCommonApplication.mDeviceMacList.add(mac);
				}
			}
			//当在缓冲区有记录而当前记录中没有，则直接将缓冲记录添加到当前mac记录中，以缓冲的数据为准。
			for (String mac : GreeCommonApplication.mCacheDeviceMacList) {
				if(!GreeCommonApplication.mDeviceMacList.contains(mac)){
					GreeCommonApplication.mDeviceMacList.add(mac);
				}
			}
			// Registration and stopping happen only after a full merge; an SQLException skips
			// both, so polling continues.
			s1PushRegisterDevice();
			// Cancelling from inside the running task lets this run finish and prevents further
			// runs.
			stopTimer();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public class RegisterTask extends AsyncTask<String, Void, HttpBaseResultEntity> {
		@Override
		protected HttpBaseResultEntity doInBackground(String... params) {
			return mDevicePushUnit.registerXgPush(params[0],
					GreeCommonApplication.mDeviceMacList);
		}
	}

	public void s1PushRegisterDevice() {
		new RegisterTask().execute(mXGToken);
	}

	public class HandlerExtension extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}

			mXGToken = XGPushConfig.getToken(mContext);
			startTimer();
		}

	}
}
