/*
 * Edits one existing periodic on/off task of the shared controlled device, or adds a new one, and
 * sends the device's full task set back to it. onCreate reads the intent extras, binds the views,
 * attaches the listeners and then fills the views, in that order, because the listeners and the
 * fill step both use the bound view fields. Times live as text in the views: they are shifted by
 * GreeApplaction.mTimeDiff for display and shifted back on save. The day selection comes back from
 * A1SelectWeeksActivity. saveTimeTask builds copies of all four task lists, writes the edited
 * periodic entry into them, checks the count limit and duplicates, and saveTimerTask sends them;
 * only a successful reply replaces the device's cached lists and closes the screen.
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
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class SpMiniV2PeroidTimeEditActivity extends TitleActivity {

    /**
     * True when a new task is being created. It comes from the intent and defaults to true, so an
     * intent without the extra opens the add flow.
     */
    private boolean mAddNewTask;
    /**
     * Task type: 1 for periodic and 2 for timer, as set by the type dialog. initView loads stored
     * values only for type 1.
     */
    private int mEditTaskType;
    private LinearLayout mPeriodTaskLayout;
    private RelativeLayout mPeriodOnTimeLayout;
    private RelativeLayout mPeriodOffTimeLayout;
    private LinearLayout mTimerTaskLayout;
    private RelativeLayout mSelectWeekLayout;
    private RelativeLayout mSelectTimerOnlayout;
    private RelativeLayout mSelectTimerOfflayout;
    private TextView mTimerOnTimeYearView;
    private TextView mTimerOffTimeYearView;
    private TextView mTimerOnTimeView;
    private TextView mTimerOffTimeView;
    /**
     * Index into the device's periodicTaskList of the entry being edited. It is used by both
     * initView and saveTimeTask when mAddNewTask is false.
     */
    private int mEditPostion;
    private ManageDevice mControldDevice;
    /**
     * When a period enable flag is false, saveTimeTask stores the out-of-range sentinel instead of
     * the shown time. initView clears it when the stored time is invalid.
     */
    private boolean mPeriodOnTimeEnable = true;
    private boolean mPeriodOffTimeEnable = true;
    private boolean mTimerOnTimeEnable = true;

    private boolean mTimerOffTimeEnable = true;
    private Button mTimeOnTimeEnableButton;
    private Button mTimeOffTimeEnableButton;
    private Button mPeriodOnTimeEnableButton;
    private Button mPeriodOffTimeEnableButton;

    private RelativeLayout mSeletTimeTypeLayout;
    private TextView mTimerTypeView;
    private TextView mPeriodOnTimeView;
    private TextView mPeriodOffTimeView;
    private TextView mPeriodWeeksText;
    /**
     * Seven day flags in the phone's order, where 1 means selected. All zeros is shown as a
     * one-time run by getweeks.
     */
    private int[] mWeeks = new int[7];

    /**
     * Captured once at creation and passed to every duplicate check in saveTimeTask, so a save
     * after midnight still uses the creation day.
     */
    private int currentWeekDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_timer_edit_layout);
        // Defaults: type 1 (periodic), add mode and position 0.
        mEditTaskType = getIntent().getIntExtra(
                "INTENT_EDIT_TYPE", 1);
        mAddNewTask = getIntent().getBooleanExtra(
                "INTENT_ADD_TIME_NEW", true);
        mEditPostion = getIntent().getIntExtra(
                "INTENT_POSITION", 0);
        // Every read and write of task lists in this screen goes through this shared device
        // object, including the cache replacement after a successful save.
        mControldDevice = (ManageDevice) GreeApplaction.mControlDevice;
        currentWeekDay = CommonUnit.getWeekByDate();
        // findView must run first, because setListener and initView dereference the view fields it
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

    @SuppressWarnings("deprecation")
    private void initView() {
        // The type selector is hidden and nothing here shows it again, so its dialog in
        // setListener cannot be opened from this screen.
        mSeletTimeTypeLayout.setVisibility(View.GONE);
        setBackVisible(View.VISIBLE, R.color.white, R.string.cancel);
        this.setTitleBackgroundColor(this.getResources().getColor(
                R.color.sp_mini_title_bg));
        setRightButtonTextColor(Color.WHITE);
        this.setBodyBackGround(R.color.sp_mini_bg);
        // With the period enable buttons hidden, the period flags can only change through the
        // invalid-time branches below, never through a user tap.
        mPeriodOnTimeEnableButton.setVisibility(View.GONE);
        mPeriodOffTimeEnableButton.setVisibility(View.GONE);
        // Add mode fills default times. Edit mode loads stored values only for periodic tasks; any
        // other type leaves the views as inflated.
        if (mAddNewTask) {
            setTitle(R.string.add_period, R.color.white);
            initAddView();
        } else {
            if (mEditTaskType == 1) {
                setTitle(R.string.period_setting, R.color.white);
                mTimerTaskLayout.setVisibility(View.GONE);
                mPeriodTaskLayout.setVisibility(View.VISIBLE);
                mTimerTypeView.setText(R.string.period_task);
                // Any failure here, for example an index past the end of the list or missing
                // spmini info, falls back to the add-mode defaults while keeping the edit title.
                try {
                    SpminiPeriodicTaskInfo spTimerInfo = mControldDevice
                            .getSpminiInfo().periodicTaskList.get(mEditPostion);
                    if (spTimerInfo != null) {
                        // Converts the device's day encoding to the phone order that getweeks and
                        // the week picker use.
                        mWeeks = CommonUnit
                                .getNewWeeksFromDeviceToPhone(spTimerInfo.weeks);
                        // Each field must be in range: hours 0–23, minutes and seconds 0–59. A
                        // stored sentinel such as 30:62:62, which saveTimeTask writes for a
                        // disabled time, fails this test and is shown as err_time with the flag
                        // off.
                        if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
                                && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
                                && spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60) {
                            mPeriodOnTimeEnable = true;
                            mPeriodOnTimeEnableButton
                                    .setBackgroundResource(R.drawable.switch_on);
                            // The device time is converted to milliseconds and mTimeDiff is
                            // subtracted to get the displayed time. saveTimeTask adds mTimeDiff
                            // back, so an unchanged value round-trips to the same device time.
                            long onTime = CommonUnit.changeDataToMill(
                                    spTimerInfo.onHour, spTimerInfo.onMin,
                                    spTimerInfo.onSec)
                                    - GreeApplaction.mTimeDiff;
                            mPeriodOnTimeView.setText(CommonUnit.toTime(CommonUnit
                                            .getHourByMill(onTime), CommonUnit.getMinByMill(onTime),
                                    CommonUnit.getSecondByMill(onTime)));
                        } else {
                            mPeriodOnTimeView.setText(R.string.err_time);
                            mPeriodOnTimeEnableButton
                                    .setBackgroundResource(R.drawable.switch_off);
                            mPeriodOnTimeEnable = false;
                        }

                        // Same range test and shift as the on time, applied to the off fields,
                        // with the failure branch disabling the off flag.
                        if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
                                && spTimerInfo.offMin >= 0
                                && spTimerInfo.offMin < 60
                                && spTimerInfo.offSec >= 0
                                && spTimerInfo.offSec < 60) {
                            mPeriodOffTimeEnable = true;
                            mPeriodOffTimeEnableButton
                                    .setBackgroundResource(R.drawable.switch_on);
                            long offTime = CommonUnit.changeDataToMill(
                                    spTimerInfo.offHour, spTimerInfo.offMin,
                                    spTimerInfo.offSec)
                                    - GreeApplaction.mTimeDiff;
                            mPeriodOffTimeView
                                    .setText(CommonUnit.toTime(CommonUnit
                                            .getHourByMill(offTime), CommonUnit
                                            .getMinByMill(offTime), CommonUnit
                                            .getSecondByMill(offTime)));
                        } else {
                            mPeriodOffTimeEnable = false;
                            mPeriodOffTimeView.setText(R.string.err_time);
                            mPeriodOffTimeEnableButton
                                    .setBackgroundResource(R.drawable.switch_off);
                        }

                        // Shows the selected day names, or the one-time label when no day flag is
                        // 1.
                        mPeriodWeeksText.setText(getweeks(mWeeks));
                    }
                } catch (Exception e) {
                    initAddView();
                }
            }
        }
    }

    private void initAddView() {
        // Device type 10001 gets a right-arrow drawable on the type text; other types keep the
        // layout's drawables.
        if (mControldDevice.getDeviceType() == 10001) {
            mTimerTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_small_right, 0);
        }

        // The default on time is now plus 2 minutes. When the sum reaches 60, 60 minutes are
        // dropped and the hour advances, with hour 24 wrapping to 0. For example, 23:58:10
        // gives 00:00:10.
        int curentHours = CommonUnit.getPhoneHour();
        int curentMin = CommonUnit.getPhoneMin() + 2;
        int curentSec = CommonUnit.getPhoneSeconds();
        if (curentMin >= 60) {
            curentMin -= 60;
            curentHours += 1;
        }
        if (curentHours > 23) {
            curentHours = 0;
        }

        // The default off time is the on time plus 5 minutes, and on overflow the minute drops 60.
        // For example, on time 10:56:00 gives off time 11:01:00.
        int OffHours=curentHours;
        int OffMin=curentMin+5;
        int OffSec=curentSec;
        if (OffMin >= 60) {
            OffMin -= 60;
            OffHours += 1;
        }
        if (OffHours > 23) {
            OffHours = 0;
        }

        // The same default on and off times fill both the period views and the timer views, so
        // switching the task type shows matching values.
        mPeriodOnTimeView.setText(formatTime(curentHours, curentMin,curentSec));
        mPeriodOffTimeView.setText(formatTime(OffHours, OffMin,OffSec));
        mTimerOnTimeView.setText(formatTime(curentHours, curentMin,curentSec));
        mTimerOffTimeView.setText(formatTime(OffHours, OffMin,OffSec));

        // formatYear adds one to both month and day, so DATE - 1 cancels the day offset. Calendar
        // MONTH 2 and DATE 5 become formatYear(year, 2, 4), which gives "year-03-05".
        Calendar calendar = Calendar.getInstance();
        mTimerOnTimeYearView.setText(formatYear(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1));
        mTimerOffTimeYearView.setText(formatYear(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1));
    }

    private void setListener() {

        // The save button starts saveTimeTask, which does all validation and sending.
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                saveTimeTask();
            }
        });
        mSeletTimeTypeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                String[] timeTypes = getResources().getStringArray(
                        R.array.timer_type_array);
                // The type dialog opens only while adding, and never for device type 10024. When
                // editing, the type stays as the intent gave it.
                if (mAddNewTask
                        && mControldDevice.getDeviceType() != 10024) {
                    BLListAlert.showAlert(SpMiniV2PeroidTimeEditActivity.this,
                            getString(R.string.task), timeTypes, null,
                            new BLListAlert.OnAlertSelectId() {
                                @Override
                                public void onClick(int whichButton) {
                                    // Choice 0 switches to a timer task (type 2) and choice 1 to a
                                    // periodic task (type 1), swapping which layout is visible.
                                    // saveTimeTask builds a periodic entry whichever type is
                                    // chosen.
                                    switch (whichButton) {
                                        case 0:
                                            mEditTaskType = 2;
                                            mPeriodTaskLayout
                                                    .setVisibility(View.GONE);
                                            mTimerTaskLayout
                                                    .setVisibility(View.VISIBLE);
                                            mTimerTypeView
                                                    .setText(R.string.time_task);
                                            break;
                                        case 1:
                                            mEditTaskType = 1;
                                            mPeriodTaskLayout
                                                    .setVisibility(View.VISIBLE);
                                            mTimerTaskLayout
                                                    .setVisibility(View.GONE);
                                            mTimerTypeView
                                                    .setText(R.string.period_task);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }, null);
                }
            }
        });

        // Each enable toggle flips its flag and redraws its switch together, so the drawable
        // always matches the flag that saveTimeTask reads.
        mTimeOnTimeEnableButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mTimerOnTimeEnable) {
                    mTimerOnTimeEnable = false;
                    mTimeOnTimeEnableButton
                            .setBackgroundResource(R.drawable.switch_off);
                } else {
                    mTimerOnTimeEnable = true;
                    mTimeOnTimeEnableButton
                            .setBackgroundResource(R.drawable.switch_on);
                }
            }
        });
        mTimeOffTimeEnableButton
                .setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        if (mTimerOffTimeEnable) {
                            mTimerOffTimeEnable = false;
                            mTimeOffTimeEnableButton
                                    .setBackgroundResource(R.drawable.switch_off);
                        } else {
                            mTimerOffTimeEnable = true;
                            mTimeOffTimeEnableButton
                                    .setBackgroundResource(R.drawable.switch_on);
                        }
                    }
                });
        mPeriodOnTimeEnableButton
                .setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        if (mPeriodOnTimeEnable) {
                            mPeriodOnTimeEnable = false;
                            mPeriodOnTimeEnableButton
                                    .setBackgroundResource(R.drawable.switch_off);
                        } else {
                            mPeriodOnTimeEnable = true;
                            mPeriodOnTimeEnableButton
                                    .setBackgroundResource(R.drawable.switch_on);
                        }
                    }
                });
        mPeriodOffTimeEnableButton
                .setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View v) {
                        if (mPeriodOffTimeEnable) {
                            mPeriodOffTimeEnable = false;
                            mPeriodOffTimeEnableButton
                                    .setBackgroundResource(R.drawable.switch_off);
                        } else {
                            mPeriodOffTimeEnable = true;
                            mPeriodOffTimeEnableButton
                                    .setBackgroundResource(R.drawable.switch_on);
                        }
                    }
                });
        // Seeds the picker from the shown "HH:MM:SS" text; for example "08:05:30" gives 8, 5, 30.
        // If the text is err_time or otherwise cannot be split and parsed into three parts, the
        // phone's current time is used instead.
        mPeriodOnTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                int hour;
                int min;
                int sec;
                try {
                    String[] time = mPeriodOnTimeView.getText().toString()
                            .split(":");
                    hour = Integer.parseInt(time[0]);
                    min = Integer.parseInt(time[1]);
                    sec = Integer.parseInt(time[2]);
                } catch (Exception e) {
                    hour = CommonUnit.getPhoneHour();
                    min = CommonUnit.getPhoneMin();
                    sec = CommonUnit.getPhoneSeconds();
                }
                // The picked values are written back with seconds, in the same format that
                // saveTimeTask's splitHour parsing expects.
                BLTimerAlert.showSecondAlert(SpMiniV2PeroidTimeEditActivity.this, hour,
                        min, sec, new BLTimerAlert.OnSecondAlertClick() {
                            @Override
                            public void onClick(int hour, int min, int sec) {
                                mPeriodOnTimeView.setText(formatTime(hour, min, sec));
                            }
                        });
            }
        });
        // Same seeding and fallback as the on-time picker, applied to the off-time text.
        mPeriodOffTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                int hour;
                int min;
                int sec;
                try {
                    String[] time = mPeriodOffTimeView.getText().toString()
                            .split(":");
                    hour = Integer.parseInt(time[0]);
                    min = Integer.parseInt(time[1]);
                    sec = Integer.parseInt(time[2]);
                } catch (Exception e) {
                    hour = CommonUnit.getPhoneHour();
                    min = CommonUnit.getPhoneMin();
                    sec = CommonUnit.getPhoneSeconds();
                }
                BLTimerAlert.showSecondAlert(SpMiniV2PeroidTimeEditActivity.this, hour,
                        min, sec, new BLTimerAlert.OnSecondAlertClick() {
                            @Override
                            public void onClick(int hour, int min, int sec) {
                                mPeriodOffTimeView.setText(formatTime(
                                        hour, min,sec));
                            }
                        });
            }
        });
        // The date text "year-MM-dd" is split and turned into a zero-based month and day for the
        // picker, undoing formatYear's +1. Unlike the period pickers, there is no fallback if
        // parsing fails.
        mSelectTimerOnlayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                String[] years = splitYear(mTimerOnTimeYearView.getText().toString());
                String[] times = mTimerOnTimeView.getText().toString()
                        .split(":");
                BLTimerAlert.showYearAlert(SpMiniV2PeroidTimeEditActivity.this,
                        Integer.parseInt(years[0]),
                        Integer.parseInt(years[1]) - 1,
                        Integer.parseInt(years[2]) - 1,
                        Integer.parseInt(times[0]), Integer.parseInt(times[1]),
                        new BLTimerAlert.OnYearAlertClick() {
                            @Override
                            public void onClick(int year, int month, int data,
                                                int hour, int min) {
                                mTimerOnTimeYearView.setText(formatYear(year,
                                        month, data));
                                // The timer time text is written as "HH:MM" without seconds,
                                // unlike the period times.
                                mTimerOnTimeView.setText(formatTime(hour, min));
                            }
                        });
            }
        });
        mSelectTimerOfflayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                String[] years = splitYear(mTimerOffTimeYearView.getText()
                        .toString());
                String[] times = mTimerOffTimeView.getText().toString()
                        .split(":");
                BLTimerAlert.showYearAlert(SpMiniV2PeroidTimeEditActivity.this,
                        Integer.parseInt(years[0]),
                        Integer.parseInt(years[1]) - 1,
                        Integer.parseInt(years[2]) - 1,
                        Integer.parseInt(times[0]), Integer.parseInt(times[1]),
                        new BLTimerAlert.OnYearAlertClick() {
                            @Override
                            public void onClick(int year, int month, int data,
                                                int hour, int min) {
                                mTimerOffTimeYearView.setText(formatYear(year,
                                        month, data));
                                mTimerOffTimeView.setText(formatTime(hour, min));
                            }
                        });
            }
        });
        // Opens the week picker with the current flags under request code 2; onActivityResult
        // accepts only that code.
        mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ADD_TIMER", mWeeks);
                intent.setClass(SpMiniV2PeroidTimeEditActivity.this,
                        A1SelectWeeksActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Takes a zero-based month and a zero-based day index, adds one to each and pads them to two
     * digits; for example (year, 0, 0) gives "year-01-01".
     */
    private String formatYear(int year, int month, int data) {
        return String.format("%d-%02d-%02d", year, month + 1, data + 1);
    }

    /**
     * Two-field form used by the timer task views.
     */
    private String formatTime(int hour, int min) {
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Three-field form used by the period views and initAddView.
     */
    private String formatTime(int hour, int min,int sec) {
        return String.format("%02d:%02d:%02d", hour, min,sec);
    }

    /**
     * Appends, each with two leading spaces, the week_array name at every index whose flag is 1.
     * Flags {1,0,1,0,0,0,0} give entries 0 and 2. If no flag is 1, the one-time label is returned
     * instead.
     */
    private String getweeks(int[] weeks) {
        String selectWeek = "";
        String[] weeksStrings = getResources()
                .getStringArray(R.array.week_array);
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
        // Only an OK result from the week picker replaces mWeeks. A cancel keeps the previous
        // selection and label.
        if (resultCode == RESULT_OK && requestCode == 2) {
            mWeeks = data
                    .getIntArrayExtra("INTENT_ADD_TIMER");
            mPeriodWeeksText.setText(getweeks(mWeeks));
        }
    }

    /**
     * Builds the complete new task set. The device's cached lists stay untouched until the device
     * reports success in saveTimerTask.
     */
    private void saveTimeTask() {
        ArrayList<SpminiPeriodicTaskInfo> Sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
        ArrayList<BLSP2TimerTaskInfo> Sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        ArrayList<SpminiCycleTimer> Sp2CycleInfos = new ArrayList<SpminiCycleTimer>();
        ArrayList<AntiTheftTimeInfo> Sp2RandomInfos = new ArrayList<AntiTheftTimeInfo>();
        // The periodic list is deep-copied so that changes to the edited entry do not reach the
        // cached list before the send succeeds. If copying throws, the list stays empty.
        try {
            Sp2PeriodicTasks = CommonUnit.deepCopy(mControldDevice
                    .getSpminiInfo().periodicTaskList);
        } catch (IOException e1) {

            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {

            e1.printStackTrace();
        }
        // The other three lists are copied by ArrayList.addAll, which shares element references
        // with the cached lists; they are sent unchanged.
        Sp2TimerInfos.addAll(mControldDevice.getSpminiInfo().timerTaskList);
        Sp2CycleInfos.addAll(mControldDevice.getSpMiniCycleTaskList());
        Sp2RandomInfos.addAll(mControldDevice.getSpMiniAntiTheftTimeList());
        SpminiPeriodicTaskInfo blsp2TimerTaskInfo;
        // Only periodic entries whose on and off fields are all in range count toward the limit.
        // Entries stored with the sentinel are left out, so with 8 valid entries a new task is
        // refused before anything is sent.
        if (mAddNewTask) {
            ArrayList<SpminiPeriodicTaskInfo> periodTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
            for (SpminiPeriodicTaskInfo spTimerInfo : Sp2PeriodicTasks) {
                if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24
                        && spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60
                        && spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60
                        && spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24
                        && spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60
                        && spTimerInfo.offSec >= 0 && spTimerInfo.offSec < 60) {
                    periodTaskList.add(spTimerInfo);
                }
            }
            if (periodTaskList.size() >= 8) {
                CommonUnit.toastShow(SpMiniV2PeroidTimeEditActivity.this,
                        R.string.error_max_8_period_list);
                return;
            }
            blsp2TimerTaskInfo = new SpminiPeriodicTaskInfo();
        } else {
            // In edit mode the entry at mEditPostion inside the deep copy is changed in place.
            blsp2TimerTaskInfo = Sp2PeriodicTasks.get(mEditPostion);
        }
        // Both done flags are reset to 0 on every save, for new and edited tasks alike.
        blsp2TimerTaskInfo.onTimeDone = 0;
        blsp2TimerTaskInfo.offTimeDone = 0;

        // Out-of-range values mark the time as not set
        int onHour = 30;
        int onMin = 62;
        int onSec = 62;
        // Parsing happens only when the time is enabled and the text has no "-". Otherwise, or if
        // parsing throws, the sentinel values are stored.
        if (mPeriodOnTimeEnable) {
            if (!mPeriodOnTimeView.getText().toString().contains("-")) {
                try {
                    String[] onTimeArray = splitHour(mPeriodOnTimeView.getText()
                            .toString());
                    onHour = Integer.parseInt(onTimeArray[0]);
                    onMin = Integer.parseInt(onTimeArray[1]);
                    onSec = Integer.parseInt((onTimeArray[2]));
                    // Adds mTimeDiff to turn the shown phone time back into device time; this is
                    // the inverse of the subtraction in initView.
                    long time = CommonUnit.changeDataToMill(onHour, onMin,onSec)
                            + GreeApplaction.mTimeDiff;
                    onHour = CommonUnit.getHourByMill(time);
                    onMin = CommonUnit.getMinByMill(time);
                    onSec = CommonUnit.getSecondByMill(time);
                } catch (Exception e) {
                }
            }
        }
        blsp2TimerTaskInfo.onHour = onHour;
        blsp2TimerTaskInfo.onMin = onMin;
        blsp2TimerTaskInfo.onSec = onSec;

        int offHour = 30;
        int offMin = 62;
        int offSec = 62;
        // Same sentinel, parse and shift rules as the on time, applied to the off time.
        if (mPeriodOffTimeEnable) {
            if (!mPeriodOffTimeView.getText().toString().contains("-")) {
                try {
                    String[] offTimeArray = splitHour(mPeriodOffTimeView.getText()
                            .toString());
                    offHour = Integer.parseInt(offTimeArray[0]);
                    offMin = Integer.parseInt(offTimeArray[1]);
                    offSec = Integer.parseInt((offTimeArray[2]));
                    long time = CommonUnit.changeDataToMill(offHour, offMin,offSec)
                            + GreeApplaction.mTimeDiff;
                    offHour = CommonUnit.getHourByMill(time);
                    offMin = CommonUnit.getMinByMill(time);
                    offSec = CommonUnit.getSecondByMill(time);
                } catch (Exception e) {
                }
            }
        }
        blsp2TimerTaskInfo.offHour = offHour;
        blsp2TimerTaskInfo.offMin = offMin;
        blsp2TimerTaskInfo.offSec = offSec;
        // Converts the phone-order day flags back into the device's encoding.
        blsp2TimerTaskInfo.weeks = CommonUnit
                .getNewWeeksFromPhoneToDevice(mWeeks);
        // A new task is enabled and appended, then checked against the unmodified cached list. A
        // match shows a toast and returns without sending.
        if (mAddNewTask) {
            blsp2TimerTaskInfo.enable = 1;
            Sp2PeriodicTasks.add(blsp2TimerTaskInfo);
            if (CheckSameTimeUnit.checkExistSameTime(blsp2TimerTaskInfo,
                    mControldDevice.getSpminiInfo().periodicTaskList,
                    mControldDevice, currentWeekDay)) {
                CommonUnit.toastShow(SpMiniV2PeroidTimeEditActivity.this,
                        R.string.error_repeat_timer);
                return;
            }
        } else {
            // The entry keeps its existing enable value, since it reads the entry it is replacing.
            // The duplicate check uses the cached list minus the edited position, so the task is
            // not compared with its own old version.
            blsp2TimerTaskInfo.enable = Sp2PeriodicTasks.get(mEditPostion).enable;
            Sp2PeriodicTasks.set(mEditPostion, blsp2TimerTaskInfo);
            ArrayList<SpminiPeriodicTaskInfo> peroidTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
            peroidTaskList.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
            peroidTaskList.remove(mEditPostion);
            if (CheckSameTimeUnit.checkExistSameTime(blsp2TimerTaskInfo, peroidTaskList, mControldDevice,
                    currentWeekDay)) {
                CommonUnit.toastShow(SpMiniV2PeroidTimeEditActivity.this,
                        R.string.error_repeat_timer);
                return;
            }
        }
        // Sends all four lists, the three unchanged ones and the updated periodic list.
        saveTimerTask(Sp2PeriodicTasks, Sp2TimerInfos, Sp2CycleInfos,
                Sp2RandomInfos);
    }

    /**
     * Splits "year-MM-dd" into three strings. Callers parse them and subtract one from the month
     * and day.
     */
    private String[] splitYear(String year) {
        return year.split("-");
    }

    /**
     * Splits a "HH:MM:SS" or "HH:MM" text on colons.
     */
    private String[] splitHour(String hour) {
        return hour.split(":");
    }

    /**
     * Sends the four lists through EditSp2TimerUnit. The callback updates the cache from these
     * same list objects, so they must not be changed while the send is in progress.
     */
    private void saveTimerTask(
            final ArrayList<SpminiPeriodicTaskInfo> Sp2PeriodicTasks,
            final ArrayList<BLSP2TimerTaskInfo> Sp2TimerTaskInfos,
            final ArrayList<SpminiCycleTimer> Sp2CycleInfos,
            final ArrayList<AntiTheftTimeInfo> Sp2RandomInfos) {
        final EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
        editSp2TimerUnit.editSpMiniTimerTask(mControldDevice, Sp2PeriodicTasks,
                Sp2TimerTaskInfos, Sp2CycleInfos, Sp2RandomInfos,
                new AsyncTaskCallBack() {
                    // Created in onPreExecute and dismissed in onPostExecute, so the callback
                    // relies on onPreExecute running first.
                    private MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog
                                .createDialog(SpMiniV2PeroidTimeEditActivity.this);
                        myProgressDialog.setMessage(R.string.setting);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        myProgressDialog.dismiss();
                        // Result code 0 counts as success. Each cached list is cleared and
                        // refilled from the sent lists, so the local state matches what the device
                        // accepted, and then the screen closes.
                        if (resultData != null
                                && resultData.resultCode == 0) {
                            mControldDevice.getSpminiInfo().timerTaskList
                                    .clear();
                            mControldDevice.getSpminiInfo().periodicTaskList
                                    .clear();
                            mControldDevice.getSpMiniCycleTaskList().clear();
                            mControldDevice.getSpMiniAntiTheftTimeList()
                                    .clear();
                            mControldDevice.getSpminiInfo().timerTaskList
                                    .addAll(Sp2TimerTaskInfos);
                            mControldDevice.getSpminiInfo().periodicTaskList
                                    .addAll(Sp2PeriodicTasks);
                            mControldDevice.getSpMiniCycleTaskList().addAll(
                                    Sp2CycleInfos);
                            mControldDevice.getSpMiniAntiTheftTimeList()
                                    .addAll(Sp2RandomInfos);
                            back();
                        } else if (resultData != null) {
                            CommonUnit.toastShow(
                                    SpMiniV2PeroidTimeEditActivity.this,
                                    ErrCodeParseUnit.parser(
                                            SpMiniV2PeroidTimeEditActivity.this,
                                            resultData.resultCode));
                        } else {
                            CommonUnit.toastShow(
                                    SpMiniV2PeroidTimeEditActivity.this,
                                    R.string.err_network);
                        }
                    }
                });
    }
}
