/*
 * Adds a new periodic on/off task, or edits an existing one, for the device entity held in
 * GreeApplaction.mControlDevice. onCreate reads the mode from intent extras, then findView,
 * setListener and initView bind the views, attach handlers and fill the form. The form is filled
 * either with defaults from the phone clock or with the stored task, shifted from device time to
 * phone time. Pickers and the week screen update the time texts and mWeeks; the save button runs
 * saveTimeTask, which reads those texts back, shifts them to device time, checks the task limit
 * and overlaps, and builds full replacement lists. saveTimerTask sends all four lists and copies
 * them into the device's cached lists only when the result code is 0.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SpminiCycleTimer;
import cn.com.broadlink.blnetworkdataparse.SpminiPeriodicTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.util.CheckSameTimeUtil;
import com.talveren.smarthome.util.EditSp2TimerUtil;
import com.talveren.smarthome.util.thirdpart.ConvertWeekUtil;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class SpMiniV2PeroidTimeEditActivity extends TitleActivity
{
	/**
	 * The device entity whose cached periodic, timer, cycle and anti-theft lists fill and check
	 * the form; saveTimerTask overwrites those lists only after a successful send.
	 */
	private ManageDeviceEntity mControldDevice;
	/**
	 * mEditTaskType is 1 for a periodic task and 2 for a timer task, as the type chooser sets
	 * them; mEditPostion indexes the device's periodicTaskList when editing.
	 */
	private int mEditTaskType, mEditPostion;
	/**
	 * True when creating a task; false loads the task at mEditPostion and replaces it in place on
	 * save.
	 */
	private boolean mAddNewTask;

	private LinearLayout mPeriodTaskLayout, mTimerTaskLayout;
	/** 新版本的定时隔日层 */
	private RelativeLayout mSelectTimerOnlayout, mSelectTimerOfflayout;
	private TextView mTimerOnTimeView, mTimerOffTimeView;
	private TextView mTimerOnTimeYearView, mTimerOffTimeYearView;
	private Button mTimeOnTimeEnableButton, mTimeOffTimeEnableButton;

	private RelativeLayout mPeriodOnTimeLayout, mPeriodOffTimeLayout;
	private TextView mPeriodOnTimeView, mPeriodOffTimeView;
	private TextView mPeriodWeeksText;

	private RelativeLayout mSelectWeekLayout, mSeletTimeTypeLayout;

	private TextView mTimerTypeView;

	private Button mPeriodOnTimeEnableButton, mPeriodOffTimeEnableButton;

	/**
	 * These flags decide on save whether each half is written from its text or with out-of-range
	 * placeholders; the period flags become false only when a loaded half is out of range.
	 */
	private boolean mPeriodOnTimeEnable = true;
	private boolean mPeriodOffTimeEnable = true;
	private boolean mTimerOnTimeEnable = true;
	private boolean mTimerOffTimeEnable = true;

	/**
	 * Seven day flags in phone order, where 1 marks a selected day; ConvertWeekUtil maps them to
	 * and from the device's week form on load and on save.
	 */
	private int[] mWeeks = new int[7];

	/**
	 * Read once here and passed to every overlap check in saveTimeTask.
	 */
	private int currentWeekDay;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_timer_edit_layout);
		// Missing extras default to edit type 1, add mode and position 0.
		mEditTaskType = this.getIntent().getIntExtra("INTENT_EDIT_TYPE", 1);
		mAddNewTask = this.getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
		mEditPostion = this.getIntent().getIntExtra("INTENT_POSITION", 0);
		mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		currentWeekDay = CommonUtil.getWeekByDate();

		// Views must be found before handlers are attached and before initView fills them, so this
		// order is required.
		findView();
		setListener();
		initView();
	}

	private void findView()
	{

		mSeletTimeTypeLayout = (RelativeLayout) findViewById(R.id.select_time_type_layout);

		mPeriodTaskLayout = (LinearLayout) findViewById(R.id.period_task_layout);
		mPeriodOnTimeLayout = (RelativeLayout) findViewById(R.id.period_on_time_layout);
		mPeriodOffTimeLayout = (RelativeLayout) findViewById(R.id.period_off_time_layout);

		mTimerTaskLayout = (LinearLayout) findViewById(R.id.timer_task_layout);
		mSelectWeekLayout = (RelativeLayout) findViewById(R.id.select_week_layout);

		// 新版本的定时任务时间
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

	/**
	 * Sets up the title bar and hides both period switches, then fills the form: add mode and any
	 * load failure use the initAddView defaults, and edit mode with type 1 loads the stored
	 * periodic task.
	 */
	private void initView()
	{
		mSeletTimeTypeLayout.setVisibility(View.GONE);

		setBackVisible(View.VISIBLE, R.color.black, R.string.cancel);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setRightButtonTextColor(Color.BLACK);
		setBodyBackGround(R.color.sp_mini_bg);
		// With these switches hidden, mPeriodOnTimeEnable and mPeriodOffTimeEnable change only
		// when an existing task is loaded below or when a time is picked for that half.
		mPeriodOnTimeEnableButton.setVisibility(View.GONE);
		mPeriodOffTimeEnableButton.setVisibility(View.GONE);

		if (mAddNewTask)
		{
			setTitle(R.string.add_period, R.color.white);
			initAddView();
		}
		else
		{
			// Only edit type 1 loads stored values; in edit mode any other type leaves the fields
			// as the layout defines them.
			if (mEditTaskType == 1)
			{
				setTitle(R.string.period_setting, R.color.white);
				mTimerTaskLayout.setVisibility(View.GONE);
				mPeriodTaskLayout.setVisibility(View.VISIBLE);
				mTimerTypeView.setText(R.string.period_task);
				try
				{
					// If the device info, the list or the index is missing, the exception makes
					// the form fall back to the initAddView defaults.
					SpminiPeriodicTaskInfo info = mControldDevice.getSpminiInfo().periodicTaskList.get(mEditPostion);
					if (null != info)
					{
						// The stored days replace mWeeks, so the label and a later save use them.
						mWeeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(info.weeks);
						// 获取定时任务的开始时间
						if (info.onHour >= 0 && info.onHour < 24 && info.onMin >= 0 && info.onMin < 60 && info.onSec >= 0 && info.onSec < 60)
						{
							mPeriodOnTimeEnable = true;
							mPeriodOnTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
							// Subtracting GreeApplaction.mTimeDiff undoes the addition made in
							// saveTimeTask, so saving an unchanged task gives back the same device
							// values.
							long time = CommonUtil.changeDataToMill(info.onHour, info.onMin, info.onSec);
							time = time - GreeApplaction.mTimeDiff;// 将设备时间转化为手机时间
							mPeriodOnTimeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(time), CommonUtil.getMinByMill(time),
									CommonUtil.getSecondByMill(time)));
						}
						else
						{
							// An out-of-range half shows err_time and clears its flag, so
							// saveTimeTask writes the placeholders for it unless the user picks a
							// new time.
							mPeriodOnTimeView.setText(R.string.err_time);
							mPeriodOnTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
							mPeriodOnTimeEnable = false;
						}
						// 获取定时任务的结束时间
						if (info.offHour >= 0 && info.offHour < 24 && info.offMin >= 0 && info.offMin < 60 && info.offSec >= 0 && info.offSec < 60)
						{
							mPeriodOffTimeEnable = true;
							mPeriodOffTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
							long time = CommonUtil.changeDataToMill(info.offHour, info.offMin, info.offSec);
							time = time - GreeApplaction.mTimeDiff;// 将设备时间转化为手机时间
							mPeriodOffTimeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(time), CommonUtil.getMinByMill(time),
									CommonUtil.getSecondByMill(time)));
						}
						else
						{
							mPeriodOffTimeEnable = false;
							mPeriodOffTimeView.setText(R.string.err_time);
							mPeriodOffTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
						}
						mPeriodWeeksText.setText(getweeks(mWeeks));
					}

				}
				catch (Exception e)
				{
					initAddView();
				}
			}
		}
	}

	/**
	 * 新版本的 定时任务页面
	 */
	private void initAddView()
	{
		if (mControldDevice.getDeviceType() == 10001)
		{
			mTimerTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_small_right, 0);
		}
		// The default on time is the phone time plus 2 minutes, and the off time is 5 minutes
		// after that. When the minute reaches 60, 60 minutes are dropped and the hour advances, so
		// 14:59 becomes 15:01. Hour 24 wraps to 0 with no change of date.
		int curentHours = CommonUtil.getPhoneHour();
		int curentMin = CommonUtil.getPhoneMin() + 2;
		int curentSec = CommonUtil.getPhoneSeconds();

		if (curentMin >= 60)
		{
			curentMin -= 60;
			curentHours += 1;
		}

		if (curentHours > 23)
		{
			curentHours = 0;
		}

		// Off time example: an on time of 23:58 gives off minute 63, which becomes 03 with hour
		// 24, and the hour wraps to 0, giving 00:03.
		int OffHours = curentHours;
		int OffMin = curentMin + 5;
		int OffSec = curentSec;

		// On overflow the off minute drops 60 and the hour advances. The hour wraps from 24 to
		// 0.
		if (OffMin >= 60)
		{
			OffMin -= 60;
			OffHours += 1;
		}

		if (OffHours > 23)
		{
			OffHours = 0;
		}

		// The same defaults fill both the periodic and the timer fields.
		mPeriodOnTimeView.setText(formatTime(curentHours, curentMin, curentSec));
		mPeriodOffTimeView.setText(formatTime(OffHours, OffMin, OffSec));

		mTimerOnTimeView.setText(formatTime(curentHours, curentMin, curentSec));
		mTimerOffTimeView.setText(formatTime(OffHours, OffMin, OffSec));
		Calendar calendar = Calendar.getInstance();

		// Calendar.MONTH is zero-based and formatYear adds 1 to both month and day, so the day is
		// passed as DAY_OF_MONTH minus 1; month index 2 with day 5 is shown after the year as
		// -03-05.
		mTimerOnTimeYearView.setText(formatYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH) -1));
		mTimerOffTimeYearView.setText(formatYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH) -1));
	}

	private void setListener()
	{
		// The whole check-and-send path starts in saveTimeTask from the title bar's right button.
		setRightButtonOnClick(R.string.save, new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				saveTimeTask();
			}
		});

		mSeletTimeTypeLayout.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				String[] timerTypes = getResources().getStringArray(R.array.timer_type_array);
				// The task type can change only while adding; in edit mode a click does nothing,
				// and for device type 10024 no list is shown.
				if (mAddNewTask)
				{
					if (mControldDevice.getDeviceType() == 10024)
					{
						return;
					}
					else
					{
						BLListAlert.showAlert(SpMiniV2PeroidTimeEditActivity.this, getString(R.string.task), timerTypes, null,
								new BLListAlert.OnAlertSelectId()
								{
									@Override
									public void onClick(int whichButton)
									{
										// Choice 0 switches to the timer layout with type 2 and
										// choice 1 to the periodic layout with type 1; any other
										// index changes nothing.
										switch (whichButton)
										{

											case 0:
												mEditTaskType = 2;
												mPeriodTaskLayout.setVisibility(View.GONE);
												mTimerTaskLayout.setVisibility(View.VISIBLE);
												mTimerTypeView.setText(R.string.time_task);
												break;
											case 1:
												mEditTaskType = 1;
												mPeriodTaskLayout.setVisibility(View.VISIBLE);
												mTimerTaskLayout.setVisibility(View.GONE);
												mTimerTypeView.setText(R.string.period_task);
												break;
										}
									}
								}, null);
					}
				}
			}
		});

		// The timer switches flip their flag and switch icon; saving builds the task from the
		// periodic fields and flags.
		mTimeOnTimeEnableButton.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				if (mTimerOnTimeEnable)
				{
					mTimerOnTimeEnable = false;
					mTimeOnTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
				}
				else
				{
					mTimerOnTimeEnable = true;
					mTimeOnTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});

		mTimeOffTimeEnableButton.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				if (mTimerOffTimeEnable)
				{
					mTimerOffTimeEnable = false;
					mTimeOffTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
				}
				else
				{
					mTimerOffTimeEnable = true;
					mTimeOffTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});

		// Each press flips the flag and swaps the switch_on or switch_off background, keeping icon
		// and flag in step.
		mPeriodOnTimeEnableButton.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				if (mPeriodOnTimeEnable)
				{
					mPeriodOnTimeEnable = false;
					mPeriodOnTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
				}
				else
				{
					mPeriodOnTimeEnable = true;
					mPeriodOnTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});
		mPeriodOffTimeEnableButton.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				if (mPeriodOffTimeEnable)
				{
					mPeriodOffTimeEnable = false;
					mPeriodOffTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
				}
				else
				{
					mPeriodOffTimeEnable = true;
					mPeriodOffTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});

		mPeriodOnTimeLayout.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				int hour, min, sec;
				try
				{
					// The picker opens at the shown hh:mm:ss; if the text is err_time or has fewer
					// than three numeric parts, parsing throws and the current phone time is used.
					String[] times = mPeriodOnTimeView.getText().toString().split(":");
					hour = Integer.parseInt(times[0]);
					min = Integer.parseInt(times[1]);
					sec = Integer.parseInt(times[2]);
				}
				catch (Exception e)
				{
					hour = CommonUtil.getPhoneHour();
					min = CommonUtil.getPhoneMin();
					sec = CommonUtil.getPhoneSeconds();
				}
				BLTimerAlert.showSecondAlert(SpMiniV2PeroidTimeEditActivity.this, hour, min, sec, new BLTimerAlert.OnSecondAlertClick()
				{
					@Override
					public void onClick(int hourOfDay, int minute, int second)
					{
						mPeriodOnTimeView.setText(formatTime(hourOfDay, minute, second));
						// Picking a time sets this half's flag again, so a half loaded as out of
						// range is written from its new text on save.
						mPeriodOnTimeEnable = true;
					}
				});
			}
		});
		mPeriodOffTimeLayout.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				int hour, min, sec;
				try
				{
					String[] times = mPeriodOffTimeView.getText().toString().split(":");
					hour = Integer.parseInt(times[0]);
					min = Integer.parseInt(times[1]);
					sec = Integer.parseInt(times[2]);
				}
				catch (Exception e)
				{
					hour = CommonUtil.getPhoneHour();
					min = CommonUtil.getPhoneMin();
					sec = CommonUtil.getPhoneSeconds();
				}
				BLTimerAlert.showSecondAlert(SpMiniV2PeroidTimeEditActivity.this, hour, min, sec, new BLTimerAlert.OnSecondAlertClick()
				{
					@Override
					public void onClick(int hourOfDay, int minute, int second)
					{
						mPeriodOffTimeView.setText(formatTime(hourOfDay, minute, second));
						mPeriodOffTimeEnable = true;
					}
				});
			}
		});

		mSelectTimerOnlayout.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				// The shown date is split on '-' and its month and day are passed minus 1, the
				// zero-based form that formatYear turns back into text; only the first two ':'
				// parts of the time are used.
				String[] years = splitYear(mTimerOnTimeYearView.getText().toString());
				String[] dates = mTimerOnTimeView.getText().toString().split(":");
				BLTimerAlert.showYearAlert(SpMiniV2PeroidTimeEditActivity.this, Integer.parseInt(years[0]), Integer.parseInt(years[1]) -1, Integer.parseInt(years[2]) - 1, Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), new BLTimerAlert.OnYearAlertClick()
				{
					@Override
					public void onClick(int year, int month, int day, int hour, int min)
					{
						mTimerOnTimeYearView.setText(formatYear(year, month, day));
						// After a pick the time text is hh:mm, without seconds.
						mTimerOnTimeView.setText(formatTime(hour, min));
					}
				});
			}
		});

		mSelectTimerOfflayout.setOnClickListener(new OnSingleClickListener()
		{
			@Override
			public void doOnClick(View v)
			{
				String[] years = splitYear(mTimerOffTimeYearView.getText().toString());
				String[] dates = mTimerOffTimeView.getText().toString().split(":");
				BLTimerAlert.showYearAlert(SpMiniV2PeroidTimeEditActivity.this, Integer.parseInt(years[0]), Integer.parseInt(years[1]) -1, Integer.parseInt(years[2]) - 1, Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), new BLTimerAlert.OnYearAlertClick()
				{
					@Override
					public void onClick(int year, int month, int day, int hour, int min)
					{
						mTimerOffTimeYearView.setText(formatYear(year, month, day));
						mTimerOffTimeView.setText(formatTime(hour, min));
					}
				});
			}
		});

		mSelectWeekLayout.setOnClickListener(new OnSingleClickListener()
		{

			@Override
			public void doOnClick(View v)
			{
				// The current mWeeks goes to A1SelectWeeksActivity under INTENT_ADD_TIMER with
				// request code 2, and onActivityResult reads the edited array back under the same
				// key.
				Intent intent = new Intent();
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(SpMiniV2PeroidTimeEditActivity.this, A1SelectWeeksActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}

	private String formatYear(int year, int month, int day)
	{
		return String.format("%d-%02d-%02d", year, month + 1, day + 1);
	}

	private String formatTime(int hour, int min)
	{
		return String.format("%02d:%02d", hour, min);
	}

	/**
	 * Two-digit zero padding gives the hh:mm:ss form that the picker handlers and splitHour split
	 * on ':'; 7, 5 and 3 become 07:05:03.
	 */
	private String formatTime(int hour, int min, int sec)
	{
		return String.format("%02d:%02d:%02d", hour, min, sec);
	}

	/**
	 * For each entry equal to 1, appends two spaces and the week_array name at that index; flags
	 * 1,0,1,0,0,0,0 give names 0 and 2, each led by two spaces. With no entry equal to 1 the
	 * run_one_time string is returned.
	 */
	private String getweeks(final int[] weeks)
	{
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for (int i = 0; i < weeks.length; i++)
		{
			if (weeks[i] == 1)
			{
				selectWeek = selectWeek + "  " + weeksStrings[i];
			}
		}
		if (selectWeek.equals(""))
		{
			selectWeek = getString(R.string.run_one_time);
		}
		return selectWeek;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 2 replaces mWeeks; a cancelled week screen leaves the
		// days as they were.
		if (resultCode == RESULT_OK)
		{

			switch (requestCode)
			{

				case 2:
					mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
					mPeriodWeeksText.setText(getweeks(mWeeks));
					break;
			}
		}
	}

	private void saveTimeTask()
	{
		// The four lists are filled from the device's cached lists, so the send carries every kind
		// of task, not only the periodic one being edited.
		ArrayList<SpminiPeriodicTaskInfo> sp2PeroidTaskInfos = new ArrayList<SpminiPeriodicTaskInfo>();
		ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
		ArrayList<SpminiCycleTimer> sp2CycleInfos = new ArrayList<SpminiCycleTimer>();
		ArrayList<AntiTheftTimeInfo> sp2RandomInfos = new ArrayList<AntiTheftTimeInfo>();

		SpminiPeriodicTaskInfo blsp2TimerTaskInfo;
		try
		{
			// If deepCopy throws, only the stack trace is printed and the empty list created above
			// is kept.
			sp2PeroidTaskInfos = CommonUtil.deepCopy(mControldDevice.getSpminiInfo().periodicTaskList);
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		catch (ClassNotFoundException e1)
		{
			e1.printStackTrace();
		}
		sp2TimerInfos.addAll(mControldDevice.getSpminiInfo().timerTaskList);
		sp2CycleInfos.addAll(mControldDevice.getSpMiniCycleTaskList());
		sp2RandomInfos.addAll(mControldDevice.getSpMiniAntiTheftTimeList());

		if (mAddNewTask)
		{
			ArrayList<SpminiPeriodicTaskInfo> periodTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
			for (SpminiPeriodicTaskInfo spTimerInfo : sp2PeroidTaskInfos)
			{
				// Only tasks whose on and off halves both lie within 0 to 23 hours and 0 to 59
				// minutes and seconds count, so with eight such tasks a ninth is refused before
				// anything is sent.
				if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60 && spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60 && spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60 && spTimerInfo.offSec >= 0 && spTimerInfo.offSec < 60)
				{
					periodTaskList.add(spTimerInfo);
				}
			}

			if (periodTaskList.size() >= 8)
			{
				CommonUtil.toastShow(SpMiniV2PeroidTimeEditActivity.this, R.string.error_max_8_period_list);
				return;
			}

			blsp2TimerTaskInfo = new SpminiPeriodicTaskInfo();
		}
		else
		{
			// In edit mode the task object at mEditPostion in the working list is updated
			// directly.
			blsp2TimerTaskInfo = sp2PeroidTaskInfos.get(mEditPostion);
		}
		// Both done counters are reset to 0 for new and edited tasks alike.
		blsp2TimerTaskInfo.onTimeDone = 0;
		blsp2TimerTaskInfo.offTimeDone = 0;
		// 30 and 62 lie outside the ranges checked in initView and in the limit count, so a half
		// that is disabled or fails to parse is stored in a form that initView shows as err_time.
		int onHour = 30;
		int onMin = 62;
		int onSec = 62;
		// A half is parsed only when its flag is set and its text has no '-'; parse errors are
		// swallowed, so the placeholders or any values already parsed stay.
		if (mPeriodOnTimeEnable && !mPeriodOnTimeView.getText().toString().contains("-"))
		{
			String[] onTimeArray;
			try
			{
				onTimeArray = splitHour(mPeriodOnTimeView.getText().toString());

				onHour = Integer.parseInt(onTimeArray[0]);
				onMin = Integer.parseInt(onTimeArray[1]);
				onSec = Integer.parseInt(onTimeArray[2]);

				// The phone time becomes a millisecond value, is shifted by
				// GreeApplaction.mTimeDiff and is split back into hour, minute and second; this
				// undoes the subtraction in initView.
				long time = CommonUtil.changeDataToMill(onHour, onMin, onSec);
				time = time + GreeApplaction.mTimeDiff;// 将手机时间转化为设备时间
				onHour = CommonUtil.getHourByMill(time);
				onMin = CommonUtil.getMinByMill(time);
				onSec = CommonUtil.getSecondByMill(time);
			}
			catch (Exception e)
			{
			}
		}

		blsp2TimerTaskInfo.onHour = onHour;
		blsp2TimerTaskInfo.onMin = onMin;
		blsp2TimerTaskInfo.onSec = onSec;

		int offHour = 30;
		int offMin = 62;
		int offSec = 62;
		if (mPeriodOffTimeEnable && !mPeriodOffTimeView.getText().toString().contains("-"))
		{
			String[] offTimeArray;
			try
			{
				offTimeArray = splitHour(mPeriodOffTimeView.getText().toString());

				offHour = Integer.parseInt(offTimeArray[0]);
				offMin = Integer.parseInt(offTimeArray[1]);
				offSec = Integer.parseInt(offTimeArray[2]);

				long time = CommonUtil.changeDataToMill(offHour, offMin, offSec);
				time = time + GreeApplaction.mTimeDiff;// 将手机时间转化为设备时间
				offHour = CommonUtil.getHourByMill(time);
				offMin = CommonUtil.getMinByMill(time);
				offSec = CommonUtil.getSecondByMill(time);
			}
			catch (Exception e)
			{
			}
		}

		blsp2TimerTaskInfo.offHour = offHour;
		blsp2TimerTaskInfo.offMin = offMin;
		blsp2TimerTaskInfo.offSec = offSec;
		// mWeeks is converted to the device's week form on every save, even when the days were not
		// changed.
		blsp2TimerTaskInfo.weeks = ConvertWeekUtil.getNewWeeksFromPhoneToDevice(mWeeks);

		if (mAddNewTask)
		{
			// A new task is enabled and appended to the working list; the overlap check compares
			// it with the device's cached list, and a conflict returns with a toast, so nothing is
			// sent.
			blsp2TimerTaskInfo.enable = 1;
			sp2PeroidTaskInfos.add(blsp2TimerTaskInfo);
			if (CheckSameTimeUtil.checkExistSameTime(blsp2TimerTaskInfo, mControldDevice.getSpminiInfo().periodicTaskList, mControldDevice, currentWeekDay))
			{
				CommonUtil.toastShow(SpMiniV2PeroidTimeEditActivity.this, R.string.error_repeat_timer);
				return;
			}
		}
		else
		{
			// An edited task keeps its enable value and stays at its index.
			blsp2TimerTaskInfo.enable = sp2PeroidTaskInfos.get(mEditPostion).enable;
			sp2PeroidTaskInfos.set(mEditPostion, blsp2TimerTaskInfo);

			// 与除正在编辑的任务外的其他周期任务比较是否时间重复
			ArrayList<SpminiPeriodicTaskInfo> peroidTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
			// A copy of the cached list without the edited position is compared, so the task is
			// not checked against its own previous values.
			peroidTaskList.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
			peroidTaskList.remove(mEditPostion);
			if (CheckSameTimeUtil.checkExistSameTime(blsp2TimerTaskInfo, peroidTaskList, mControldDevice, currentWeekDay))
			{
				CommonUtil.toastShow(SpMiniV2PeroidTimeEditActivity.this, R.string.error_repeat_timer);
				return;
			}
		}

		// Reached only when the limit and overlap checks pass.
		saveTimerTask(sp2PeroidTaskInfos, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos);
	}

	private String[] splitYear(String time)
	{
		return time.split("-");
	}

	private String[] splitHour(String time)
	{
		return time.split(":");
	}

	/**
	 * Sends all four lists through EditSp2TimerUtil.editSpMiniTimerTask; the callback shows a
	 * progress dialog in onPreExecute and dismisses it in onPostExecute before it looks at the
	 * result.
	 */
	private void saveTimerTask(final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks, final ArrayList<BLSP2TimerTaskInfo> spTimerInfos, final ArrayList<SpminiCycleTimer> sp2CycleInfos, final ArrayList<AntiTheftTimeInfo> sp2RandomInfos)
	{
		EditSp2TimerUtil editSp2TimerUtil = new EditSp2TimerUtil();
		editSp2TimerUtil.editSpMiniTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, sp2CycleInfos, sp2RandomInfos, new AsyncTaskCallBack()
		{
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute()
			{
				myProgressDialog = MyProgressDialog.createDialog(SpMiniV2PeroidTimeEditActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData)
			{
				myProgressDialog.dismiss();
				if (resultData != null)
				{
					if (resultData.resultCode == 0)
					{
						// On result code 0 each cached list is cleared and refilled from the lists
						// that were sent, so the cache matches what was accepted; back() then
						// leaves the screen.
						mControldDevice.getSpminiInfo().timerTaskList.clear();
						mControldDevice.getSpminiInfo().periodicTaskList.clear();
						mControldDevice.getSpMiniCycleTaskList().clear();
						mControldDevice.getSpMiniAntiTheftTimeList().clear();

						mControldDevice.getSpminiInfo().timerTaskList.addAll(spTimerInfos);
						mControldDevice.getSpminiInfo().periodicTaskList.addAll(sp2PeriodicTasks);
						mControldDevice.getSpMiniCycleTaskList().addAll(sp2CycleInfos);
						mControldDevice.getSpMiniAntiTheftTimeList().addAll(sp2RandomInfos);

						back();
					}
					else
					{
						// A nonzero code is turned into a message by ErrCodeParseUtil and a null
						// result shows the network error; in both cases the cache is unchanged and
						// the screen stays open.
						CommonUtil.toastShow(SpMiniV2PeroidTimeEditActivity.this, ErrCodeParseUtil.parser(SpMiniV2PeroidTimeEditActivity.this, resultData.resultCode));
					}
				}
				else
				{
					CommonUtil.toastShow(SpMiniV2PeroidTimeEditActivity.this, R.string.err_network);
				}
			}
		});
	}
}
