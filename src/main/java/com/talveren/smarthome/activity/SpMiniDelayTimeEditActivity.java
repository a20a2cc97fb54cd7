/*
 * Edits one delay (countdown) task of the controlled device, either a new one or the one at
 * INTENT_POSITION in the device's timer list. The user picks a switch state (on or off) and a
 * countdown in hours, minutes and seconds; initView seeds these by taking the stored task's
 * absolute time, converting it with GreeApplaction.mTimeDiff, and subtracting the current time. On
 * save, the countdown is turned back into absolute on and off times. The task is added to or
 * replaced in a copy of the timer list, and the periodic and timer lists are sent through
 * EditSp2TimerUnit. Only a result code of 0 copies the sent lists into the device and closes the
 * page; any other result shows a toast.
 */
package com.talveren.smarthome.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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

/**
 * 延时任务编辑页面
 */
public class SpMiniDelayTimeEditActivity extends TitleActivity {

    private TextView mTimerTaskState;
    private TextView mTimerTaskTime;
    private RelativeLayout mStateLayout;
    private RelativeLayout mTimeLayout;
    /**
     * Every path below sets exactly one of these two flags to true; saveTimeTask writes them as
     * the task's onEnable and offEnable.
     */
    private boolean mTimerOnTimeEnable = true;
    private boolean mTimerOffTimeEnable = false;
    private ManageDevice mControldDevice;
    /**
     * Defaults to true when the extra is absent, which adds a task; false edits the task at
     * mEditPostion, which also defaults to 0.
     */
    private boolean mAddNewTask;
    private int mEditPostion;
    /**
     * Countdown parts for the on time and the off time. The picker writes the same values into
     * both sets; they can only differ after initView loads a stored task.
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
        setBackVisible(0,R.color.white,R.string.cancel);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        setRightButtonTextColor(Color.WHITE);
        mControldDevice = (ManageDevice) GreeApplaction.mControlDevice;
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
        mTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The active state's parts seed the picker, but the chosen value is copied into
                // both the on and off parts, so a saved task carries equal on and off delays.
                if (mTimerOnTimeEnable) {
                    BLTimerAlert.showSecondAlert(SpMiniDelayTimeEditActivity.this, mSelectOnHour, mSelectOnMin, mSelectOnSecond, new BLTimerAlert.OnSecondAlertClick() {
                        @Override
                        public void onClick(int Hour, int Min, int Second) {
                            mSelectOnHour = Hour;
                            mSelectOnMin = Min;
                            mSelectOnSecond = Second;
                            mSelectOffHour = Hour;
                            mSelectOffMin = Min;
                            mSelectOffSecond = Second;
                            mTimerTaskTime.setText(toTime(Hour, Min, Second));
                        }
                    });
                } else {
                    BLTimerAlert.showSecondAlert(SpMiniDelayTimeEditActivity.this, mSelectOffHour, mSelectOffMin, mSelectOffSecond, new BLTimerAlert.OnSecondAlertClick() {
                        @Override
                        public void onClick(int Hour, int Min, int Second) {
                            mSelectOffHour = Hour;
                            mSelectOffMin = Min;
                            mSelectOffSecond = Second;
                            mSelectOnHour = Hour;
                            mSelectOnMin = Min;
                            mSelectOnSecond = Second;
                            mTimerTaskTime.setText(toTime(Hour, Min, Second));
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
    //选择开关状态
    private void selectState(){
        // Item 1 of sp_status means switch on and item 0 switch off; any other index passes the
        // bounds check but leaves the state unchanged.
        final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
        BLListAlert.showAlert(this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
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
    private void initView(){
        // A new task starts at 00:05:00 with the switch shown as on, relying on the field defaults
        // for the flags (on true, off false).
        if(mAddNewTask){
            setTitle(R.string.add_delay,R.color.white);
            mTimerTaskTime.setText(toTime(0, 5, 0));
            mSelectOnHour = 0;
            mSelectOnMin = 5;
            mSelectOnSecond = 0;
            mSelectOffHour = 0;
            mSelectOffMin = 5;
            mSelectOffSecond = 0;
            mTimerTaskState.setText(R.string.switch_on);

        }else{
            setTitle(R.string.delay_task_set,R.color.white);
            BLSP2TimerTaskInfo timerTask = mControldDevice.getSp2TimerTaskInfoList().get(mEditPostion);
            // Stored times are calendar fields; subtracting mTimeDiff undoes the offset that
            // saveTimeTask adds, giving a phone-clock time that getDelayTime can compare with
            // System.currentTimeMillis.
            long onTime=CommonUnit.changeDataToMill(timerTask.onTime.year, timerTask.onTime.month, timerTask.onTime.day, timerTask.onTime.hour, timerTask.onTime.minute, timerTask.onTime.second)-GreeApplaction.mTimeDiff;
            long offTime=CommonUnit.changeDataToMill(timerTask.offTime.year, timerTask.offTime.month, timerTask.offTime.day, timerTask.offTime.hour, timerTask.offTime.minute, timerTask.offTime.second)-GreeApplaction.mTimeDiff;
            // When both flags are 1, onEnable wins. The inactive time is still converted so that
            // its countdown fields are filled too.
            if(timerTask.onEnable==1){
                mTimerOnTimeEnable = true;
                mTimerOffTimeEnable = false;
                mTimerTaskState.setText(R.string.switch_on);
                mTimerTaskTime.setText(getDelayTime(true,onTime));
                // The returned text is discarded; the call only fills the off-time fields.
                getDelayTime(false,offTime);

            }else if(timerTask.offEnable==1){
                mTimerOnTimeEnable = false;
                mTimerOffTimeEnable = true;
                mTimerTaskState.setText(R.string.switch_off);
                mTimerTaskTime.setText(getDelayTime(false,offTime));
                getDelayTime(true,onTime);
            }else{
                // With neither enable flag set, the page falls back to the 5-minute default, and
                // the state flags keep their field defaults (on).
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
    /**
     * Splits the time left into hours, minutes and seconds and stores them in the on or off
     * fields. For example, 3,725,000 ms gives 3,725,000/3,600,000 = 1 hour, 62 % 60 = 2 minutes
     * and 3,725 % 60 = 5 seconds. Hours are not wrapped at 24.
     */
    private String getDelayTime(boolean on,long time){
        long delayTimer=time-System.currentTimeMillis();
        if (delayTimer>=0) {
            if(on){
                mSelectOnHour =(int) (delayTimer / (1000 * 60 * 60));
                mSelectOnMin = (int)(delayTimer / (1000 * 60) % 60);
                mSelectOnSecond = (int)(delayTimer / 1000 % 60);
                return toTime(mSelectOnHour,mSelectOnMin,mSelectOnSecond);
            }else{
                mSelectOffHour =(int) (delayTimer / (1000 * 60 * 60));
                mSelectOffMin = (int)(delayTimer / (1000 * 60) % 60);
                mSelectOffSecond = (int)(delayTimer / 1000 % 60);
                return toTime(mSelectOffHour,mSelectOffMin,mSelectOffSecond);
            }
        } else {  //任务时间已过，使用默认的5分钟
            if(on){
                mSelectOnHour = 0;
                mSelectOnMin = 5;
                mSelectOnSecond = 0;
                return toTime(mSelectOnHour, mSelectOnMin, mSelectOnSecond);
            }else{
                mSelectOffHour = 0;
                mSelectOffMin = 5;
                mSelectOffSecond = 0;
                return toTime(mSelectOffHour, mSelectOffMin, mSelectOffSecond);
            }
        }
    }
    private void saveTimeTask() {

        // Works on copies, so the device's own lists stay unchanged unless the send succeeds.
        ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        sp2PeriodicTasks.addAll(mControldDevice.getSp2PeriodicTaskList());
        sp2TimerInfos.addAll(mControldDevice.getSp2TimerTaskInfoList());

        BLSP2TimerTaskInfo blsp2TimerTaskInfo;
        if (mAddNewTask) {
            // The limit of 8 timer tasks is checked only when adding, because an edit replaces an
            // existing entry.
            if (sp2TimerInfos.size() >= 8) {
                CommonUnit.toastShow(this, R.string.error_max_8_time_list);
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

        // Adds the countdown to the current time and then mTimeDiff, the inverse of initView. For
        // example, 0 h 5 min 0 s gives now + 300,000 ms + mTimeDiff. The result is split into
        // calendar fields with CommonUnit.
        long onTime=System.currentTimeMillis()+mSelectOnHour*3600000+mSelectOnMin*60000+mSelectOnSecond*1000+GreeApplaction.mTimeDiff;
        blsp2TimerTaskInfo.onTime.year = CommonUnit.getYearByMill(onTime);
        blsp2TimerTaskInfo.onTime.month = CommonUnit.getMonthByMill(onTime);
        blsp2TimerTaskInfo.onTime.day = CommonUnit.getDayByMill(onTime);
        blsp2TimerTaskInfo.onTime.hour = CommonUnit.getHourByMill(onTime);
        blsp2TimerTaskInfo.onTime.minute = CommonUnit.getMinByMill(onTime);
        blsp2TimerTaskInfo.onTime.second = CommonUnit.getSecondByMill(onTime);

        long offTime=System.currentTimeMillis()+mSelectOffHour*3600000+mSelectOffMin*60000+mSelectOffSecond*1000+GreeApplaction.mTimeDiff;
        blsp2TimerTaskInfo.offTime.year = CommonUnit.getYearByMill(offTime);
        blsp2TimerTaskInfo.offTime.month = CommonUnit.getMonthByMill(offTime);
        blsp2TimerTaskInfo.offTime.day = CommonUnit.getDayByMill(offTime);
        blsp2TimerTaskInfo.offTime.hour = CommonUnit.getHourByMill(offTime);
        blsp2TimerTaskInfo.offTime.minute = CommonUnit.getMinByMill(offTime);
        blsp2TimerTaskInfo.offTime.second = CommonUnit.getSecondByMill(offTime);

        // A new task goes to the end of the list; an edit replaces the entry at mEditPostion and
        // keeps its position.
        if (mAddNewTask) {
            sp2TimerInfos.add(blsp2TimerTaskInfo);
        } else {
            sp2TimerInfos.set(mEditPostion, blsp2TimerTaskInfo);
        }

        saveTimerTask(sp2PeriodicTasks, sp2TimerInfos);
    }

    private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks, final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
        EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
        // The progress dialog created in onPreExecute is dismissed in onPostExecute, so both
        // callbacks share the dialog field.
        editSp2TimerUnit.editTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;
            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(SpMiniDelayTimeEditActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                // On success the device's lists are cleared and refilled from the sent copies, so
                // local state matches what the device accepted.
                if (resultData != null && resultData.resultCode == 0) {
                    mControldDevice .getSp2TimerTaskInfoList().clear();
                    mControldDevice .getSp2PeriodicTaskList().clear();
                    mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
                    mControldDevice .getSp2TimerTaskInfoList().addAll(spTimerInfos);
                    back();
                } else {
                    // A null result is reported as a network error; a non-zero code is turned into
                    // a message by ErrCodeParseUnit. The page stays open in both cases.
                    if (resultData != null) {
                        CommonUnit.toastShow(SpMiniDelayTimeEditActivity.this, ErrCodeParseUnit.parser(SpMiniDelayTimeEditActivity.this, resultData.resultCode));
                    } else {
                        CommonUnit.toastShow(SpMiniDelayTimeEditActivity.this, R.string.err_network);
                    }
                }
            }
        });
    }

    private String toTime(int hour, int min, int sec) {
        // Each part is zero-padded to two digits before it is placed in format_delay_time2; for
        // example, (0, 5, 0) passes "00", "05" and "00".
        return getString(R.string.format_delay_time2, String.format("%02d",hour), String.format("%02d",min), String.format("%02d",sec));
    }

}
