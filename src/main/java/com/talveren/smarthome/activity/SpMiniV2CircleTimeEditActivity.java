/*
 * Edits a single cycle timer on a smart plug: a daily start and end time, an on duration, an off
 * duration and a set of weekdays. onCreate reads an add-or-edit flag and a list position from the
 * intent. initView then fills the fields, either with defaults or by shifting the stored
 * device-time entry into phone time using GreeApplaction.mTimeDiff. Picker listeners update the
 * fields. Save validates the durations against the time window. saveTimeTask rebuilds copies of
 * all four of the device's task lists with the edited entry shifted back to device time.
 * saveTimerTask sends those lists and, only on success, replaces the shared device's cached lists
 * with them.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CheckSameTimeUnit;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.EditSp2TimerUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.IOException;
import java.util.ArrayList;

public class SpMiniV2CircleTimeEditActivity extends TitleActivity {
	private RelativeLayout mStartTimeLayout;
	private RelativeLayout mEndTimeLayout;
	private RelativeLayout mSelectWeekLayout;
	private RelativeLayout mStateOnLayout;
	private RelativeLayout mStateOffLayout;

	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private TextView mPeriodWeeksText;
	private TextView mStateOnTimeView;
	private TextView mStateOffTimeView;

	/**
	 * Start and end are held in phone local time as hour, minute and second; they are shifted to
	 * device time only when saving.
	 */
	private int mStartHour;
	private int mStartMin;
	private int mStartSecond;
	private int mEndHour;
	private int mEndMin;
	private int mEndSecond;
	/**
	 * On and off durations are kept as minutes plus seconds; saving turns each into total seconds,
	 * for example 5 min 0 s becomes 300.
	 */
	private int mStateOnMin;
	private int mStateOnSec;
	private int mStateOffMin;
	private int mStateOffSec;

	/**
	 * Index into the device's cycle task list; initView and saveTimeTask use it only when editing
	 * an existing entry.
	 */
	private int mEditPostion;
	private boolean mAddNewTask;
	private ManageDevice mControldDevice;
	/**
	 * One flag per weekday in phone order, where 1 means selected; the index matches
	 * R.array.week_array.
	 */
	private int mWeeks[] = new int[7];

	/**
	 * Today's weekday, taken once at creation and passed to the clash check when saving.
	 */
	private int currentWeekDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_mini_circle_time_edit_layout);
		setBackVisible(0, R.color.white, R.string.cancel);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setRightButtonTextColor(Color.WHITE);

		// The device comes from application-wide state, so it must be set before this screen
		// opens; its lists are the cache that a successful save replaces.
		mControldDevice = (ManageDevice) GreeApplaction.mControlDevice;
		// If the extra is missing, the default of true makes the screen add a new timer.
		mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
		mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);

		currentWeekDay = CommonUnit.getWeekByDate();

		// findView must run first because both setListener and initView dereference the views it
		// looks up.
		findView();
		setListener();
		initView();

	}

	private void findView() {
		mStartTimeLayout = (RelativeLayout) findViewById(R.id.start_time_layout);
		mEndTimeLayout = (RelativeLayout) findViewById(R.id.end_time_layout);
		mStateOnLayout = (RelativeLayout) findViewById(R.id.state_on_layout);
		mStateOffLayout = (RelativeLayout) findViewById(R.id.state_off_layout);
		mSelectWeekLayout = (RelativeLayout) findViewById(R.id.select_week_layout);

		mStartTimeView = (TextView) findViewById(R.id.start_time);
		mEndTimeView = (TextView) findViewById(R.id.end_time);
		mStateOnTimeView = (TextView) findViewById(R.id.on_time);
		mStateOffTimeView = (TextView) findViewById(R.id.off_time);
		mPeriodWeeksText = (TextView) findViewById(R.id.weeks);

	}

	private void setListener() {
		mStartTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The picker opens at the current start values, so repeated edits start from the
				// last choice rather than from zero.
				BLTimerAlert.showSecondAlert(SpMiniV2CircleTimeEditActivity.this, mStartHour, mStartMin, mStartSecond,
						new BLTimerAlert.OnSecondAlertClick() {
							@Override
							public void onClick(int hour, int min, int second) {
								mStartHour = hour;
								mStartMin = min;
								mStartSecond = second;
								mStartTimeView.setText(CommonUnit.toTime(mStartHour, mStartMin, mStartSecond));
							}
						});
			}
		});

		mEndTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				BLTimerAlert.showSecondAlert(SpMiniV2CircleTimeEditActivity.this, mEndHour, mEndMin, mEndSecond,
						new BLTimerAlert.OnSecondAlertClick() {
							@Override
							public void onClick(int hour, int min, int second) {
								mEndHour = hour;
								mEndMin = min;
								mEndSecond = second;
								mEndTimeView.setText(CommonUnit.toTime(mEndHour, mEndMin, mEndSecond));
							}
						});
			}
		});

		mStateOnLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				BLTimerAlert.showMinAlert(SpMiniV2CircleTimeEditActivity.this, mStateOnMin, mStateOnSec,
						new BLTimerAlert.OnMinAlertClick() {
							@Override
							public void onClick(int min, int second) {
								mStateOnMin = min;
								mStateOnSec = second;
								mStateOnTimeView.setText(formatTime(mStateOnMin, mStateOnSec));
							}
						});
			}
		});
		mStateOffLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				BLTimerAlert.showMinAlert(SpMiniV2CircleTimeEditActivity.this, mStateOffMin, mStateOffSec,
						new BLTimerAlert.OnMinAlertClick() {
							@Override
							public void onClick(int min, int second) {
								mStateOffMin = min;
								mStateOffSec = second;
								mStateOffTimeView.setText(formatTime(mStateOffMin, mStateOffSec));
							}
						});
			}
		});
		mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// The current flags go to the weekday picker; its result returns under request
				// code 2, which onActivityResult checks.
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(SpMiniV2CircleTimeEditActivity.this, A1SelectWeeksActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Each phase must last at least 5 seconds, so 0 min 4 s is rejected before any
				// time checks run.
				if (mStateOnMin * 60 + mStateOnSec < 5) {
					Toast.makeText(SpMiniV2CircleTimeEditActivity.this, R.string.error_on_time, Toast.LENGTH_LONG)
							.show();
				} else if (mStateOffMin * 60 + mStateOffSec < 5) {
					Toast.makeText(SpMiniV2CircleTimeEditActivity.this, R.string.error_off_time, Toast.LENGTH_LONG)
							.show();
				} else {
					// Both times are converted to seconds since midnight so the window length can
					// be compared with one on plus off cycle.
					int startTime = mStartHour * 3600 + mStartMin * 60 + mStartSecond;
					int endTime = mEndHour * 3600 + mEndMin * 60 + mEndSecond;
					// Example: start 08:00:00 (28800) and end 08:20:00 (30000) give a 1200 s
					// window, and 5 min on plus 5 min off (600 s) fits.
					if (endTime > startTime) {
						if (endTime - startTime < mStateOnMin * 60 + mStateOnSec + mStateOffMin * 60 + mStateOffSec) {
							Toast.makeText(SpMiniV2CircleTimeEditActivity.this, R.string.error_set_circle_time,
									Toast.LENGTH_LONG).show();
						} else {
							saveTimeTask();
						}
					} else {
						// When the end is not after the start, the window runs past midnight, so
						// 24 hours are added to the end. For 23:50 to 00:05 this gives 86400 + 300
						// − 85800 = 900 s. Equal times count as a full day.
						if ((mEndHour + 24) * 3600 + mEndMin * 60 + mEndSecond - startTime < mStateOnMin * 60
								+ mStateOnSec + mStateOffMin * 60 + mStateOffSec) {
							Toast.makeText(SpMiniV2CircleTimeEditActivity.this, R.string.error_set_circle_time,
									Toast.LENGTH_LONG).show();
						} else {
							saveTimeTask();
						}
					}
				}
			}
		});
	}

	/**
	 * Joins the names of the selected days, each preceded by two spaces, and falls back to the
	 * run-once text when no day is selected.
	 */
	private String getweeks(int weeks[]) {
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				selectWeek = selectWeek + "  " + weeksStrings[i];
			}
		}
		if (selectWeek.equals("")) {
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or another request code leaves the weekday flags unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
			mPeriodWeeksText.setText(getweeks(mWeeks));
		}
	}

	private void initView() {
		if (mAddNewTask) {
			setTitle(R.string.add_circle_timer, R.color.white);
			// 初始化开始时间
			int curentHours = CommonUnit.getPhoneHour();
			// A new timer starts 5 minutes from now, carrying into the hour. The hour wraps past
			// 23 to 0, so 23:58 becomes 00:03.
			int curentMin = CommonUnit.getPhoneMin() + 5;
			int currentSec = CommonUnit.getPhoneSeconds();
			if (curentMin >= 60) {
				curentMin = curentMin - 60;
				curentHours++;
			}
			if (curentHours > 23) {
				curentHours = 0;
			}
			// 初始化结束时间
			int OffHours = curentHours;
			// The end is set 20 minutes after the start with the same carry and wrap, so a start
			// of 00:50 gives an end of 01:10.
			int OffMin = curentMin + 20;
			if (OffMin >= 60) {
				OffMin = OffMin - 60;
				OffHours++;
			}
			if (OffHours > 23) {
				OffHours = 0;
			}
			mStartHour = curentHours;
			mStartMin = curentMin;
			mStartSecond = currentSec;
			mEndHour = OffHours;
			mEndMin = OffMin;
			mEndSecond = currentSec;

			mStartTimeView.setText(CommonUnit.toTime(mStartHour, mStartMin, mStartSecond));
			mEndTimeView.setText(CommonUnit.toTime(mEndHour, mEndMin, mEndSecond));

			// The 5-minute on and off defaults total 600 s, which fits the default 20-minute
			// window, so saving the defaults passes validation.
			mStateOnMin = 5;
			mStateOnSec = 0;
			mStateOffMin = 5;
			mStateOffSec = 0;
			mStateOnTimeView.setText(formatTime(mStateOnMin, mStateOnSec));
			mStateOffTimeView.setText(formatTime(mStateOffMin, mStateOffSec));
		} else {
			setTitle(R.string.circle_timer_setting, R.color.white);
			// The position must be a valid index into the cached list; the stored entry is in
			// device time, and subtracting mTimeDiff gives phone time for display.
			SpminiCycleTimer cycleTime = (SpminiCycleTimer) mControldDevice.getSpMiniCycleTaskList().get(mEditPostion);
			if (cycleTime != null) {
				long onTime = CommonUnit.changeDataToMill(cycleTime.startHour, cycleTime.startMinute,
						cycleTime.startSecond) - GreeApplaction.mTimeDiff;
				mStartHour = CommonUnit.getHourByMill(onTime);
				mStartMin = CommonUnit.getMinByMill(onTime);
				mStartSecond = CommonUnit.getSecondByMill(onTime);
				mStartTimeView.setText(CommonUnit.toTime(mStartHour, mStartMin, mStartSecond));

				long offTime = CommonUnit.changeDataToMill(cycleTime.endHour, cycleTime.endMinute, cycleTime.endSecond)
						- GreeApplaction.mTimeDiff;
				mEndHour = CommonUnit.getHourByMill(offTime);
				mEndMin = CommonUnit.getMinByMill(offTime);
				mEndSecond = CommonUnit.getSecondByMill(offTime);
				mEndTimeView.setText(CommonUnit.toTime(mEndHour, mEndMin, mEndSecond));

				// on_level and off_level are in seconds. The minutes are taken modulo 60, so 3725
				// s reads as 2 min 5 s.
				mStateOnMin = cycleTime.on_level / 60 % 60;
				mStateOnSec = cycleTime.on_level % 60;
				mStateOffMin = cycleTime.off_level / 60 % 60;
				mStateOffSec = cycleTime.off_level % 60;
				mStateOnTimeView.setText(formatTime(mStateOnMin, mStateOnSec));
				mStateOffTimeView.setText(formatTime(mStateOffMin, mStateOffSec));

				// The device's weekday encoding is converted to the phone-order flags that the
				// picker and getweeks expect.
				mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(cycleTime.weeks);
				mPeriodWeeksText.setText(getweeks(mWeeks));
			}
		}

	}

	private void saveTimeTask() {
		// New lists are built so that the device's cached lists stay unchanged until the device
		// confirms the save.
		ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
		ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
		ArrayList<SpminiCycleTimer> sp2CycleInfos = new ArrayList<SpminiCycleTimer>();
		ArrayList<AntiTheftTimeInfo> sp2RandomInfos = new ArrayList<AntiTheftTimeInfo>();

		sp2PeriodicTasks.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
		sp2TimerInfos.addAll(mControldDevice.getSpminiInfo().timerTaskList);
		sp2RandomInfos.addAll(mControldDevice.getSpMiniAntiTheftTimeList());

		try {
			// The cycle list is deep-copied so that changing the entry does not touch the cached
			// object. If the copy throws, the list stays the empty one created above.
			sp2CycleInfos = CommonUnit.deepCopy(mControldDevice.getSpMiniCycleTaskList());
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		SpminiCycleTimer spminiCycleTimer;
		if (mAddNewTask) {
			// Only one cycle timer is allowed, so adding is refused once the list has an entry.
			if (sp2CycleInfos.size() >= 1) {
				CommonUnit.toastShow(this, R.string.error_max_1_cycle_list);
				return;
			}
			spminiCycleTimer = new SpminiCycleTimer();
		} else {
			spminiCycleTimer = sp2CycleInfos.get(mEditPostion);
		}

		// Adding mTimeDiff reverses the shift made in initView, converting phone time back to
		// device time before storing.
		long startTime = CommonUnit.changeDataToMill(mStartHour, mStartMin, mStartSecond) + GreeApplaction.mTimeDiff;
		int startHour = CommonUnit.getHourByMill(startTime);
		int startMin = CommonUnit.getMinByMill(startTime);
		int startSecond = CommonUnit.getSecondByMill(startTime);

		spminiCycleTimer.startHour = startHour;
		spminiCycleTimer.startMinute = startMin;
		spminiCycleTimer.startSecond = startSecond;
		long endTime = CommonUnit.changeDataToMill(mEndHour, mEndMin, mEndSecond) + GreeApplaction.mTimeDiff;
		int endHour = CommonUnit.getHourByMill(endTime);
		int endMin = CommonUnit.getMinByMill(endTime);
		int endSec = CommonUnit.getSecondByMill(endTime);

		spminiCycleTimer.endHour = endHour;
		spminiCycleTimer.endMinute = endMin;
		spminiCycleTimer.endSecond = endSec;

		spminiCycleTimer.on_level = mStateOnMin * 60 + mStateOnSec;
		spminiCycleTimer.off_level = mStateOffMin * 60 + mStateOffSec;
		spminiCycleTimer.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks);

		// A new entry starts enabled. An edited entry keeps the enable flag of the copy it
		// replaces, which is the same object that was fetched earlier.
		if (mAddNewTask) {
			spminiCycleTimer.enable = 1;
			sp2CycleInfos.add(spminiCycleTimer);
		} else {
			spminiCycleTimer.enable = sp2CycleInfos.get(mEditPostion).enable;
			sp2CycleInfos.set(mEditPostion, spminiCycleTimer);
		}

		// The entry is checked against the device's other tasks for today's weekday; on a clash
		// nothing is sent and the screen stays open.
		if (CheckSameTimeUnit.checkExistSameTime(spminiCycleTimer, mControldDevice, currentWeekDay)) {
			CommonUnit.toastShow(this, R.string.error_repeat_timer);
		} else {
			saveTimerTask(sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos);
		}
	}

	private void saveTimerTask(ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks,
			ArrayList<BLSP2TimerTaskInfo> spTimerInfos, ArrayList<SpminiCycleTimer> sp2CycleInfos,
			ArrayList<AntiTheftTimeInfo> sp2RandomInfos) {

		EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
		// All four lists are sent together, so the device receives the complete timer set, not
		// only the cycle entry.
		editSp2TimerUnit.editSpMiniTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, sp2CycleInfos,
				sp2RandomInfos, new AsyncTaskCallBack() {
					// The dialog is created in onPreExecute and dismissed in onPostExecute, so the
					// callback relies on that call order.
					MyProgressDialog myProgressDialog;

					@Override
					public void onPreExecute() {
						myProgressDialog = MyProgressDialog.createDialog(SpMiniV2CircleTimeEditActivity.this);
						myProgressDialog.setMessage(R.string.setting);
						myProgressDialog.show();
					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						myProgressDialog.dismiss();
						// A result code of 0 means success. Each cached list is cleared and
						// refilled with exactly what was sent, so the cache matches the device
						// before the screen closes.
						if (resultData != null && resultData.resultCode == 0) {
							mControldDevice.getSpminiInfo().timerTaskList.clear();
							mControldDevice.getSpminiInfo().periodicTaskList.clear();
							mControldDevice.getSpMiniCycleTaskList().clear();
							mControldDevice.getSpMiniAntiTheftTimeList().clear();

							mControldDevice.getSpminiInfo().timerTaskList.addAll(spTimerInfos);
							mControldDevice.getSpminiInfo().periodicTaskList.addAll(sp2PeriodicTasks);
							mControldDevice.getSpMiniCycleTaskList().addAll(sp2CycleInfos);
							mControldDevice.getSpMiniAntiTheftTimeList().addAll(sp2RandomInfos);
							back();
						} else if (resultData != null) {
							CommonUnit.toastShow(SpMiniV2CircleTimeEditActivity.this,
									ErrCodeParseUnit.parser(SpMiniV2CircleTimeEditActivity.this, resultData.resultCode));
						} else {
							CommonUnit.toastShow(SpMiniV2CircleTimeEditActivity.this, R.string.err_network);
						}
					}
				});
	}

	/**
	 * Both values are zero-padded to two digits before filling the format string, so 5 and 0
	 * become "05" and "00".
	 */
	private String formatTime(int min, int sec) {
		return String.format(getString(R.string.format_delay_time3), String.format("%02d", min),
				String.format("%02d", sec));
	}
}
