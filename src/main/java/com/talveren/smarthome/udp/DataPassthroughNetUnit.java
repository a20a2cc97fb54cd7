/*
 * Runs DataPassthroughtUnit.execut off the main thread. Each sendData call builds an AsyncTask
 * that passes the device to execut in the background and notifies the same-package
 * AsyncTaskCallBack before the run and with the result after it. The overload without an order
 * sends OrderUnit.RM1_SEND_CODE. On SDK 11 and above, tasks go to a cached thread pool so several
 * sends can run at once; on older versions plain execute is used.
 */
package com.talveren.smarthome.udp;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.db.data.ManageDevice;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataPassthroughNetUnit extends DataPassthroughtUnit {

	public DataPassthroughNetUnit(BLNetworkUnit bLNetworkUnit) {
		super(bLNetworkUnit);
	}
	/**
	 * Assigned in the instance initializer below, so each new instance stores a fresh cached pool
	 * in this shared static field.
	 */
	private static  ExecutorService FULL_TASK_EXECUTOR;
	{
		FULL_TASK_EXECUTOR = (ExecutorService) Executors.newCachedThreadPool();
	}
	@SuppressLint("NewApi")
	public void sendData(ManageDevice device, byte[] sendData,
			AsyncTaskCallBack callBackLisnter) {
		sendData(device,sendData, OrderUnit.RM1_SEND_CODE,callBackLisnter);
	}
	
	@SuppressLint("NewApi")
	public void sendData(ManageDevice device, byte[] sendData, short order,
			AsyncTaskCallBack callBackLisnter) {

		OldModleSendDataTask task = new OldModleSendDataTask(callBackLisnter,
				sendData, order);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(FULL_TASK_EXECUTOR, device);
		} else {
			task.execute(device);
		}
	}
	
	
	class OldModleSendDataTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

		private AsyncTaskCallBack mOnAuthLisnter;
		private byte[] data;
		private short order;
		private ManageDevice manageDevice;

		public OldModleSendDataTask(AsyncTaskCallBack onAuthLisnter, byte[] data,short order) {
			this.mOnAuthLisnter = onAuthLisnter;
			this.data = data;
			this.order = order;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			// The callback is called without a null check here and in onPreExecute, so callers
			// must pass a non-null listener.
			mOnAuthLisnter.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mOnAuthLisnter.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			manageDevice=params[0];
			// A null device gives a null result, which reaches onPostExecute as null.
			if (manageDevice==null) {
				return null;
			}
			return execut(manageDevice, manageDevice.getDeviceType(),data,order);
		}

	}

}
