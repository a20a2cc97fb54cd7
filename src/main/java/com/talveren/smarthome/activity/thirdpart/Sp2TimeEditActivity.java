/*
 * Adds or edits one task on the controlled device: either a weekly repeating on/off task or a
 * one-shot dated timer task, chosen by intent extras read in onCreate. Times are kept on the
 * device in device time and shown here in phone time. Loading subtracts GreeApplaction.mTimeDiff
 * and saving adds it back. The text views double as working state, because saveTimeTask parses the
 * HH:mm and yyyy-MM-dd strings they hold, while the enable flags and mWeeks hold the rest. Saving
 * builds new copies of both task lists and sends them through EditSp2TimerUtil. Only on a zero
 * result code does it replace the device's lists and close the screen.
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
import com.talveren.smarthome.util.thirdpart.ConvertWeekUtil;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;

public class Sp2TimeEditActivity extends TitleActivity {

    /**
     * Values of mEditTaskType, also read from the INTENT_EDIT_TYPE extra. When editing, any other
     * value loads neither kind of task, and saveTimeTask treats it as a periodic task.
     */
    public static final int TASK_PERIOD = 1;
    public static final int TASK_TIMER = 2;

    /**
     * Which kind of task is shown and saved; the type selector can switch it only while adding.
     */
    private int mEditTaskType;
    /**
     * True when the task is appended to its list, false when it replaces the entry at
     * mEditPostion.
     */
    private boolean mAddNewTask;
    /**
     * Index into the periodic or the timer list, depending on mEditTaskType; the extra defaults to
     * 0.
     */
    private int mEditPostion;

    private LinearLayout mPeriodTaskLayout, mTimerTaskLayout;

    private RelativeLayout mSeletTimeTypeLayout, mSelectWeekLayout, mSelectTimerOnlayout,
            mPeriodOnTimeLayout, mPeriodOffTimeLayout, mSelectTimerOfflayout;
    private TextView mTimerOnTimeView, mTimerOffTimeView, mTimerTypeView, mPeriodOnTimeView,
            mPeriodOffTimeView, mPeriodWeeksText, mTimerOnTimeYearView, mTimerOffTimeYearView;
    private Button mTimeOnTimeEnableButton, mTimeOffTimeEnableButton, mPeriodOnTimeEnableButton,
            mPeriodOffTimeEnableButton;
    /**
     * Each enable flag mirrors one switch button: the listeners flip the flag and its drawable
     * together, and saving reads only the flags.
     */
    private boolean mPeriodOnTimeEnable = true;
    private boolean mPeriodOffTimeEnable = true;
    private boolean mTimerOnTimeEnable = true;
    private boolean mTimerOffTimeEnable = true;

    private ManageDeviceEntity mControldDevice;
    /**
     * One entry per weekday, in the order of R.array.week_array, in phone terms. An entry of 1
     * marks a selected day; no selected day means the task runs once.
     */
    private int[] mWeeks = new int[7];

    /**
     * The extras and the device are read before findView, setListener and initView, because
     * initView branches on them. mControlDevice is cast and dereferenced in initView, so it has to
     * be set before this screen starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_timer_edit_layout);

        mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE",
                TASK_PERIOD);
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
        mControldDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
        findView();
        setListener();
        initView();
    }

    /**
     * Binds every widget field. It has to run before setListener and initView, which use these
     * fields without null checks.
     */
    private void findView() {
        mSeletTimeTypeLayout = (RelativeLayout)findViewById(R.id.select_time_type_layout);

        mPeriodTaskLayout = (LinearLayout)findViewById(R.id.period_task_layout);
        mPeriodOnTimeLayout = (RelativeLayout)findViewById(R.id.period_on_time_layout);
        mPeriodOffTimeLayout = (RelativeLayout)findViewById(R.id.period_off_time_layout);

        mTimerTaskLayout = (LinearLayout)findViewById(R.id.timer_task_layout);
        mSelectWeekLayout = (RelativeLayout)findViewById(R.id.select_week_layout);
        mSelectTimerOnlayout = (RelativeLayout)findViewById(R.id.timer_on_layout);
        mSelectTimerOfflayout = (RelativeLayout)findViewById(R.id.timer_off_layout);
        mTimerOnTimeYearView = (TextView)findViewById(R.id.timer_on_time_year);
        mTimerOffTimeYearView = (TextView)findViewById(R.id.timer_off_time_year);
        mTimerOnTimeView = (TextView)findViewById(R.id.timer_on_time_text);
        mTimerOffTimeView = (TextView)findViewById(R.id.timer_off_time_text);
        mTimerTypeView = (TextView)findViewById(R.id.time_type_text);
        mPeriodOnTimeView = (TextView)findViewById(R.id.on_time_text);
        mPeriodOffTimeView = (TextView)findViewById(R.id.off_time_text);
        mPeriodWeeksText = (TextView)findViewById(R.id.weeks);

        mTimeOnTimeEnableButton = (Button)findViewById(R.id.timer_on_time_enable_button);
        mTimeOffTimeEnableButton = (Button)findViewById(R.id.timer_off_time_enable_button);
        mPeriodOnTimeEnableButton = (Button)findViewById(R.id.period_on_time_enable_button);
        mPeriodOffTimeEnableButton = (Button)findViewById(R.id.period_off_time_enable_button);
    }

    private void initView() {
        // Device type 10016 gets its own colours, no task type selector and no period enable
        // switches. With the switches hidden, the period enable flags keep whatever value loading
        // gave them.
        if (mControldDevice.getDeviceType() == 10016) {
            mSeletTimeTypeLayout.setVisibility(View.GONE);
            setBackVisible(0, R.color.black, R.string.cancel);
            setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
            setRightButtonTextColor(Color.BLACK);
            setBodyBackGround(R.color.sp_mini_bg);
            mPeriodOnTimeEnableButton.setVisibility(View.GONE);
            mPeriodOffTimeEnableButton.setVisibility(View.GONE);
        } else {
            setBackVisible();
        }
        // A new task gets default times; otherwise the existing task at mEditPostion is loaded
        // into the views.
        if (mAddNewTask) {
            if (mControldDevice.getDeviceType() == 10016) {
                setTitle(R.string.add_period, R.color.white);
            } else {
                setTitle(R.string.date_task);
            }
            initAddView();
        } else {
            if (mEditTaskType == TASK_PERIOD) {
                if (mControldDevice.getDeviceType() == 10016) {
                    setTitle(R.string.period_setting, R.color.white);
                } else {
                    setTitle(R.string.date_task);
                }
                mTimerTaskLayout.setVisibility(View.GONE);
                mPeriodTaskLayout.setVisibility(View.VISIBLE);
                mTimerTypeView.setText(R.string.period_task);
                // Any exception while loading, such as an index past the end of the periodic list,
                // falls back to the default times of initAddView.
                try {
                    BLSP2PeriodicTaskInfo temp = mControldDevice.getSp2PeriodicTaskList()
                            .get(mEditPostion);
                    if (temp != null) {
                        // An hour outside 0–23 or a minute outside 0–59 marks a disabled time.
                        // saveTimeTask writes 30 and 62 for such a time.
                        if (temp.onHour >= 0 && temp.onHour < 24 && temp.onMin >= 0
                                && temp.onMin < 60) {
                            mPeriodOnTimeEnable = true;
                            mPeriodOnTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
                            // Device time to phone time: the device hour and minute become
                            // milliseconds and mTimeDiff is subtracted. For example, device 08:00
                            // with a difference of one hour shows 07:00.
                            long CurrentTime = CommonUtil.changeDataToMill(temp.onHour, temp.onMin)
                                    - GreeApplaction.mTimeDiff;
                            String time = CommonUtil.toTime(CommonUtil.getHourByMill(CurrentTime),
                                    CommonUtil.getMinByMill(CurrentTime));
                            mPeriodOnTimeView.setText(time);
                            // The shift can move the time into another day. getDiffDay compares
                            // the device and phone instants, and the device weekday flags are
                            // converted by that day difference.
                            mWeeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(temp.weeks,
                                    ConvertWeekUtil.getDiffDay(
                                            CommonUtil.changeDataToMill(temp.onHour, temp.onMin),
                                            CurrentTime));
                        } else {
                            mPeriodOnTimeView.setText(R.string.err_time);
                            mPeriodOnTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
                            mPeriodOnTimeEnable = false;
                        }
                        if (temp.offHour >= 0 && temp.offHour < 24 && temp.offMin >= 0
                                && temp.offMin < 60) {
                            mPeriodOffTimeEnable = true;
                            mPeriodOffTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
                            long CurrentTime = CommonUtil.changeDataToMill(temp.offHour, temp.offMin)
                                    - GreeApplaction.mTimeDiff;
                            String time = CommonUtil.toTime(CommonUtil.getHourByMill(CurrentTime),
                                    CommonUtil.getMinByMill(CurrentTime));
                            mPeriodOffTimeView.setText(time);
                            // The off time sets mWeeks only when the on time was invalid, so a
                            // valid on time decides the weekdays shown.
                            if (!mPeriodOnTimeEnable) {
                                mWeeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(temp.weeks,
                                        ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(
                                                temp.offHour, temp.offMin), CurrentTime));
                            }
                        } else {
                            mPeriodOffTimeEnable = false;
                            mPeriodOffTimeView.setText(R.string.err_time);
                            mPeriodOffTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
                        }
                        // Rendered after both branches, so the text reflects whichever conversion
                        // ran last; if neither ran, mWeeks is still all zeros.
                        mPeriodWeeksText.setText(getweeks(mWeeks));
                    }
                } catch (Exception e) {
                    initAddView();
                }
            } else if (mEditTaskType == TASK_TIMER) {
                mTimerTaskLayout.setVisibility(View.VISIBLE);
                mPeriodTaskLayout.setVisibility(View.GONE);
                mTimerTypeView.setText(R.string.time_task);

                // No fallback here: mEditPostion must be a valid index into the timer list.
                BLSP2TimerTaskInfo editTask = mControldDevice.getSp2TimerTaskInfoList().get(
                        mEditPostion);
                // Same device-to-phone shift as the periodic task, but including the date, so a
                // shift across midnight also changes the day shown.
                long onTime = CommonUtil.changeDataToMill(editTask.onTime.year,
                        editTask.onTime.month, editTask.onTime.day, editTask.onTime.hour,
                        editTask.onTime.minute)
                        - GreeApplaction.mTimeDiff;
                mTimerOnTimeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(onTime),
                        CommonUtil.getMinByMill(onTime)));
                // The month and day from getMonthByMill and getDayByMill are lowered by one
                // because formatYear adds one back, so they are displayed unchanged.
                mTimerOnTimeYearView.setText(formatYear(CommonUtil.getYearByMill(onTime),
                        CommonUtil.getMonthByMill(onTime) - 1,
                        CommonUtil.getDayByMill(onTime) - 1));

                long offTime = CommonUtil.changeDataToMill(editTask.offTime.year,
                        editTask.offTime.month, editTask.offTime.day, editTask.offTime.hour,
                        editTask.offTime.minute)
                        - GreeApplaction.mTimeDiff;
                mTimerOffTimeView.setText(CommonUtil.toTime(CommonUtil.getHourByMill(offTime),
                        CommonUtil.getMinByMill(offTime)));
                mTimerOffTimeYearView.setText(formatYear(CommonUtil.getYearByMill(offTime),
                        CommonUtil.getMonthByMill(offTime) - 1,
                        CommonUtil.getDayByMill(offTime) - 1));

                // Zero means disabled; any other value counts as enabled.
                if (editTask.onEnable == 0) {
                    mTimerOnTimeEnable = false;
                    mTimeOnTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
                } else {
                    mTimerOnTimeEnable = true;
                    mTimeOnTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
                }
                if (editTask.offEnable == 0) {
                    mTimerOffTimeEnable = false;
                    mTimeOffTimeEnableButton.setBackgroundResource(R.drawable.switch_off);
                } else {
                    mTimerOffTimeEnable = true;
                    mTimeOffTimeEnableButton.setBackgroundResource(R.drawable.switch_on);
                }
            }
        }
    }

    /**
     * Fills default times for a new task; also used when loading a periodic task throws.
     */
    private void initAddView() {
        // Device type 10001 gets an arrow drawn at the right of the task type text.
        if (mControldDevice.getDeviceType() == 10001) {
            mTimerTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.arrow_small_right, 0);
        }
        // Default on time is two minutes from now, off time five minutes after that
        int curentHours = CommonUtil.getPhoneHour();
        // Example: at 23:58 the minutes become 60, wrap to 0 and the hour becomes 24, which resets
        // to 0. That gives an on time of 00:00 and an off time of 00:05. The date fields set below
        // still show today.
        int curentMin = CommonUtil.getPhoneMin() + 2;
        if (curentMin >= 60) {
            curentMin -= 60;
            curentHours++;
        }
        if (curentHours > 23) {
            curentHours = 0;
        }
        int OffHours = curentHours;
        // Example: an on time of 10:57 gives 10:62, which wraps to 11:02.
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
        // Calendar.MONTH is already zero-based, while DAY_OF_MONTH starts at 1, so only the day is
        // lowered to match what formatYear takes.
        Calendar calendar = Calendar.getInstance();
        mTimerOnTimeYearView.setText(formatYear(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1));
        mTimerOffTimeYearView.setText(formatYear(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1));
    }

    /**
     * Wires the save button, the type selector, the four enable switches, and the time and week
     * pickers, each through an OnSingleClickListener.
     */
    private void setListener() {
        setRightButtonOnClick(R.string.save2, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                saveTimeTask();
            }
        });
        // The selector only reacts while adding a task on a device whose type is not 10016;
        // otherwise a tap does nothing.
        mSeletTimeTypeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                String items[] = getResources().getStringArray(R.array.timer_type_array);
                if (mAddNewTask
                        && mControldDevice.getDeviceType() != 10016) {
                    BLListAlert.showAlert(Sp2TimeEditActivity.this,
                            getString(R.string.task), items, null,
                            new BLListAlert.OnAlertSelectId() {

                                @Override
                                public void onClick(int whichButton) {
                                    // Item 0 of timer_type_array selects the dated timer task and
                                    // item 1 the periodic task. Switching only changes which
                                    // layout is visible, so values entered in the other layout
                                    // stay as they were.
                                    switch (whichButton) {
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
                                    }
                                }
                            }, null);

                }
            }
        });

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
        mPeriodOnTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The picker starts from the shown time. If the text does not parse as HH:mm, for
                // example the invalid-time message, the phone's current time is used instead.
                int hour, min;
                try {
                    String time[] = mPeriodOnTimeView.getText().toString().split(":");
                    hour = Integer.parseInt(time[0]);
                    min = Integer.parseInt(time[1]);
                } catch (Exception e) {
                    hour = CommonUtil.getPhoneHour();
                    min = CommonUtil.getPhoneMin();
                }
                BLTimerAlert.showHourAlert(Sp2TimeEditActivity.this, hour, min,
                        new BLTimerAlert.OnHourAlertClick() {

                            @Override
                            public void onClick(int hour, int min) {
                                // The picked time is stored only as text; it is converted to
                                // device time in saveTimeTask.
                                mPeriodOnTimeView.setText(formatTime(hour, min));
                            }
                        });
            }
        });
        mPeriodOffTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Same parse-or-fall-back rule as the on-time picker, applied to the off time.
                int hour, min;
                try {
                    String time[] = mPeriodOffTimeView.getText().toString().split(":");
                    hour = Integer.parseInt(time[0]);
                    min = Integer.parseInt(time[1]);
                } catch (Exception e) {
                    hour = CommonUtil.getPhoneHour();
                    min = CommonUtil.getPhoneMin();
                }
                BLTimerAlert.showHourAlert(Sp2TimeEditActivity.this, hour, min,
                        new BLTimerAlert.OnHourAlertClick() {

                            @Override
                            public void onClick(int hour, int min) {
                                mPeriodOffTimeView.setText(formatTime(hour, min));
                            }
                        });
            }
        });

        mSelectTimerOnlayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Unlike the period pickers there is no fallback here. The date text must be
                // yyyy-MM-dd and the time HH:mm, as formatYear and formatTime write them.
                String year[] = splitYear(mTimerOnTimeYearView.getText().toString());
                String time[] = mTimerOnTimeView.getText().toString().split(":");
                // The picker receives a zero-based month and day, the convention formatYear takes,
                // so its result is passed straight back to formatYear.
                BLTimerAlert.showYearAlert(Sp2TimeEditActivity.this, Integer.parseInt(year[0]),
                        Integer.parseInt(year[1]) - 1, Integer.parseInt(year[2]) - 1,
                        Integer.parseInt(time[0]), Integer.parseInt(time[1]),
                        new BLTimerAlert.OnYearAlertClick() {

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
                String year[] = splitYear(mTimerOffTimeYearView.getText().toString());
                String time[] = mTimerOffTimeView.getText().toString().split(":");
                // Same parsing and zero-based convention as the on-time picker, for the off date
                // and time.
                BLTimerAlert.showYearAlert(Sp2TimeEditActivity.this, Integer.parseInt(year[0]),
                        Integer.parseInt(year[1]) - 1, Integer.parseInt(year[2]) - 1,
                        Integer.parseInt(time[0]), Integer.parseInt(time[1]),
                        new BLTimerAlert.OnYearAlertClick() {

                            @Override
                            public void onClick(int year, int month, int day, int hour, int min) {
                                mTimerOffTimeYearView.setText(formatYear(year, month, day));
                                mTimerOffTimeView.setText(formatTime(hour, min));
                            }
                        });
            }
        });

        mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Sends the current weekday flags to A1SelectWeeksActivity under request code 2.
                // The result comes back to onActivityResult under the same extra key.
                Intent intent = new Intent();
                intent.putExtra("INTENT_ADD_TIMER", mWeeks);
                intent.setClass(Sp2TimeEditActivity.this, A1SelectWeeksActivity.class);
                startActivityForResult(intent, 2);
            }
        });

    }

    /**
     * Takes a zero-based month and day and writes them one-based and zero-padded. Month 0 and day
     * 4 give "-01-05" after the year.
     */
    private String formatYear(int year, int month, int day) {
        return String.format("%d-%02d-%02d", year, month + 1, day + 1);
    }

    /**
     * Writes zero-padded 24-hour text, so 7 and 5 give 07:05; split(":") in the listeners and in
     * saveTimeTask reverses it.
     */
    private String formatTime(int hour, int min) {
        return String.format("%02d:%02d", hour, min);

    }

    /**
     * Joins the names of the days flagged 1, each prefixed by two spaces. Flags set at indices 0
     * and 2 give two spaces, name 0, two spaces, name 2. With no selected day it returns the
     * run-once text. weeks must not be longer than week_array.
     */
    private String getweeks(int[] weeks) {
        String selectWeek = "";
        String weeksStrings[] = getResources().getStringArray(R.array.week_array);
        for (int i = 0; i < weeks.length; i++) {
            if (weeks[i] == 1) {
                selectWeek += ("  " + weeksStrings[i]);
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
        // Only request code 2 with RESULT_OK is handled, so a cancelled week picker leaves mWeeks
        // unchanged. The returned array replaces mWeeks outright, so the result has to carry the
        // extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        }
    }

    /**
     * Builds the new task in device time from the views, places it in copies of both lists and
     * passes both lists to saveTimerTask. The device's own lists change only after a successful
     * reply.
     */
    private void saveTimeTask() {
        ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        // These copy only the lists; an edited task is replaced by a new object.
        sp2PeriodicTasks.addAll(mControldDevice.getSp2PeriodicTaskList());
        sp2TimerInfos.addAll(mControldDevice.getSp2TimerTaskInfoList());
        if (mEditTaskType == TASK_TIMER) {

            BLSP2TimerTaskInfo blsp2TimerTaskInfo;
            if (mAddNewTask) {
                // Adding is capped at 8 entries per list, checked before anything is built.
                // Editing is not capped, since it does not grow the list.
                if (sp2TimerInfos.size() >= 8) {
                    CommonUtil.toastShow(this, R.string.error_max_8_time_list);
                    return;
                } else {
                    blsp2TimerTaskInfo = new BLSP2TimerTaskInfo();
                }
            } else {
                // An edit also builds a fresh object, so any field not set below keeps the default
                // of a new BLSP2TimerTaskInfo rather than the old task's value.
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

            String t[] = splitYear(mTimerOnTimeYearView.getText().toString());
            String m[] = splitHour(mTimerOnTimeView.getText().toString());

            // Phone to device time, the reverse of initView: mTimeDiff is added. The month and day
            // are passed one-based, as parsed from the text.
            long time = CommonUtil.changeDataToMill(Integer.parseInt(t[0]),
                    Integer.parseInt(t[1]), Integer.parseInt(t[2]), Integer.parseInt(m[0]),
                    Integer.parseInt(m[1])) + GreeApplaction.mTimeDiff;
            blsp2TimerTaskInfo.onTime.year = CommonUtil.getYearByMill(time);
            blsp2TimerTaskInfo.onTime.month = CommonUtil.getMonthByMill(time);
            blsp2TimerTaskInfo.onTime.day = CommonUtil.getDayByMill(time);
            blsp2TimerTaskInfo.onTime.hour = CommonUtil.getHourByMill(time);
            blsp2TimerTaskInfo.onTime.minute = CommonUtil.getMinByMill(time);

            String t1[] = splitYear(mTimerOffTimeYearView.getText().toString());
            String m1[] = splitHour(mTimerOffTimeView.getText().toString());

            // Same conversion for the off date and time; time is reused for it.
            time = CommonUtil.changeDataToMill(Integer.parseInt(t1[0]), Integer.parseInt(t1[1]),
                    Integer.parseInt(t1[2]), Integer.parseInt(m1[0]), Integer.parseInt(m1[1]))
                    + GreeApplaction.mTimeDiff;
            blsp2TimerTaskInfo.offTime.year = CommonUtil.getYearByMill(time);
            blsp2TimerTaskInfo.offTime.month = CommonUtil.getMonthByMill(time);
            blsp2TimerTaskInfo.offTime.day = CommonUtil.getDayByMill(time);
            blsp2TimerTaskInfo.offTime.hour = CommonUtil.getHourByMill(time);
            blsp2TimerTaskInfo.offTime.minute = CommonUtil.getMinByMill(time);
            // A new task is appended; an edit replaces the entry at mEditPostion in the copied
            // list.
            if (mAddNewTask) {
                sp2TimerInfos.add(blsp2TimerTaskInfo);
            } else {
                sp2TimerInfos.set(mEditPostion, blsp2TimerTaskInfo);
            }
        } else {

            BLSP2PeriodicTaskInfo blsp2TimerTaskInfo;
            if (mAddNewTask) {
                if (sp2PeriodicTasks.size() >= 8) {
                    CommonUtil.toastShow(this, R.string.error_max_8_period_list);
                    return;
                } else {
                    blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
                }
            } else {
                // Editing keeps the old weekday flags; they are replaced below only if a time
                // parses and converts.
                blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
                blsp2TimerTaskInfo.weeks = sp2PeriodicTasks.get(mEditPostion).weeks;
            }
            // Both done flags are reset on every save, whether adding or editing.
            blsp2TimerTaskInfo.onTimeDone = 0;
            blsp2TimerTaskInfo.offTimeDone = 0;
            // Out-of-range values mark a disabled on/off time
            int onHour = 30, onMin = 62;
            int offHour = 30, offMin = 62;
            // A time is used only when its switch is on and its text has no "-"; otherwise 30 and
            // 62 are written.
            if (mPeriodOnTimeEnable && !mPeriodOnTimeView.getText().toString().contains("-")) {
                try {
                    String[] m = splitHour(mPeriodOnTimeView.getText().toString());
                    onHour = Integer.parseInt(m[0]);
                    onMin = Integer.parseInt(m[1]);
                    // The parsed phone time gets mTimeDiff added. The weekday flags are then
                    // converted to device terms using the day difference getDiffDay finds between
                    // that instant and the current time.
                    long time = CommonUtil.changeDataToMill(onHour, onMin)
                            + GreeApplaction.mTimeDiff;
                    onHour = CommonUtil.getHourByMill(time);
                    onMin = CommonUtil.getMinByMill(time);
                    blsp2TimerTaskInfo.weeks = ConvertWeekUtil.getNewWeeksFromPhoneToDevice(mWeeks,
                            ConvertWeekUtil.getDiffDay(time, System.currentTimeMillis()));
                } catch (Exception e) {
                }
            }
            // A parse failure is swallowed. If the minutes fail to parse, onMin stays 62, so the
            // time still reads as disabled when reloaded.
            blsp2TimerTaskInfo.onHour = onHour;
            blsp2TimerTaskInfo.onMin = onMin;
            if (mPeriodOffTimeEnable && !mPeriodOffTimeView.getText().toString().contains("-")) {
                try {
                    String[] m = splitHour(mPeriodOffTimeView.getText().toString());
                    offHour = Integer.parseInt(m[0]);
                    offMin = Integer.parseInt(m[1]);
                    long time = CommonUtil.changeDataToMill(offHour, offMin)
                            + GreeApplaction.mTimeDiff;
                    offHour = CommonUtil.getHourByMill(time);
                    offMin = CommonUtil.getMinByMill(time);
                    // 当第一条打开了，第二个就使用第一条的星期
                    if (!mPeriodOnTimeEnable || mPeriodOnTimeView.getText().toString().contains("-")) {
                        // Matches initView, where a usable on time decides the weekdays, so the
                        // off time's day shift is used only when the on time is off or unusable.
                        blsp2TimerTaskInfo.weeks = ConvertWeekUtil
                                .getNewWeeksFromPhoneToDevice(mWeeks, ConvertWeekUtil.getDiffDay(
                                        time, System.currentTimeMillis()));
                    }
                } catch (Exception e) {
                }
            }
            blsp2TimerTaskInfo.offHour = offHour;
            blsp2TimerTaskInfo.offMin = offMin;
            // A new task starts enabled; an edit keeps the old task's enable value, which this
            // screen never changes.
            if (mAddNewTask) {
                blsp2TimerTaskInfo.enable = 1;
                sp2PeriodicTasks.add(blsp2TimerTaskInfo);
            } else {
                blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPostion).enable;
                sp2PeriodicTasks.set(mEditPostion, blsp2TimerTaskInfo);
            }
        }
        // Both lists are sent even though only one changed, because the device receives complete
        // lists.
        saveTimerTask(sp2PeriodicTasks, sp2TimerInfos);
    }

    /**
     * Splits the yyyy-MM-dd text written by formatYear; callers index three parts.
     */
    private String[] splitYear(String year) {
        return year.split("-");
    }

    /**
     * Splits the HH:mm text written by formatTime; callers index two parts.
     */
    private String[] splitHour(String hour) {
        return hour.split(":");
    }

    /**
     * Sends both complete lists through EditSp2TimerUtil. The callback creates a progress dialog
     * in onPreExecute and dismisses it in onPostExecute, so onPreExecute must run first, because
     * the dialog field starts null.
     */
    private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks,
            final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
        EditSp2TimerUtil editSp2TimerUtil = new EditSp2TimerUtil();
        editSp2TimerUtil.editTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos,
                new AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog
                                .createDialog(Sp2TimeEditActivity.this);
                        myProgressDialog.setMessage(R.string.setting);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        myProgressDialog.dismiss();
                        // A zero code is success. The device's lists are cleared and refilled in
                        // place with the sent copies, so anything holding those same list objects
                        // sees the change, and the screen closes.
                        if (resultData != null && resultData.resultCode == 0) {
                            mControldDevice.getSp2TimerTaskInfoList().clear();
                            mControldDevice.getSp2PeriodicTaskList().clear();
                            mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
                            mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
                            back();
                        } else if (resultData != null) {
                            CommonUtil.toastShow(Sp2TimeEditActivity.this,
                                    ErrCodeParseUtil.parser(Sp2TimeEditActivity.this,
                                            resultData.resultCode));
                        } else {
                            CommonUtil.toastShow(Sp2TimeEditActivity.this, R.string.err_network);
                        }
                    }

                });

    }

}
