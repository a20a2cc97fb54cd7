/*
 * Pushes timer settings to smart-plug devices off the UI thread. Each public method wraps its
 * inputs in one of three AsyncTask subclasses. Each task calls the caller's callback in
 * onPreExecute, and in doInBackground it turns a timer config into a byte payload through
 * BLNetworkDataParse. It sends the payload to the device MAC through the shared network unit with
 * the class's timeout and repeat constants, then returns the SendDataResultInfo to the callback in
 * onPostExecute. The random-timer path is the exception: it builds its payload on the calling
 * thread before the task starts.
 */
package com.talveren.smarthome.util;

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

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class EditSp2TimerUtil {

	/**
	 * These three constants are passed to sendData in this order as local timeout, remote timeout
	 * and repeat count, and they are shared by every task here.
	 */
	public static final int LOCAL_TIME_OUT = 1;
	public static final int REMOTE_TIME_OUT = 3;
	public static final int REPEAT_COUNT = 2;

	private BLNetworkDataParse mBroadLinkNetworkData;

	public EditSp2TimerUtil() {
		this.mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
	}

	public void editTimerTask(ManageDeviceEntity manageDevice,
			ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList,
			ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList,
			AsyncTaskCallBack taskCallBack) {

		// The device entity travels as the AsyncTask parameter and is read as params[0]; the timer
		// lists are held by the task itself.
		new EditSp2TimerTask(sp2PeriodicTaskList, sp2TimerTaskInfoList,
				taskCallBack).execute(manageDevice);

	}

	public void editSpMiniTimerTask(ManageDeviceEntity manageDevice,
			ArrayList<SpminiPeriodicTaskInfo> spMiniPeriodicTaskList,
			ArrayList<BLSP2TimerTaskInfo> spMiniTimerTaskInfoList,
			ArrayList<SpminiCycleTimer> spMiniCycleTaskInfoList,
			ArrayList<AntiTheftTimeInfo> spMiniRandomTimerInfoList, AsyncTaskCallBack taskCallBack) {
		new editSpMiniTimerTask(spMiniPeriodicTaskList,
				spMiniTimerTaskInfoList, spMiniCycleTaskInfoList,
				spMiniRandomTimerInfoList, taskCallBack)
				.execute(manageDevice);
	}

	/**
	 * Unlike the other two edit methods, the payload is encoded here on the caller's thread, so
	 * only the send runs in the background.
	 */
	public void editSpMiniRandomTimer(ManageDeviceEntity manageDevice,
			ArrayList<AntiTheftTimeInfo> randomTimerInfos, AsyncTaskCallBack taskCallBack) {
		AntiTheftTimeList list = new AntiTheftTimeList();
		list.antiList = randomTimerInfos;
		byte[] data = mBroadLinkNetworkData.enoSetAntiTimerList(list);
		new EditRandomTask(data, randomTimerInfos, taskCallBack).execute(manageDevice);
	}

	class EditSp2TimerTask extends
			AsyncTask<ManageDeviceEntity, Void, SendDataResultInfo> {

		private ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList;
		private ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList;
		private AsyncTaskCallBack taskCallBack;

		public EditSp2TimerTask(
				ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList,
				ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList,
				AsyncTaskCallBack taskCallBack) {
			this.taskCallBack = taskCallBack;
			this.sp2PeriodicTaskList = sp2PeriodicTaskList;
			this.sp2TimerTaskInfoList = sp2TimerTaskInfoList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work, so the callback can show progress
			// before the send begins.
			taskCallBack.onPreExecute();
		}

		@Override
		protected SendDataResultInfo doInBackground(
				ManageDeviceEntity... params) {

			BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();

			// The device lock and name are sent back with the timer lists, so the payload carries
			// the full config rather than just the timers.
			blsp2TimerConfig.deviceLock = params[0].getDeviceLock();
			try {
				blsp2TimerConfig.deviceName = params[0].getDeviceName()
						.getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				// On encoding failure the name field stays unset and the send still goes ahead.
				e.printStackTrace();
			}
			blsp2TimerConfig.periodicTaskList = sp2PeriodicTaskList;
			blsp2TimerConfig.timerTaskList = sp2TimerTaskInfoList;

			byte[] data = mBroadLinkNetworkData
					.BLSP2SetTimerBytes(blsp2TimerConfig);
			return GreeCommonApplication.mBlNetworkUnit.sendData(
					params[0].getMac(), data, LOCAL_TIME_OUT,
					REMOTE_TIME_OUT, REPEAT_COUNT);
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			// Delivers the send result on the UI thread; it may be null if sendData returned null.
			taskCallBack.onPostExecute(result);
		}

	}

	/**
	 * Same flow as EditSp2TimerTask, but for the SpMini config, which also holds one cycle timer
	 * and one anti-theft timer.
	 */
	class editSpMiniTimerTask extends AsyncTask<ManageDeviceEntity, Void, SendDataResultInfo> {

		private ArrayList<SpminiPeriodicTaskInfo> spMiniPeriodicTaskList;
		private ArrayList<BLSP2TimerTaskInfo> spMiniTimerTaskInfoList;
		private ArrayList<SpminiCycleTimer> spMiniCycleTaskInfoList;
		private AsyncTaskCallBack taskCallBack;
		private ArrayList<AntiTheftTimeInfo> spMiniRandomTimerInfoList;

		public editSpMiniTimerTask(
				ArrayList<SpminiPeriodicTaskInfo> spMiniPeriodicTaskList,
				ArrayList<BLSP2TimerTaskInfo> spMiniTimerTaskInfoList,
				ArrayList<SpminiCycleTimer> spMiniCycleTaskInfoList,
				ArrayList<AntiTheftTimeInfo> spMiniRandomTimerInfoList,
				AsyncTaskCallBack taskCallBack) {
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
		protected SendDataResultInfo doInBackground(ManageDeviceEntity... params) {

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
			// Only the first cycle timer is sent. An empty list sends a freshly constructed
			// default object instead, so the field is never null. Both lists must be non-null
			// because isEmpty is called on them.
			if (!spMiniCycleTaskInfoList.isEmpty()) {
				spminiInfo.cycleTimerInfo = spMiniCycleTaskInfoList.get(0);
			} else {
				spminiInfo.cycleTimerInfo = new SpminiCycleTimer();
			}
			// Same rule for the anti-theft timer: the first entry is used, or a default object if
			// the list is empty.
			if (!spMiniRandomTimerInfoList.isEmpty()) {
				spminiInfo.antiTheftTimeInfo = spMiniRandomTimerInfoList.get(0);
			} else {
				spminiInfo.antiTheftTimeInfo = new AntiTheftTimeInfo();
			}
			byte[] data = mBroadLinkNetworkData.spminiSetTimerInfo(spminiInfo);

			return GreeCommonApplication.mBlNetworkUnit.sendData(
					params[0].getMac(), data, LOCAL_TIME_OUT,
					REMOTE_TIME_OUT, REPEAT_COUNT);

		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			taskCallBack.onPostExecute(result);
		}

	}

	/**
	 * Sends a payload that was already encoded by editSpMiniRandomTimer, so doInBackground does no
	 * encoding of its own.
	 */
	class EditRandomTask extends AsyncTask<ManageDeviceEntity, Void, SendDataResultInfo> {
		private AsyncTaskCallBack taskCallBack;
		private byte[] data;
		private ArrayList<AntiTheftTimeInfo> randomTimerInfos;

		public EditRandomTask(byte[] data, ArrayList<AntiTheftTimeInfo> randomTimerInfos, AsyncTaskCallBack taskCallBack) {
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
		protected SendDataResultInfo doInBackground(ManageDeviceEntity... params) {
			return GreeCommonApplication.mBlNetworkUnit.sendData(params[0].getMac(), data,
					LOCAL_TIME_OUT, REMOTE_TIME_OUT, REPEAT_COUNT);
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			taskCallBack.onPostExecute(result);
		}
	}
}
