/*
 * Sends data to a device by MAC through the shared GreeApplaction.mBlNetworkUnit with oldSendData,
 * off the main thread. Each sendData call creates an AsyncTask that notifies the callback before
 * the send and with its result after it; the overload without an order uses
 * OrderUnit.RM1_SEND_CODE. On SDK 11 and above, tasks run on a cached thread pool so sends can
 * overlap. The callback type comes from com.talveren.common.interfaces, not this package.
 */
package com.talveren.smarthome.udp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.smarthome.GreeApplaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OldModuleNetUnit {

	/**
	 * Assigned in the instance initializer below, so each new instance stores a fresh cached pool
	 * in this shared static field.
	 */
	private static  ExecutorService FULL_TASK_EXECUTOR;
	{
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	}
	@SuppressLint("NewApi")
	public void sendData(String mac, byte[] sendData,
			AsyncTaskCallBack callBackLisnter) {
		sendData(mac, OrderUnit.RM1_SEND_CODE,sendData,callBackLisnter);
	}
	
	@SuppressLint("NewApi")
	public void sendData(String mac, short ordType, byte[] sendData,
			AsyncTaskCallBack callBackLisnter) {

		OldModleSendDataTask task = new OldModleSendDataTask(callBackLisnter,
				ordType, sendData);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, mac);
		} else {
			task.execute(mac);
		}
	}
	
	
	class OldModleSendDataTask extends AsyncTask<String, Void, SendDataResultInfo> {

		private AsyncTaskCallBack mOnAuthLisnter;
		private short ordType;
		private byte[] data;

		public OldModleSendDataTask(AsyncTaskCallBack onAuthLisnter, short ordType, byte[] data) {
			this.mOnAuthLisnter = onAuthLisnter;
			this.data = data;
			this.ordType = ordType;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			mOnAuthLisnter.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mOnAuthLisnter.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(String... params) {
			// Unlike DataPassthroughtUnit, there is no device-type check or length framing here,
			// and the trailing arguments are 2, 3, 2 rather than 1, 3, 3.
			return GreeApplaction.mBlNetworkUnit.oldSendData(params[0], data, ordType,
					2, 3, 2);
		}

	}

}
