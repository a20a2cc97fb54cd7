/*
 * Sends a byte payload to a device through BLNetworkUnit on a background AsyncTask and reports the
 * result to an AsyncTaskCallBack. sendData builds one task per call. The task uses the timeouts
 * and repeat count held by the outer object and retries while the device answers that it is reset
 * or not initialised. On API 11 and later, tasks run on a cached thread pool, so several sends can
 * run at once.
 */
package com.talveren.common.net.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.entity.ManageDeviceEntity;
import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.net.entity.ResultCodeEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class NewModuleNetUtil {

	/**
	 * 任务线程池
	 */
	private static ExecutorService FULL_TASK_EXECUTOR;
	/**
	 * sec1, sec2 and repeatCount are read inside doInBackground when each send happens. A
	 * setTimeOut call therefore also affects tasks that are queued but have not yet sent.
	 */
	private int sec1 = 2;
	private int sec2 = 3;
	private int repeatCount = 2;

	public NewModuleNetUtil() {
		// The pool is static but is assigned per instance. Each new NewModuleNetUtil replaces the
		// executor that sendData uses for every instance from then on.
		FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

	}

	public void sendData(BLNetworkUnit blNetworkUnit, ManageDeviceEntity info, byte[] data,
			AsyncTaskCallBack mOnAuthLisnter) {
		NewModleSendDataTask authTask = new NewModleSendDataTask(blNetworkUnit, mOnAuthLisnter, data);
		if (Build.VERSION.SDK_INT >= 11) {
			// executeOnExecutor exists only from API 11. Older devices fall back to execute().
			authTask.executeOnExecutor(FULL_TASK_EXECUTOR, info);
		} else {
			authTask.execute(info);
		}
	}

	public void setTimeOut(int sec1, int sec2) {
		this.sec1 = sec1;
		this.sec2 = sec2;
	}

	class NewModleSendDataTask extends AsyncTask<ManageDeviceEntity, Void, SendDataResultInfo> {
		private AsyncTaskCallBack mOnAuthLisnter;
		private byte[] data;
		private BLNetworkUnit blNetworkUnit;

		public NewModleSendDataTask(BLNetworkUnit blNetworkUnit, AsyncTaskCallBack onAuthLisnter, byte[] data) {
			super();
			this.mOnAuthLisnter = onAuthLisnter;
			this.data = data;
			this.blNetworkUnit = blNetworkUnit;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);

			// Runs on the UI thread. The callback receives whatever doInBackground returned, which
			// may be null.
			if (!this.isCancelled() && mOnAuthLisnter != null) {
				mOnAuthLisnter.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!this.isCancelled() && mOnAuthLisnter != null) {
				mOnAuthLisnter.onPreExecute();
			}
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDeviceEntity... params) {

			SendDataResultInfo resultInfo = null;
			// Allows up to three sends. For example, codes -7, -103, 0 give two one-second waits
			// and then return the 0 result.
			int reTime = 3;
			while (reTime > 0) {
				if (this.isCancelled()) {
					return null;
				}
				// Only params[0] is used, so the entity passed to execute must be non-null and
				// hold the target MAC.
				resultInfo = blNetworkUnit.sendData(params[0].getMac(), data, sec1, sec2, repeatCount);
				if (resultInfo != null
						&& (resultInfo.resultCode == ResultCodeEntity.DEVICE_RESET
						|| resultInfo.resultCode == ResultCodeEntity.NOT_INIT)) {
					// 设备重置或未初始化时，等待一秒后重发
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					reTime--;
					
				} else {
					// Any other outcome, including a null result or success, ends the loop at
					// once.
					return resultInfo;
				}
			}
			// Reached only after three retryable answers; it returns the last one.
			return resultInfo;
		}
	}

}
