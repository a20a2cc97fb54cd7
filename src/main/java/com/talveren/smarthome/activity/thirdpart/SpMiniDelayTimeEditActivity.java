/*
 * Adds or edits one delay timer task for the shared control device. The user picks a switch state
 * (on or off) and a countdown in hours, minutes and seconds, and Save turns that countdown into
 * absolute on and off times. onCreate reads the device and two intent extras (the add-or-edit flag
 * and a list position), then initView seeds the fields with a 5-minute default or with the
 * existing task's remaining time. saveTimeTask copies the device's periodic and timer lists and
 * inserts or replaces the task, and saveTimerTask sends both lists. The device's own lists are
 * replaced only after a zero result code.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.EditSp2TimerUtil;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;

public class SpMiniDelayTimeEditActivity extends TitleActivity {

	/**
	 * The two flags are always opposite: they start as on/off, and every assignment in selectState
	 * and initView sets them as a pair. On save they become onEnable and offEnable.
	 */
	private boolean mTimerOnTimeEnable = true;
	private boolean mTimerOffTimeEnable = false;
	private RelativeLayout mStateLayout;
	private RelativeLayout mTimeLayout;
	private TextView mTimerTaskState;
	private TextView mTimerTaskTime;
	/**
	 * This is the index of the task being edited in the device's timer list. It is read only when
	 * mAddNewTask is false and defaults to 0.
	 */
	private int mEditPostion;
	private ManageDeviceEntity mControldDevice;
	private boolean mAddNewTask;
	/**
	 * These hold the countdowns for switching on and off. The time dialog keeps them equal, and
	 * they are turned into absolute times only in saveTimeTask.
	 */
	private int mSelectOnHour;
	private int mSelectOnMin;
	private int mSelectOnSecond;
	private int mSelectOffHour;
	private int mSelectOffMin;
	private int mSelectOffSecond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_mini_delay_time_edit_layout);
		setBackVisible(0, R.color.black, R.string.cancel);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setRightButtonTextColor(Color.BLACK);
		mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
		mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mTimerTaskState = (TextView) findViewById(R.id.state);
		mTimerTaskTime = (TextView) findViewById(R.id.time);
		mStateLayout = (RelativeLayout) findViewById(R.id.state_layout);
		mTimeLayout = (RelativeLayout) findViewById(R.id.time_layout);
	}

	private void setListener() {
		mStateLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				selectState();
			}
		});

		// The on and off delays are kept equal whichever one is edited
		mTimeLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The dialog opens on the countdown that matches the current state, and either
				// branch then writes the chosen value into both sets.
				if (mTimerOnTimeEnable) {
					BLTimerAlert.showSecondAlert(SpMiniDelayTimeEditActivity.this, mSelectOnHour, mSelectOnMin, mSelectOnSecond,
							new BLTimerAlert.OnSecondAlertClick() {

								@Override
								public void onClick(int hour, int min, int sec) {
									mSelectOnHour = hour;
									mSelectOnMin = min;
									mSelectOnSecond = sec;
									mSelectOffHour = hour;
									mSelectOffMin = min;
									mSelectOffSecond = sec;
									mTimerTaskTime.setText(toTime(hour, min, sec));
								}
							});
				} else {
					BLTimerAlert.showSecondAlert(SpMiniDelayTimeEditActivity.this, mSelectOffHour, mSelectOffMin, mSelectOffSecond,
							new BLTimerAlert.OnSecondAlertClick() {

								@Override
								public void onClick(int hour, int min, int sec) {
									mSelectOffHour = hour;
									mSelectOffMin = min;
									mSelectOffSecond = sec;
									mSelectOnHour = hour;
									mSelectOnMin = min;
									mSelectOnSecond = sec;
									mTimerTaskTime.setText(toTime(hour, min, sec));
								}
							});
				}
			}
		});

		setRightButtonOnClick(R.string.save2, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				saveTimeTask();
			}
		});
	}

	private void selectState() {
		final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
		BLListAlert.showAlert(this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				// Item 1 selects switch-on and item 0 selects switch-off; any other index leaves
				// the state and flags unchanged.
				if (whichButton < itemStrings.length) {
					if (whichButton == 1) {
						mTimerTaskState.setText(R.string.switch_on);
						mTimerOnTimeEnable = true;
						mTimerOffTimeEnable = false;
					} else if (whichButton == 0) {
						mTimerTaskState.setText(R.string.switch_off);
						mTimerOffTimeEnable = true;
						mTimerOnTimeEnable = false;
					}
				}
			}
		}, null).show();
	}

	private void initView() {
		if (mAddNewTask) {
			setTitle(R.string.add_delay, R.color.white);
			// A new task starts with a 5-minute countdown in the switch-on state, matching the
			// default flag values.
			mTimerTaskTime.setText(toTime(0, 5, 0));
			mSelectOnHour = 0;
			mSelectOnMin = 5;
			mSelectOnSecond = 0;
			mSelectOffHour = 0;
			mSelectOffMin = 5;
			mSelectOffSecond = 0;
			mTimerTaskState.setText(R.string.switch_on);
		} else {
			setTitle(R.string.delay_task_set, R.color.white);
			BLSP2TimerTaskInfo timerTask = mControldDevice.getSp2TimerTaskInfoList().get(mEditPostion);
			// Stored device times are turned back into local milliseconds by subtracting
			// GreeApplaction.mTimeDiff, the reverse of the addition made when saving.
			long onTime = CommonUtil.changeDataToMill(timerTask.onTime.year, timerTask.onTime.month, timerTask.onTime.day,
					timerTask.onTime.hour, timerTask.onTime.minute, timerTask.onTime.second) - GreeApplaction.mTimeDiff;
			long offTime = CommonUtil.changeDataToMill(timerTask.offTime.year, timerTask.offTime.month, timerTask.offTime.day,
					timerTask.offTime.hour, timerTask.offTime.minute, timerTask.offTime.second) - GreeApplaction.mTimeDiff;
			if (timerTask.onEnable == 1) {
				mTimerOnTimeEnable = true;
				mTimerOffTimeEnable = false;
				mTimerTaskState.setText(R.string.switch_on);
				// getDelayTime both returns the label and fills the chosen side's fields. The
				// second call's return value is dropped because it is made only to fill the other
				// side's fields.
				mTimerTaskTime.setText(getDelayTime(true, onTime));
				getDelayTime(false, offTime);
			} else if (timerTask.offEnable == 1) {
				mTimerOnTimeEnable = false;
				mTimerOffTimeEnable = true;
				mTimerTaskState.setText(R.string.switch_off);
				mTimerTaskTime.setText(getDelayTime(false, offTime));
				getDelayTime(true, onTime);
			} else {
				// When neither side is enabled, the task falls back to the 5-minute default, and
				// both flags keep their current values.
				mTimerTaskTime.setText(toTime(0, 5, 0));
				mSelectOnHour = 0;
				mSelectOnMin = 5;
				mSelectOnSecond = 0;
				mSelectOffHour = 0;
				mSelectOffMin = 5;
				mSelectOffSecond = 0;
				mTimerTaskState.setText(R.string.switch_on);
			}
		}
	}

	// Splits the remaining time into the selected fields; falls back to 5 minutes once the time has passed
	private String getDelayTime(boolean isOn, long time) {
		// For example, 3,725,000 ms ahead gives hour 3725000/3600000 = 1, minute 62 % 60 = 2 and
		// second 3725 % 60 = 5, shown as 01:02:05. Hours are not wrapped, so a 26-hour delay shows
		// 26.
		long delayTimer = time - System.currentTimeMillis();
		String str = "";
		if (delayTimer >= 0) {
			if (isOn) {
				mSelectOnHour = (int) (delayTimer / (60 * 60 * 1000));
				mSelectOnMin = (int) (delayTimer / (60 * 1000) % 60);
				mSelectOnSecond = (int) (delayTimer / (1000) % 60);
				str = toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond);
			} else {
				mSelectOffHour = (int) (delayTimer / (60 * 60 * 1000));
				mSelectOffMin = (int) (delayTimer / (60 * 1000) % 60);
				mSelectOffSecond = (int) (delayTimer / (1000) % 60);
				str = toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond);
			}
		} else {
			if (isOn) {
				mSelectOnHour = 0;
				mSelectOnMin = 5;
				mSelectOnSecond = 0;
				str = toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond);
			} else {
				mSelectOffHour = 0;
				mSelectOffMin = 5;
				mSelectOffSecond = 0;
				str = toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond);
			}
		}
		return str;
	}

	private void saveTimeTask() {
		// The copies are edited rather than the device's own lists, so those lists stay unchanged
		// unless the send succeeds.
		final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
		final ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
		sp2PeriodicTasks.addAll(mControldDevice.getSp2PeriodicTaskList());
		sp2TimerInfos.addAll(mControldDevice.getSp2TimerTaskInfoList());
		BLSP2TimerTaskInfo blsp2TimerTaskInfo = null;
		if (mAddNewTask) {
			// A new task is refused once the list already holds 8 entries. Editing skips this
			// check because it replaces an existing entry.
			if (sp2TimerInfos.size() >= 8) {
				CommonUtil.toastShow(SpMiniDelayTimeEditActivity.this, R.string.error_max_8_time_list);
				return;
			}
			blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
		} else {
			blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
		}
		if (mTimerOnTimeEnable) {
			blsp2TimerTaskInfo.onEnable = 1;
		} else {
			blsp2TimerTaskInfo.onEnable = 0;
		}
		if (mTimerOffTimeEnable) {
			blsp2TimerTaskInfo.offEnable = 1;
		} else {
			blsp2TimerTaskInfo.offEnable = 0;
		}
		// The absolute time is now plus the countdown plus mTimeDiff; a 0:05:00 countdown adds
		// 300,000 ms to the current time before the offset. The on and off times are both computed
		// whichever state is enabled.
		long onTime = System.currentTimeMillis() + (mSelectOnHour * 60 * 60 * 1000) + (mSelectOnMin * 60 * 1000) + (mSelectOnSecond * 1000) + GreeApplaction.mTimeDiff;
		// CommonUtil splits each calendar field out of the millisecond value to fill the task's
		// time structure.
		blsp2TimerTaskInfo.onTime.year = CommonUtil.getYearByMill(onTime);
		blsp2TimerTaskInfo.onTime.month = CommonUtil.getMonthByMill(onTime);
		blsp2TimerTaskInfo.onTime.day = CommonUtil.getDayByMill(onTime);
		blsp2TimerTaskInfo.onTime.hour = CommonUtil.getHourByMill(onTime);
		blsp2TimerTaskInfo.onTime.minute = CommonUtil.getMinByMill(onTime);
		blsp2TimerTaskInfo.onTime.second = CommonUtil.getSecondByMill(onTime);

		long offTime = System.currentTimeMillis() + (mSelectOffHour * 60 * 60 * 1000) + (mSelectOffMin * 60 * 1000) + (mSelectOffSecond * 1000) + GreeApplaction.mTimeDiff;
		blsp2TimerTaskInfo.offTime.year = CommonUtil.getYearByMill(offTime);
		blsp2TimerTaskInfo.offTime.month = CommonUtil.getMonthByMill(offTime);
		blsp2TimerTaskInfo.offTime.day = CommonUtil.getDayByMill(offTime);
		blsp2TimerTaskInfo.offTime.hour = CommonUtil.getHourByMill(offTime);
		blsp2TimerTaskInfo.offTime.minute = CommonUtil.getMinByMill(offTime);
		blsp2TimerTaskInfo.offTime.second = CommonUtil.getSecondByMill(offTime);

		if (mAddNewTask) {
			sp2TimerInfos.add(blsp2TimerTaskInfo);
		} else {
			// Replacing the task at mEditPostion keeps it in the same slot of the list order.
			sp2TimerInfos.set(mEditPostion, blsp2TimerTaskInfo);
		}
		saveTimerTask(sp2PeriodicTasks, sp2TimerInfos);
	}

	private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks, final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
		EditSp2TimerUtil editSp2TimerUtil = new EditSp2TimerUtil();
		editSp2TimerUtil.editTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(SpMiniDelayTimeEditActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// The device lists are overwritten only on resultCode 0, so a failed or unanswered
				// send leaves the earlier tasks in place. A non-null failure shows the parsed
				// error code, and a null result shows a network error.
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == 0) {
					mControldDevice.getSp2TimerTaskInfoList().clear();
					mControldDevice.getSp2PeriodicTaskList().clear();
					mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
					mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
					back();
				} else if (resultData != null) {
					CommonUtil.toastShow(SpMiniDelayTimeEditActivity.this, ErrCodeParseUtil.parser(SpMiniDelayTimeEditActivity.this, resultData.resultCode));
				} else {
					CommonUtil.toastShow(SpMiniDelayTimeEditActivity.this, R.string.err_network);
				}
			}
		});
	}

	private String toTime(int hour, int min, int sec) {
		// Each part is zero-padded to two digits, so (0, 5, 0) passes "00", "05", "00" into the
		// format string.
		return getString(R.string.format_delay_time2, String.format("%02d", hour), String.format("%02d", min), String.format("%02d", sec));
	}
}
