/*
 * Runs DataPassthroughtUtil sends off the calling thread with AsyncTask and reports to an
 * AsyncTaskCallBack. The callback's onPreExecute runs before the work and its onPostExecute gets
 * the SendDataResultInfo afterwards, both on the main thread. Work goes to one cached thread pool
 * held in a static field, and each new instance replaces that field.
 */
package com.talveren.smarthome.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataPassthroughNetUtil extends DataPassthroughtUtil {

	private static ExecutorService FULL_TASK_EXECUTOR;

	public DataPassthroughNetUtil(BLNetworkUnit bLNetworkUnit) {
		super(bLNetworkUnit);
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
	}

	@SuppressLint("NewApi")
	public void sendData(ManageDeviceEntity manageDevice, byte[] data, AsyncTaskCallBack callBackLisnter) {
		// 101 is the same value as V1_SEND_DATA (0x65) in the parent class.
		sendData(manageDevice, data, (short) 101, callBackLisnter);
	}

	@SuppressLint("NewApi")
	public void sendData(ManageDeviceEntity manageDevice, byte[] data, short command,
			AsyncTaskCallBack callBackLisnter) {
		OldModleSendDataTask task = new OldModleSendDataTask(callBackLisnter, data, command);
		// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor,
		// so the pool lets several sends overlap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, manageDevice);
		} else {
			task.execute(manageDevice);
		}
	}

	class OldModleSendDataTask extends AsyncTask<ManageDeviceEntity, Void, SendDataResultInfo> {
		private AsyncTaskCallBack mOnAuthLisnter;
		private byte[] data;
		private short command;
		private ManageDeviceEntity manageDevice;

		public OldModleSendDataTask(AsyncTaskCallBack onAuthLisnter, byte[] data, short command) {

			this.mOnAuthLisnter = onAuthLisnter;
			this.data = data;
			this.command = command;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			this.mOnAuthLisnter.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.mOnAuthLisnter.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDeviceEntity... params) {
			manageDevice = params[0];
			// A null device yields a null result, which still reaches the callback's
			// onPostExecute.
			if (manageDevice == null) {
				return null;
			}
			return execut(manageDevice, manageDevice.getDeviceType(), this.data, this.command);
		}
	}

}
