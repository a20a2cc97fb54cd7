/*
 * Edits one scheduled task of the controlled socket device: either a one-shot timer task with on
 * and off date-times, or a periodic task with daily on and off times and a weekday set. onCreate
 * reads the task type, add-or-edit flag and list position from the Intent, binds the views,
 * attaches listeners and fills the fields, either from the device's stored task or from defaults
 * near the phone's clock. Save builds a full copy of both task lists with the edited entry, sends
 * them through EditSp2TimerUnit, and only on a zero result code writes them back into the shared
 * device object and leaves.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.EditSp2TimerUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Times stored on the device are shifted by GreeApplaction.mTimeDiff for display and shifted back
 * by the same amount on save, so the text views always hold the converted time and are parsed
 * again at save time.
 */
public class Sp2TimeEditActivity extends TitleActivity {

	/**
	 * Values of mEditTaskType, read from the INTENT_EDIT_TYPE extra; any other value leaves both
	 * task layouts as the layout file sets them in initView.
	 */
	public static final int TASK_PERIOD = 1;
	public static final int TASK_TIMER = 2;

	/**
	 * 进行编辑的位置
	 */
	private int mEditPostion;

	private ManageDevice mControldDevice;

	private Button mPeriodOnTimeEnableButton;

	private Button mPeriodOffTimeEnableButton;

	private Button mTimeOnTimeEnableButton;

	private Button mTimeOffTimeEnableButton;

	/**
	 * Each flag mirrors the switch drawable on its button and decides on save whether that on or
	 * off time is written or replaced by an out-of-range value.
	 */
	private boolean mPeriodOnTimeEnable = true;

	private boolean mPeriodOffTimeEnable = true;

	private boolean mTimerOnTimeEnable = true;

	private boolean mTimerOffTimeEnable = true;

	// 一周的重复
	private int mWeeks[] = new int[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_timer_edit_layout);
		// 编辑任务类型 1周期任务 2 时间任务
		mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", TASK_PERIOD);
		// 是否是新增
		mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
		// 进行编辑的位置
		mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
		// The device is taken from the application-wide field, so the task lists read and replaced
		// here are shared with whatever screen opened this one.
		mControldDevice = (ManageDevice) GreeApplaction.mControlDevice;
		// findView must run first because setListener and initView dereference the views it
		// assigns.
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mSeletTimeTypeLayout = (RelativeLayout) findViewById(R.id.select_time_type_layout);
		mPeriodTaskLayout = (LinearLayout) findViewById(R.id.period_task_layout);
		mPeriodOnTimeLayout = (RelativeLayout) findViewById(R.id.period_on_time_layout);
		mPeriodOffTimeLayout = (RelativeLayout) findViewById(R.id.period_off_time_layout);
		mTimerTaskLayout = (LinearLayout) findViewById(R.id.timer_task_layout);
		mSelectWeekLayout = (RelativeLayout) findViewById(R.id.select_week_layout);
		mSelectTimerOnlayout = (RelativeLayout) findViewById(R.id.timer_on_layout);
		mSelectTimerOfflayout = (RelativeLayout) findViewById(R.id.timer_off_layout);
		mTimerOnTimeYearView = (TextView) findViewById(R.id.timer_on_time_year);
		mTimerOffTimeYearView = (TextView) findViewById(R.id.timer_off_time_year);
		mTimerOnTimeView = (TextView) findViewById(R.id.timer_on_time_text);
		mTimerOffTimeView = (TextView) findViewById(R.id.timer_off_time_text);
		mTimerTypeView = (TextView) findViewById(R.id.time_type_text);
		mPeriodOnTimeView = (TextView) findViewById(R.id.on_time_text);
		mPeriodOffTimeView = (TextView) findViewById(R.id.off_time_text);
		mPeriodWeeksText = (TextView) findViewById(R.id.weeks);
		mTimeOnTimeEnableButton = (Button) findViewById(R.id.timer_on_time_enable_button);
		mTimeOffTimeEnableButton = (Button) findViewById(R.id.timer_off_time_enable_button);
		mPeriodOnTimeEnableButton = (Button) findViewById(R.id.period_on_time_enable_button);
		mPeriodOffTimeEnableButton = (Button) findViewById(R.id.period_off_time_enable_button);
	}

	private RelativeLayout mSeletTimeTypeLayout;

	private RelativeLayout mPeriodOnTimeLayout;

	private RelativeLayout mPeriodOffTimeLayout;

	private RelativeLayout mSelectWeekLayout;

	private RelativeLayout mSelectTimerOnlayout;

	private RelativeLayout mSelectTimerOfflayout;

	private LinearLayout mPeriodTaskLayout;

	private LinearLayout mTimerTaskLayout;

	private TextView mTimerTypeView;

	private TextView mPeriodOnTimeView;

	private TextView mPeriodOffTimeView;

	private TextView mPeriodWeeksText;

	private TextView mTimerOnTimeView;

	private TextView mTimerOffTimeView;

	private TextView mTimerOnTimeYearView;

	private TextView mTimerOffTimeYearView;

	private int mEditTaskType;

	private boolean mAddNewTask;

	/**
	 * Picks the title and styling by device type, then fills the fields from defaults when adding,
	 * or from the stored task at mEditPostion when editing.
	 */
	private void initView() {
		// For device type 10016 the task-type chooser is hidden and the periodic enable switches
		// are hidden too, so on that type both periodic times keep the enabled state set below.
		if (mControldDevice.getDeviceType() == 10016) {
			mSeletTimeTypeLayout.setVisibility(View.GONE);
			setBackVisible(View.VISIBLE, R.color.white, R.string.cancel);
			setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
			setRightButtonTextColor(Color.WHITE);
			setBodyBackGround(R.color.sp_mini_bg);
			mPeriodOnTimeEnableButton.setVisibility(View.GONE);
			mPeriodOffTimeEnableButton.setVisibility(View.GONE);
		} else {
			setBackVisible();
		}
		if (mAddNewTask) {
			if (mControldDevice.getDeviceType() == 10016) {
				setTitle(R.string.add_period, R.color.white);
			} else {
				setTitle(R.string.date_task);
			}
			initAddView();
		} else if (mEditTaskType == TASK_PERIOD) {
			if (mControldDevice.getDeviceType() == 10016) {
				setTitle(R.string.period_setting, R.color.white);
			} else {
				setTitle(R.string.date_task);
			}
			// Editing never offers the type chooser's switch, so only the layout for the stored
			// task's type is shown.
			mTimerTaskLayout.setVisibility(View.GONE);
			mPeriodTaskLayout.setVisibility(View.VISIBLE);
			mTimerTypeView.setText(R.string.period_task);
			try {
				// get throws when mEditPostion is outside the list, and the catch below then shows
				// the add defaults instead of failing.
				BLSP2PeriodicTaskInfo timerTask = (BLSP2PeriodicTaskInfo) mControldDevice.getSp2PeriodicTaskList().get(mEditPostion);
				if (timerTask != null) {
					// An hour outside 0–23 or a minute outside 0–59 is shown as err_time with the
					// switch off; saveTimeTask writes hour 30 and minute 62 for a disabled time,
					// so such a task reopens in this branch.
					if (timerTask.onHour >= 0 && timerTask.onHour < 24 && timerTask.onMin >= 0 && timerTask.onMin < 60) {
						mPeriodOnTimeEnable = true;
						mPeriodOnTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
						// The device hour and minute go through millisecond form minus the offset;
						// getDiffDay compares the two instants so the weekday set can follow a
						// shift that crosses midnight.
						long onTime = CommonUnit.changeDataToMill(timerTask.onHour, timerTask.onMin) - GreeApplaction.mTimeDiff;
						mPeriodOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
						mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(timerTask.weeks, CommonUnit.getDiffDay(CommonUnit.changeDataToMill(timerTask.onHour, timerTask.onMin), onTime));
					} else {
						mPeriodOnTimeView.setText(R.string.err_time);
						mPeriodOnTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
						mPeriodOnTimeEnable = false;
					}
					if (timerTask.offHour >= 0 && timerTask.offHour < 24 && timerTask.offMin >= 0 && timerTask.offMin < 60) {
						mPeriodOffTimeEnable = true;
						mPeriodOffTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
						long offTime = CommonUnit.changeDataToMill(timerTask.offHour, timerTask.offMin) - GreeApplaction.mTimeDiff;
						mPeriodOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
						// The weekday set comes from the on time when it is valid; the off time is
						// its source only when the on time is out of range.
						if (!mPeriodOnTimeEnable) {
							mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(timerTask.weeks, CommonUnit.getDiffDay(CommonUnit.changeDataToMill(timerTask.offHour, timerTask.offMin), offTime));
						}
					} else {
						mPeriodOffTimeEnable = false;
						mPeriodOffTimeView.setText(R.string.err_time);
						mPeriodOffTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
					}
					mPeriodWeeksText.setText(getweeks(mWeeks));
				}
			} catch (Exception e) {
				// Any failure while reading the stored task falls back to the add defaults rather
				// than leaving the fields empty.
				initAddView();
			}

		} else if (mEditTaskType == TASK_TIMER) {
			mTimerTaskLayout.setVisibility(View.VISIBLE);
			mPeriodTaskLayout.setVisibility(View.GONE);
			mTimerTypeView.setText(R.string.time_task);
			BLSP2TimerTaskInfo timerTask = (BLSP2TimerTaskInfo) mControldDevice.getSp2TimerTaskInfoList().get(mEditPostion);
			// changeDataToMill takes month and day as stored, while formatYear expects zero-based
			// month and day, hence the minus one on each getter result before display.
			long onTime = CommonUnit.changeDataToMill(timerTask.onTime.year, timerTask.onTime.month, timerTask.onTime.day, timerTask.onTime.hour, timerTask.onTime.minute)
					- GreeApplaction.mTimeDiff;
			mTimerOnTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
			mTimerOnTimeYearView.setText(formatYear(CommonUnit.getYearByMill(onTime), CommonUnit.getMonthByMill(onTime) - 1, CommonUnit.getDayByMill(onTime) - 1));
			long offTime = CommonUnit.changeDataToMill(timerTask.offTime.year, timerTask.offTime.month, timerTask.offTime.day, timerTask.offTime.hour, timerTask.offTime.minute)
					- GreeApplaction.mTimeDiff;
			mTimerOffTimeView.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
			mTimerOffTimeYearView.setText(formatYear(CommonUnit.getYearByMill(offTime), CommonUnit.getMonthByMill(offTime) - 1, CommonUnit.getDayByMill(offTime) - 1));
			// A zero flag from the device means that half of the timer is off; any other value is
			// treated as on.
			if (timerTask.onEnable == 0) {
				mTimerOnTimeEnable = false;
				mTimeOnTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
			} else {
				mTimerOnTimeEnable = true;
				mTimeOnTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
			}
			if (timerTask.offEnable == 0) {
				mTimerOffTimeEnable = false;
				mTimeOffTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
			} else {
				mTimerOffTimeEnable = true;
				mTimeOffTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
			}
		}
	}

	/**
	 * Fills both periodic and timer fields with default times and today's date, so switching type
	 * in the chooser later needs no extra setup.
	 */
	private void initAddView() {
		// Only for device type 10001 the type label gets a right arrow drawable.
		if (mControldDevice.getDeviceType() == 10001) {
			mTimerTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_small_right, 0);
		}
		// The default on time is the phone time plus two minutes, and the off time is five minutes
		// after that. At 14:50 this gives 14:52 and 14:57. At 23:58 the on time wraps to 00:00 and
		// the off time to 00:05.
		int curentHours = CommonUnit.getPhoneHour();
		int curentMin = CommonUnit.getPhoneMin() + 2;
		// Any minute overflow drops 60 minutes and moves to the next hour. Past 23 the hour
		// wraps to 0.
		if (curentMin >= 60) {
			curentMin -= 60;
			curentHours++;
		}
		if (curentHours > 23) {
			curentHours = 0;
		}

		// The off minute is the already wrapped on minute plus five, so a second wrap is handled
		// the same way.
		int OffHours = curentHours;
		int OffMin = curentMin + 5;
		if (OffMin >= 60) {
			OffMin -= 60;
			OffHours++;
		}
		if (OffHours > 23) {
			OffHours = 0;
		}
		mPeriodOnTimeView.setText(formatTime(curentHours, curentMin));
		mPeriodOffTimeView.setText(formatTime(OffHours, OffMin));
		mTimerOnTimeView.setText(formatTime(curentHours, curentMin));
		mTimerOffTimeView.setText(formatTime(OffHours, OffMin));
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is already zero-based, so only DATE needs the minus one that formatYear
		// adds back.
		mTimerOnTimeYearView.setText(formatYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1));
		mTimerOffTimeYearView.setText(formatYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1));
	}

	/**
	 * Registers the save action and every tap handler; each handler only changes view text or the
	 * flags, and nothing reaches the device until save.
	 */
	private void setListener() {
		setRightButtonOnClick(R.string.save2, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				saveTimeTask();
			}
		});

		// The chooser appears only while adding and not on device type 10016; when editing a tap
		// does nothing.
		mSeletTimeTypeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String timeTypes[] = getResources().getStringArray(R.array.timer_type_array);
				if (mAddNewTask && mControldDevice.getDeviceType() != 10016) {
					BLListAlert.showAlert(Sp2TimeEditActivity.this, getString(R.string.task), timeTypes, null, new BLListAlert.OnAlertSelectId() {

						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							// Index 0 of timer_type_array selects the timer task and index 1 the
							// periodic task, so the array order must match this switch.
							case 0:
								mEditTaskType = TASK_TIMER;
								mPeriodTaskLayout.setVisibility(View.GONE);
								mTimerTaskLayout.setVisibility(View.VISIBLE);
								mTimerTypeView.setText(R.string.time_task);
								break;
							case 1:
								mEditTaskType = TASK_PERIOD;
								mPeriodTaskLayout.setVisibility(View.VISIBLE);
								mTimerTaskLayout.setVisibility(View.GONE);
								mTimerTypeView.setText(R.string.period_task);
								break;
							default:
								break;
							}
						}
					}, null);
				}
			}
		});

		// The four enable buttons each flip their flag and swap the drawable together, keeping the
		// two in step.
		mTimeOnTimeEnableButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mTimerOnTimeEnable) {
					mTimerOnTimeEnable = false;
					mTimeOnTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
				} else {
					mTimerOnTimeEnable = true;
					mTimeOnTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});

		mTimeOffTimeEnableButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mTimerOffTimeEnable) {
					mTimerOffTimeEnable = false;
					mTimeOffTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
				} else {
					mTimerOffTimeEnable = true;
					mTimeOffTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});

		mPeriodOnTimeEnableButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mPeriodOnTimeEnable) {
					mPeriodOnTimeEnable = false;
					mPeriodOnTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
				} else {
					mPeriodOnTimeEnable = true;
					mPeriodOnTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});

		mPeriodOffTimeEnableButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mPeriodOffTimeEnable) {
					mPeriodOffTimeEnable = false;
					mPeriodOffTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
				} else {
					mPeriodOffTimeEnable = true;
					mPeriodOffTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});

		// The picker opens at the shown time; if the text is not HH:MM, such as err_time, parsing
		// fails and the phone's current time is used instead.
		mPeriodOnTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String times[];
				int hour;
				int min;
				try {
					times = mPeriodOnTimeView.getText().toString().split(":");
					hour = Integer.parseInt(times[0]);
					min = Integer.parseInt(times[1]);
				} catch (Exception e) {
					hour = CommonUnit.getPhoneHour();
					min = CommonUnit.getPhoneMin();
				}
				// The callback writes the picked time back as zero-padded HH:MM, the form
				// saveTimeTask parses.
				BLTimerAlert.showHourAlert(Sp2TimeEditActivity.this, hour, min, new BLTimerAlert.OnHourAlertClick() {

					@Override
					public void onClick(int hour, int min) {
						mPeriodOnTimeView.setText(formatTime(hour, min));
					}
				});
			}
		});
		mPeriodOffTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String times[];
				int hour;
				int min;
				try {
					times = mPeriodOffTimeView.getText().toString().split(":");
					hour = Integer.parseInt(times[0]);
					min = Integer.parseInt(times[1]);
				} catch (Exception e) {
					hour = CommonUnit.getPhoneHour();
					min = CommonUnit.getPhoneMin();
				}
				BLTimerAlert.showHourAlert(Sp2TimeEditActivity.this, hour, min, new BLTimerAlert.OnHourAlertClick() {

					@Override
					public void onClick(int hour, int min) {
						mPeriodOffTimeView.setText(formatTime(hour, min));
					}
				});
			}
		});

		// The date text is 1-based Y-MM-DD, so one is subtracted from month and day before the
		// picker, and formatYear adds it back on return; unlike the periodic handlers there is no
		// fallback for unparsable text.
		mSelectTimerOnlayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String[] years = splitYear(mTimerOnTimeYearView.getText().toString());
				String[] times = mTimerOnTimeView.getText().toString().split(":");
				BLTimerAlert.showYearAlert(Sp2TimeEditActivity.this, Integer.parseInt(years[0]), Integer.parseInt(years[1]) - 1, Integer.parseInt(years[2]) - 1, Integer.parseInt(times[0]),
						Integer.parseInt(times[1]), new BLTimerAlert.OnYearAlertClick() {
							@Override
							public void onClick(int year, int month, int day, int hour, int min) {
								mTimerOnTimeYearView.setText(formatYear(year, month, day));
								mTimerOnTimeView.setText(formatTime(hour, min));
							}
						});
			}
		});

		mSelectTimerOfflayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String[] years = splitYear(mTimerOffTimeYearView.getText().toString());
				String[] times = mTimerOffTimeView.getText().toString().split(":");
				BLTimerAlert.showYearAlert(Sp2TimeEditActivity.this, Integer.parseInt(years[0]), Integer.parseInt(years[1]) - 1, Integer.parseInt(years[2]) - 1, Integer.parseInt(times[0]),
						Integer.parseInt(times[1]), new BLTimerAlert.OnYearAlertClick() {
							@Override
							public void onClick(int year, int month, int day, int hour, int min) {
								mTimerOffTimeYearView.setText(formatYear(year, month, day));
								mTimerOffTimeView.setText(formatTime(hour, min));
							}
						});
			}
		});

		// The current weekday array goes to the selection screen under INTENT_ADD_TIMER, and the
		// result comes back under the same key with request code 2.
		mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(Sp2TimeEditActivity.this, A1SelectWeeksActivity.class);
				startActivityForResult(intent, 2);
			}
		});

	}

	/**
	 * Takes a zero-based month and day and prints them 1-based; month 0 and day 8 print as 01 and
	 * 09.
	 */
	private String formatYear(int year, int month, int day) {
		return String.format("%d-%02d-%02d", year, month + 1, day + 1);
	}

	private String formatTime(int hour, int min) {
		return String.format("%02d:%02d", hour, min);
	}

	/**
	 * Each weeks entry equal to 1 adds the matching week_array name after two spaces; no selected
	 * day yields the run_one_time text.
	 */
	private String getweeks(int weeks[]) {
		String selectWeek = "";
		String weeksStrings[] = getResources().getStringArray(R.array.week_array);
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				selectWeek += "  " + weeksStrings[i];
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
		// Only a successful result for request code 2 replaces the weekday array; a cancelled
		// selection keeps the previous days.
		if (resultCode == RESULT_OK && requestCode == 2) {
			mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
			mPeriodWeeksText.setText(getweeks(mWeeks));
		}
	}

	/**
	 * 保存任务
	 */
	private void saveTimeTask() {
		// Both lists are copied so the device's own lists stay unchanged unless the device accepts
		// the new set.
		final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
		final ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
		sp2PeriodicTasks.addAll(mControldDevice.getSp2PeriodicTaskList());
		sp2TimerInfos.addAll(mControldDevice.getSp2TimerTaskInfoList());
		if (mEditTaskType == TASK_TIMER) {
			BLSP2TimerTaskInfo blsp2TimerTaskInfo;
			if (mAddNewTask) {
				// The eight-task limit is checked only when adding; an edit replaces an entry and
				// keeps the count.
				if (sp2TimerInfos.size() >= 8) {
					CommonUnit.toastShow(Sp2TimeEditActivity.this, R.string.error_max_8_time_list);
					return;
				} else {
					blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
				}
			} else {
				// An edited timer task is rebuilt from the views into a new object that replaces
				// the old entry, so no field of the old entry is carried over.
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
			// The date text is 1-based, the form changeDataToMill takes; adding the offset
			// converts phone time back to the stored time before splitting it into fields.
			String onYears[] = splitYear(mTimerOnTimeYearView.getText().toString());
			String onMins[] = splitHour(mTimerOnTimeView.getText().toString());
			long onTime = CommonUnit.changeDataToMill(Integer.parseInt(onYears[0]), Integer.parseInt(onYears[1]), Integer.parseInt(onYears[2]), Integer.parseInt(onMins[0]),
					Integer.parseInt(onMins[1]))
					+ GreeApplaction.mTimeDiff;
			blsp2TimerTaskInfo.onTime.year = CommonUnit.getYearByMill(onTime);
			blsp2TimerTaskInfo.onTime.month = CommonUnit.getMonthByMill(onTime);
			blsp2TimerTaskInfo.onTime.day = CommonUnit.getDayByMill(onTime);
			blsp2TimerTaskInfo.onTime.hour = CommonUnit.getHourByMill(onTime);
			blsp2TimerTaskInfo.onTime.minute = CommonUnit.getMinByMill(onTime);

			String offYears[] = splitYear(mTimerOffTimeYearView.getText().toString());
			String offMins[] = splitHour(mTimerOffTimeView.getText().toString());
			long offTime = CommonUnit.changeDataToMill(Integer.parseInt(offYears[0]), Integer.parseInt(offYears[1]), Integer.parseInt(offYears[2]), Integer.parseInt(offMins[0]),
					Integer.parseInt(offMins[1]))
					+ GreeApplaction.mTimeDiff;
			blsp2TimerTaskInfo.offTime.year = CommonUnit.getYearByMill(offTime);
			blsp2TimerTaskInfo.offTime.month = CommonUnit.getMonthByMill(offTime);
			blsp2TimerTaskInfo.offTime.day = CommonUnit.getDayByMill(offTime);
			blsp2TimerTaskInfo.offTime.hour = CommonUnit.getHourByMill(offTime);
			blsp2TimerTaskInfo.offTime.minute = CommonUnit.getMinByMill(offTime);
			if (mAddNewTask) {
				sp2TimerInfos.add(blsp2TimerTaskInfo);
			} else {
				sp2TimerInfos.set(mEditPostion, blsp2TimerTaskInfo);
			}
		} else {
			BLSP2PeriodicTaskInfo blsp2TimerTaskInfo;
			if (mAddNewTask) {
				if (sp2PeriodicTasks.size() >= 8) {
					CommonUnit.toastShow(Sp2TimeEditActivity.this, R.string.error_max_8_period_list);
					return;
				} else {
					blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
				}

			} else {
				blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
				// An edit starts from the stored weekday set, which stays in place if neither time
				// below can be parsed.
				blsp2TimerTaskInfo.weeks = sp2PeriodicTasks.get(mEditPostion).weeks;
			}
			// Both done flags are reset on every save, for new and edited tasks alike.
			blsp2TimerTaskInfo.onTimeDone = 0;
			blsp2TimerTaskInfo.offTimeDone = 0;
			// 30 and 62 are outside the ranges initView accepts, so a disabled or unreadable time
			// is stored as out of range and reopens with err_time and the switch off.
			int onHour = 30;
			int onMin = 62;

			// Text containing a hyphen is not parsed; any parse failure is swallowed and keeps the
			// out-of-range default.
			if (mPeriodOnTimeEnable && !mPeriodOnTimeView.getText().toString().contains("-")) {
				try {
					String onTimeArray[] = splitHour(mPeriodOnTimeView.getText().toString());
					onHour = Integer.parseInt(onTimeArray[0]);
					onMin = Integer.parseInt(onTimeArray[1]);
					long time = CommonUnit.changeDataToMill(onHour, onMin) + GreeApplaction.mTimeDiff;
					onHour = CommonUnit.getHourByMill(time);
					onMin = CommonUnit.getMinByMill(time);
					// The weekday set is converted using the day difference between the shifted
					// time and now, so an offset that moves the time across midnight moves the
					// selected days.
					blsp2TimerTaskInfo.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks, CommonUnit.getDiffDay(time, System.currentTimeMillis()));
				} catch (Exception e) {
				}
			}

			blsp2TimerTaskInfo.onHour = onHour;
			blsp2TimerTaskInfo.onMin = onMin;
			int offHour = 30;
			int offMin = 62;
			if (mPeriodOffTimeEnable && !mPeriodOffTimeView.getText().toString().contains("-")) {
				try {
					String offTimeArray[] = splitHour(mPeriodOffTimeView.getText().toString());
					offHour = Integer.parseInt(offTimeArray[0]);
					offMin = Integer.parseInt(offTimeArray[1]);
					long time = CommonUnit.changeDataToMill(offHour, offMin) + GreeApplaction.mTimeDiff;
					offHour = CommonUnit.getHourByMill(time);
					offMin = CommonUnit.getMinByMill(time);
					// The off time sets the weekdays only when the on time was not used, matching
					// the order initView reads them.
					if (!mPeriodOnTimeEnable || mPeriodOnTimeView.getText().toString().contains("-")) {
						blsp2TimerTaskInfo.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks, CommonUnit.getDiffDay(time, System.currentTimeMillis()));
					}
				} catch (Exception e) {
				}
			}
			blsp2TimerTaskInfo.offHour = offHour;
			blsp2TimerTaskInfo.offMin = offMin;
			// A new periodic task starts enabled; an edited one keeps the enable value of the
			// entry it replaces.
			if (mAddNewTask) {
				blsp2TimerTaskInfo.enable = 1;
				sp2PeriodicTasks.add(blsp2TimerTaskInfo);
			} else {
				blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPostion).enable;
				sp2PeriodicTasks.set(mEditPostion, blsp2TimerTaskInfo);
			}

		}
		// Both full lists are sent even though only one of them changed.
		saveTimerTask(sp2PeriodicTasks, sp2TimerInfos);
	}

	private String[] splitYear(String year) {
		return year.split("-");
	}

	private String[] splitHour(String hour) {
		return hour.split(":");
	}

	/**
	 * The callback's onPreExecute shows the progress dialog that onPostExecute dismisses, so the
	 * dialog field is set before it is used.
	 */
	private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks, final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
		EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
		editSp2TimerUnit.editTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(Sp2TimeEditActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// A zero result code counts as success; only then are the device's lists replaced
				// by the sent copies and the screen closed.
				if (resultData != null && resultData.resultCode == 0) {
					mControldDevice.getSp2TimerTaskInfoList().clear();
					mControldDevice.getSp2PeriodicTaskList().clear();
					mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
					mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
					back();
				} else {
					// A null result is reported as a network error; a nonzero code is turned into
					// text by ErrCodeParseUnit, and the screen stays open with the edits intact.
					if (resultData != null) {
						CommonUnit.toastShow(Sp2TimeEditActivity.this, ErrCodeParseUnit.parser(Sp2TimeEditActivity.this, resultData.resultCode));
					} else {
						CommonUnit.toastShow(Sp2TimeEditActivity.this, R.string.err_network);
					}
				}
			}
		});
	}
}
