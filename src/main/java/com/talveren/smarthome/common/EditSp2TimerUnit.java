/*
 * Sends timer settings to smart-plug devices without blocking the UI thread. Each public method
 * wraps its lists in a fresh AsyncTask that encodes them with the shared BLNetworkDataParse
 * instance (the random-timer path encodes before starting). The task sends the bytes to the
 * device's MAC through GreeApplaction.mBlNetworkUnit.sendData and hands the SendDataResultInfo to
 * the caller's AsyncTaskCallBack. onPreExecute runs before the send and onPostExecute receives the
 * result after it, both on the UI thread.
 */
package com.talveren.smarthome.common;

import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeList;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class EditSp2TimerUnit {

	private BLNetworkDataParse mBroadLinkNetworkData;
	/**
	 * REPEAT_COUNT and REMOTE_TIME_OUT are the last two sendData arguments in every task below.
	 */
	public static final int REPEAT_COUNT = 2;
	public static final int LOCAL_TIME_OUT = 1;
	public static final int REMOTE_TIME_OUT = 3;

	public EditSp2TimerUnit() {

		// Shared encoder used by the inner task classes, which are non-static inner classes and
		// read it through the outer instance.
		mBroadLinkNetworkData = BLNetworkDataParse.getInstance();

	}

	/**
	 * A new task is created for each call because an AsyncTask runs only once; like any AsyncTask,
	 * it must be started from the UI thread.
	 */
	public void editTimerTask(ManageDevice manageDevice,
			ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList,
			ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList,
			AsyncTaskCallBack taskCallBack) {
		EditSp2TimerTask cl = new EditSp2TimerTask(sp2PeriodicTaskList,
				sp2TimerTaskInfoList, taskCallBack);
		cl.execute(manageDevice);
	}

	public void editSpMiniTimerTask(ManageDevice manageDevice,
			ArrayList<SpminiPeriodicTaskInfo> spMiniPeriodicTaskList,
			ArrayList<BLSP2TimerTaskInfo> spMiniTimerTaskInfoList,
			ArrayList<SpminiCycleTimer> spMiniCycleTaskInfoList,
			ArrayList<AntiTheftTimeInfo> spMiniRandomTimerInfoList,
			AsyncTaskCallBack taskCallBack) {
		editSpMiniTimerTask cl = new editSpMiniTimerTask(
				spMiniPeriodicTaskList, spMiniTimerTaskInfoList,
				spMiniCycleTaskInfoList, spMiniRandomTimerInfoList,
				taskCallBack);
		cl.execute(manageDevice);
	}

	/**
	 * Unlike the other two entry points, this one encodes the payload on the calling thread with
	 * enoSetAntiTimerList, and only the send runs in the background.
	 */
	public void editSpMiniRandomTimer(
			ManageDevice manageDevice,
			ArrayList<AntiTheftTimeInfo> randomTimerInfos,
			AsyncTaskCallBack taskCallBack) {
		AntiTheftTimeList list = new AntiTheftTimeList();
		list.antiList = randomTimerInfos;
		byte[] data = mBroadLinkNetworkData.enoSetAntiTimerList(list);
		EditRandomTask task = new EditRandomTask(data, randomTimerInfos,
				taskCallBack);
		task.execute(manageDevice);
	}

	/**
	 * sp2 定时器
	 * 
	 */
	class EditSp2TimerTask extends
			AsyncTask<ManageDevice, Void, SendDataResultInfo> {
		private ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList;
		private ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList;
		private AsyncTaskCallBack taskCallBack;

		public EditSp2TimerTask(
				ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList,
				ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList,
				AsyncTaskCallBack taskCallBack) {
			super();
			this.taskCallBack = taskCallBack;
			this.sp2PeriodicTaskList = sp2PeriodicTaskList;
			this.sp2TimerTaskInfoList = sp2TimerTaskInfoList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Lets the caller show progress before the background send begins; this runs on the UI
			// thread.
			taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			// The config combines the device lock and the UTF-8 name with the two task lists, and
			// BLSP2SetTimerBytes encodes all of it into one payload.
			BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();
			blsp2TimerConfig.deviceLock = params[0].getDeviceLock();
			try {
				// UTF-8 is always supported on the Java platform, so the catch is not expected to
				// run; if it did, deviceName would keep its default.
				blsp2TimerConfig.deviceName = params[0].getDeviceName()
						.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			blsp2TimerConfig.periodicTaskList = sp2PeriodicTaskList;
			blsp2TimerConfig.timerTaskList = sp2TimerTaskInfoList;

			byte[] data = mBroadLinkNetworkData
					.BLSP2SetTimerBytes(blsp2TimerConfig);
			// Only params[0] is used; any extra devices passed to execute are ignored.
			return GreeApplaction.mBlNetworkUnit.sendData(
					params[0].getMac(), data, 1,REMOTE_TIME_OUT, REPEAT_COUNT);

		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			taskCallBack.onPostExecute(result);
		}
	}

	/**
	 * spmini 定时器
	 * 
	 */
	class editSpMiniTimerTask extends
			AsyncTask<ManageDevice, Void, SendDataResultInfo> {
		private ArrayList<SpminiPeriodicTaskInfo> spMiniPeriodicTaskList;
		private ArrayList<BLSP2TimerTaskInfo> spMiniTimerTaskInfoList;
		private ArrayList<SpminiCycleTimer> spMiniCycleTaskInfoList;
		private ArrayList<AntiTheftTimeInfo> spMiniRandomTimerInfoList;
		private AsyncTaskCallBack taskCallBack;

		public editSpMiniTimerTask(
				ArrayList<SpminiPeriodicTaskInfo> spMiniPeriodicTaskList,
				ArrayList<BLSP2TimerTaskInfo> spMiniTimerTaskInfoList,
				ArrayList<SpminiCycleTimer> spMiniCycleTaskInfoList,
				ArrayList<AntiTheftTimeInfo> spMiniRandomTimerInfoList,
				AsyncTaskCallBack taskCallBack) {
			super();
			this.taskCallBack = taskCallBack;
			this.spMiniPeriodicTaskList = spMiniPeriodicTaskList;
			this.spMiniTimerTaskInfoList = spMiniTimerTaskInfoList;

			this.spMiniCycleTaskInfoList = spMiniCycleTaskInfoList;
			this.spMiniRandomTimerInfoList = spMiniRandomTimerInfoList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			SpminiInfo spminiInfo = new SpminiInfo();
			spminiInfo.deviceLock = params[0].getDeviceLock();
			try {
				spminiInfo.deviceName = params[0].getDeviceName().getBytes(
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			spminiInfo.periodicTaskList = spMiniPeriodicTaskList;
			spminiInfo.timerTaskList = spMiniTimerTaskInfoList;

			// The spmini payload holds one cycle timer and one anti-theft entry. Only the first
			// item of each list is sent, and an empty list is replaced by a new default object so
			// that the field is not left null.
			if (!spMiniCycleTaskInfoList.isEmpty())
				spminiInfo.cycleTimerInfo = spMiniCycleTaskInfoList.get(0);
			else
				spminiInfo.cycleTimerInfo = new SpminiCycleTimer();
			if (!spMiniRandomTimerInfoList.isEmpty())
				spminiInfo.antiTheftTimeInfo = spMiniRandomTimerInfoList.get(0);
			else
				spminiInfo.antiTheftTimeInfo = new AntiTheftTimeInfo();

			// All the lists given are encoded together into a single payload and sent in one
			// sendData call.
			byte[] data = mBroadLinkNetworkData.spminiSetTimerInfo(spminiInfo);
			return GreeApplaction.mBlNetworkUnit.sendData(
					params[0].getMac(), data, 1,REMOTE_TIME_OUT, REPEAT_COUNT);
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			taskCallBack.onPostExecute(result);
		}
	}

	/**
	 * Sends bytes already encoded by editSpMiniRandomTimer and does no encoding of its own.
	 */
	class EditRandomTask extends
			AsyncTask<ManageDevice, Void, SendDataResultInfo> {
		private byte[] data;
		private ArrayList<AntiTheftTimeInfo> randomTimerInfos;
		private AsyncTaskCallBack taskCallBack;

		public EditRandomTask(byte[] data,
				ArrayList<AntiTheftTimeInfo> randomTimerInfos,
				AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
			this.data = data;
			this.randomTimerInfos = randomTimerInfos;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			// Uses the same send arguments as the other tasks, and the result goes to the callback
			// unchanged.
			SendDataResultInfo resultData = GreeApplaction.mBlNetworkUnit
					.sendData(params[0].getMac(), data, 1,REMOTE_TIME_OUT, REPEAT_COUNT);
			return resultData;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			taskCallBack.onPostExecute(result);
		}
	};
}
