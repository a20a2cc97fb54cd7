/*
 * Adds or edits one periodic on/off task for the socket device held in
 * GreeApplaction.mControlDevice. onCreate reads the intent extras and then calls findView,
 * setListener and initView, in that order, to fill the form from an existing task or from default
 * values. The user picks the action, the time and the weekdays, and the weekdays come back from
 * A1SelectWeeksActivity under request code 2. On save, the device's task lists are copied and the
 * task is rebuilt with phone time shifted to device time by GreeApplaction.mTimeDiff. The copies
 * are sent through EditSp2TimerUtil, and the device's own lists are replaced only when the result
 * code is 0.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.app.Activity;
import android.content.Intent;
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
import com.talveren.smarthome.util.thirdpart.ConvertWeekUtil;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;

public class SpMiniTimeTaskEditActivity extends TitleActivity {
    /**
     * True when a new task is appended; false when the task at mEditPosition is replaced.
     */
    private boolean mAddNewTask;

    private TextView mTimerTaskState, mPeriodWeeksText, mTimerTaskTime;

    private RelativeLayout mStateLayout, mSelectWeekLayout, mTimeLayout;

    /**
     * mEditPosition indexes the device's periodic task list in both initView and saveTimeTask; in
     * edit mode initView fills the form only when mEditTaskType is 1.
     */
    private int mEditPosition, mEditTaskType;

    private ManageDeviceEntity mControldDevice;

    /**
     * Exactly one of these two flags is set true at a time; they choose whether saveTimeTask fills
     * the on half or the off half of the task.
     */
    private boolean mTimerOnTimeEnable = true;
    private boolean mTimerOffTimeEnable = false;

    /**
     * One slot per weekday in the order of R.array.week_array; a value of 1 marks a selected day.
     */
    private int[] mWeeks = new int[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_mini_timer_task_edit_layout);
        mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", 1);
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mEditPosition = getIntent().getIntExtra("INTENT_POSITION", 0);
        // This object is shared, and its task lists are overwritten after a successful save.
        mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTimerTaskState = (TextView) findViewById(R.id.state);
        mTimerTaskTime = (TextView) findViewById(R.id.time);
        mStateLayout = (RelativeLayout) findViewById(R.id.state_layout);
        mTimeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        mSelectWeekLayout = (RelativeLayout) findViewById(R.id.select_week_layout);
        mPeriodWeeksText = (TextView) findViewById(R.id.weeks);
    }

    private void initView() {
        setBackVisible(0, R.color.black, R.string.cancel);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        setRightButtonTextColor(Color.BLACK);
        setBodyBackGround(R.color.sp_mini_bg);
        if (mAddNewTask) {
            setTitle(R.string.add_scheduled, R.color.white);
            initAddView();
        } else {
            if (mEditTaskType == 1) {
                setTitle(R.string.date_task_set, R.color.white);
                try {
                    // A missing list or a bad position throws here, and the catch block then falls
                    // back to the add-mode defaults.
                    BLSP2PeriodicTaskInfo blsp2TimerTaskInfo = mControldDevice.getSp2PeriodicTaskList()
                            .get(mEditPosition);
                    if (blsp2TimerTaskInfo != null) {
                        // Only an in-range time counts as set, so a half stored as 30:62 by
                        // saveTimeTask is skipped here.
                        if (blsp2TimerTaskInfo.onHour >= 0 && blsp2TimerTaskInfo.onHour < 24
                                && blsp2TimerTaskInfo.onMin >= 0 && blsp2TimerTaskInfo.onMin < 60) {
                            mTimerOnTimeEnable = true;
                            mTimerOffTimeEnable = false;
                            mTimerTaskState.setText(R.string.switch_on);
                            // Subtracting mTimeDiff turns device time back into phone time, the
                            // reverse of the addition in saveTimeTask.
                            long time = CommonUtil.changeDataToMill(blsp2TimerTaskInfo.onHour, blsp2TimerTaskInfo.onMin)
                                    - GreeApplaction.mTimeDiff;
                            mTimerTaskTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(time),
                                    CommonUtil.getMinByMill(time)));
                            // The weekday flags are shifted by the day difference between the
                            // device time and the phone time, in case the offset crosses midnight.
                            mWeeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(blsp2TimerTaskInfo.weeks, ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(
                                    blsp2TimerTaskInfo.onHour, blsp2TimerTaskInfo.onMin), time));
                        }
                        // When both halves are valid this branch runs second and overwrites the
                        // state, time and weeks, so the form shows the off action.
                        if (blsp2TimerTaskInfo.offHour >= 0 && blsp2TimerTaskInfo.offHour < 24
                                && blsp2TimerTaskInfo.offMin >= 0 && blsp2TimerTaskInfo.offMin < 60) {
                            mTimerOffTimeEnable = true;
                            mTimerOnTimeEnable = false;
                            mTimerTaskState.setText(R.string.switch_off);
                            long time = CommonUtil.changeDataToMill(blsp2TimerTaskInfo.offHour, blsp2TimerTaskInfo.offMin)
                                    - GreeApplaction.mTimeDiff;
                            mTimerTaskTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(time),
                                    CommonUtil.getMinByMill(time)));
                            mWeeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(blsp2TimerTaskInfo.weeks, ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(
                                    blsp2TimerTaskInfo.offHour, blsp2TimerTaskInfo.offMin), time));
                        }
                        // Weeks text is refreshed only in edit mode; in add mode it keeps the
                        // layout's text.
                        mPeriodWeeksText.setText(getweeks(mWeeks));
                    }
                } catch (Exception e) {
                    initAddView();
                }
            }
        }
    }

    /**
     * Defaults to the phone time plus two minutes. At 23:59 the minute becomes 1 and the hour
     * wraps to 0, so it shows 00:01.
     */
    private void initAddView() {
        int curentHours = CommonUtil.getPhoneHour();
        int curentMin = CommonUtil.getPhoneMin();
        curentMin += 2;
        if (curentMin >= 60) {
            curentMin -= 60;
            curentHours++;
        }
        if (curentHours > 23) {
            curentHours = 0;
        }

        int OffHours = curentHours;
        int OffMin = curentMin;
        OffMin += 5;
        if (OffMin >= 60) {
            OffHours++;
        }

        // Only the on time is shown, and the state text matches the default where
        // mTimerOnTimeEnable is true.
        mTimerTaskTime.setText(formatTime(curentHours, curentMin));
        mTimerTaskState.setText(R.string.switch_on);
    }

    private void setListener() {
        setRightButtonOnClick(R.string.save2, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                saveTimeTask();
            }
        });
        mStateLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                selectState();
            }
        });
        mTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The shown text is parsed back into numbers, for example "07:05" gives hour 7 and
                // minute 5, so the picker opens at the current value. Text that can't be parsed
                // falls back to the phone's time.
                int hour;
                int min;
                try {
                    String[] time = mTimerTaskTime.getText().toString().split(":");
                    hour = Integer.parseInt(time[0]);
                    min = Integer.parseInt(time[1]);
                } catch (Exception e) {
                    hour = CommonUtil.getPhoneHour();
                    min = CommonUtil.getPhoneMin();
                }
                BLTimerAlert.showHourAlert(SpMiniTimeTaskEditActivity.this, hour, min, new BLTimerAlert.OnHourAlertClick() {

                    @Override
                    public void onClick(int hour, int min) {
                        // Stored in the zero-padded "HH:MM" form that splitHour and the parser
                        // above read back.
                        mTimerTaskTime.setText(formatTime(hour, min));
                    }
                });
            }
        });
        mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                // The current selection is sent out, and the new one returns under the same key in
                // onActivityResult.
                intent.putExtra("INTENT_ADD_TIMER", mWeeks);
                intent.setClass(SpMiniTimeTaskEditActivity.this, A1SelectWeeksActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    private void selectState() {
        final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
        BLListAlert.showAlert(SpMiniTimeTaskEditActivity.this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {

            @Override
            public void onClick(int whichButton) {
                // Indices past the array, such as a cancel entry, are ignored. Index 0 sets off
                // and index 1 sets on, and any other index in range changes nothing.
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

    private String formatYear(int year, int monthOfYear, int dayOfMonth) {
        // Month and day are both printed one higher than passed and padded to two digits.
        return String.format("%d-%02d-%02d", year, (monthOfYear + 1), (dayOfMonth + 1));
    }

    private String formatTime(int hour, int min) {
        // Both fields are zero-padded, so hour 9 and minute 5 give "09:05".
        return String.format("%02d:%02d", hour, min);
    }

    /**
     * Builds a label from the selected days, with each day prefixed by two spaces. If no day is
     * set, the "run once" text is used instead.
     */
    private String getweeks(int[] weeks) {
        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(R.array.week_array);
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
        // Only a confirmed result from the week picker (request code 2) replaces mWeeks, and it
        // replaces the whole array.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        }
    }

    private void saveTimeTask() {
        // The device's lists are copied so they stay unchanged until the device confirms the
        // write.
        ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<>();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<>();
        sp2PeriodicTasks.addAll(mControldDevice.getSp2PeriodicTaskList());
        sp2TimerInfos.addAll(mControldDevice.getSp2TimerTaskInfoList());

        BLSP2PeriodicTaskInfo blsp2TimerTaskInfo = null;
        if (mAddNewTask) {
            // A new task is refused once the device already holds 8 periodic tasks.
            if (sp2PeriodicTasks.size() >= 8) {
                CommonUtil.toastShow(this, R.string.error_max_8_period_list);
                return;
            }
            blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
        } else {
            // In edit mode the old task's values are copied first, so they stay in place if the
            // time text is skipped or fails to parse.
            BLSP2PeriodicTaskInfo oldTask = sp2PeriodicTasks.get(mEditPosition);
            blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
            blsp2TimerTaskInfo.onHour = oldTask.onHour;
            blsp2TimerTaskInfo.onMin = oldTask.onMin;
            blsp2TimerTaskInfo.offHour = oldTask.offHour;
            blsp2TimerTaskInfo.offMin = oldTask.offMin;
            blsp2TimerTaskInfo.weeks = oldTask.weeks;
            blsp2TimerTaskInfo.enable = oldTask.enable;
        }
        // Both done flags are cleared so the device treats the task as not yet run.
        blsp2TimerTaskInfo.onTimeDone = 0;
        blsp2TimerTaskInfo.offTimeDone = 0;
        // Time text containing "-" is skipped, which leaves the copied or default values in place.
        if (mTimerOnTimeEnable && !mTimerTaskTime.getText().toString().contains("-")) {
            try {
                String[] onTimeArray = splitHour(mTimerTaskTime.getText().toString());
                int onHour = Integer.parseInt(onTimeArray[0]);
                int onMin = Integer.parseInt(onTimeArray[1]);
                // Adding mTimeDiff turns the phone time the user picked into device time.
                long time = CommonUtil.changeDataToMill(onHour, onMin) + GreeApplaction.mTimeDiff;
                onHour = CommonUtil.getHourByMill(time);
                onMin = CommonUtil.getMinByMill(time);
                blsp2TimerTaskInfo.onHour = onHour;
                blsp2TimerTaskInfo.onMin = onMin;
                // 30:62 is outside any valid hour and minute, which marks the off half as unused;
                // initView's range check skips it.
                blsp2TimerTaskInfo.offHour = 30;
                blsp2TimerTaskInfo.offMin = 62;
                // The weekday flags are shifted by the day difference between the device time and
                // now.
                blsp2TimerTaskInfo.weeks = ConvertWeekUtil.getNewWeeksFromPhoneToDevice(mWeeks, ConvertWeekUtil.getDiffDay(time, System.currentTimeMillis()));
            } catch (Exception e) {

            }
        } else if (mTimerOffTimeEnable && !mTimerTaskTime.getText().toString().contains("-")) {
            // Mirrors the on branch, writing the off half and marking the on half unused with
            // 30:62.
            try {
                String[] offTimeArray = splitHour(mTimerTaskTime.getText().toString());
                int offHour = Integer.parseInt(offTimeArray[0]);
                int offMin = Integer.parseInt(offTimeArray[1]);
                long time = CommonUtil.changeDataToMill(offHour, offMin) + GreeApplaction.mTimeDiff;
                offHour = CommonUtil.getHourByMill(time);
                offMin = CommonUtil.getMinByMill(time);
                blsp2TimerTaskInfo.offHour = offHour;
                blsp2TimerTaskInfo.offMin = offMin;
                blsp2TimerTaskInfo.onHour = 30;
                blsp2TimerTaskInfo.onMin = 62;
                blsp2TimerTaskInfo.weeks = ConvertWeekUtil.getNewWeeksFromPhoneToDevice(mWeeks, ConvertWeekUtil.getDiffDay(time, System.currentTimeMillis()));
            } catch (Exception e) {

            }
        }

        // New tasks are saved enabled, and edited tasks keep the enable flag of the entry they
        // replace.
        if (mAddNewTask) {
            blsp2TimerTaskInfo.enable = 1;
            sp2PeriodicTasks.add(blsp2TimerTaskInfo);
        } else {
            blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPosition).enable;
            sp2PeriodicTasks.set(mEditPosition, blsp2TimerTaskInfo);
        }
        saveTimerTask(sp2PeriodicTasks, sp2TimerInfos);
    }

    private String[] splitYear(String year) {
        return year.split("-");
    }

    private String[] splitHour(String hour) {
        return hour.split(":");
    }

    /**
     * The progress dialog is created in onPreExecute and dismissed in onPostExecute, so
     * onPostExecute relies on onPreExecute having run first.
     */
    private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks, final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
        EditSp2TimerUtil editTimerUtil = new EditSp2TimerUtil();
        editTimerUtil.editTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;

            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(SpMiniTimeTaskEditActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                // Only a result code of 0 counts as success, and then the device's lists are
                // replaced with the sent copies before leaving the screen.
                if (resultData != null && resultData.resultCode == 0) {
                    mControldDevice.getSp2TimerTaskInfoList().clear();
                    mControldDevice.getSp2PeriodicTaskList().clear();
                    mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
                    mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
                    back();
                } else {
                    // A failure code is turned into a message by ErrCodeParseUtil, and a null
                    // result is reported as a network error.
                    if (resultData != null) {
                        CommonUtil.toastShow(SpMiniTimeTaskEditActivity.this,
                                ErrCodeParseUtil.parser(SpMiniTimeTaskEditActivity.this, resultData.resultCode));
                    } else {
                        CommonUtil.toastShow(SpMiniTimeTaskEditActivity.this, R.string.err_network);
                    }
                }
            }
        });
    }

}
