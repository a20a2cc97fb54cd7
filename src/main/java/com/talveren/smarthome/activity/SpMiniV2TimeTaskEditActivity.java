/*
 * Screen for adding or editing one weekly on/off task of the device held in
 * GreeApplaction.mControlDevice. Intent extras choose add or edit mode, the task type and the list
 * index, and initView fills the state, time and weekday views from the stored task or from a
 * default of the phone time plus two minutes. The user picks the state from a list dialog, the
 * time from a picker and the weekdays from A1SelectWeeksActivity, which hands its flags back
 * through onActivityResult. On save, the activity copies the device's four task lists, writes the
 * task into the periodic copy with its time shifted by GreeApplaction.mTimeDiff, and refuses it
 * when too many tasks exist or a clash is found. Otherwise it sends all four lists through
 * EditSp2TimerUnit, and the device's own lists are replaced by the copies only when the result
 * code is zero.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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

public class SpMiniV2TimeTaskEditActivity extends TitleActivity{

    private TextView mTimerTaskState, mTimerTaskTime, mPeriodWeeksText;
    private RelativeLayout mStateLayout, mTimeLayout, mSelectWeekLayout;
    
    /**
     * Exactly one of the two flags is true: every place that sets one also clears the other, and
     * on is the default. saveTimeTask reads them to decide whether the chosen time is written as
     * the on time or the off time.
     */
    private boolean mTimerOnTimeEnable = true;
    private boolean mTimerOffTimeEnable = false;
    /**
     * Seven flags in phone weekday order, where 1 means the day is selected. CommonUnit converts
     * them to and from the device's weeks value, and the same array is passed to and returned from
     * the weekday screen.
     */
    private int[] mWeeks = new int[7];
    
    /**
     * Taken from the intent with a default of 1; only type 1 loads an existing task in initView.
     */
    private int mEditTaskType;
    private ManageDevice mControldDevice;
    private boolean mAddNewTask;
    /**
     * Index into the device's periodicTaskList, used only when editing.
     */
    private int mEditPostion;
    /**
     * Computed once at creation and passed to every duplicate-time check in saveTimeTask.
     */
    private int currentWeekDay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sp_mini_timer_task_edit_layout);
        mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", 1);
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
        mControldDevice = (ManageDevice) GreeApplaction.mControlDevice;
        currentWeekDay = CommonUnit.getWeekByDate();
        // The views must be looked up before setListener and initView run, since both use them.
        findView();
        setListener();
        initView();
    }
    private void findView(){
        mTimerTaskState = (TextView) findViewById(R.id.state);
        mTimerTaskTime = (TextView) findViewById(R.id.time);
        mStateLayout = (RelativeLayout) findViewById(R.id.state_layout);
        mTimeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        mSelectWeekLayout = (RelativeLayout) findViewById(R.id.select_week_layout);
        mPeriodWeeksText = (TextView) findViewById(R.id.weeks);
    }
    
    
    /**
     * For an edit of type 1, the task at mEditPostion is loaded, and each of its on and off times
     * is shown only if every field lies in clock range. The off block runs second, so a task with
     * both times in range shows as off. Any exception while loading, such as a bad index, falls
     * back to the add defaults.
     */
    private void initView(){
        setBackVisible(View.VISIBLE, R.color.white, R.string.cancel);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        setRightButtonTextColor(Color.WHITE);
        setBodyBackGround(R.color.sp_mini_bg);
        if(mAddNewTask){
            setTitle(R.string.add_scheduled, R.color.white);
            initAddView();
        }else{
            if (mEditTaskType == 1) {
                setTitle(R.string.date_task_set, R.color.white);
            }
            try{
                if (mEditTaskType == 1) {
                    SpminiPeriodicTaskInfo bldevSP2TimerInfo = mControldDevice.getSpminiInfo().periodicTaskList.get(mEditPostion);
                    if(bldevSP2TimerInfo != null){
                        mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(bldevSP2TimerInfo.weeks);
                        if(bldevSP2TimerInfo.onHour >= 0 && bldevSP2TimerInfo.onHour < 24 && 
                                bldevSP2TimerInfo.onMin >= 0 && bldevSP2TimerInfo.onMin < 60 &&
                                bldevSP2TimerInfo.onSec >= 0 && bldevSP2TimerInfo.onSec < 60){
                            mTimerOnTimeEnable = true;
                            mTimerOffTimeEnable = false;
                            mTimerTaskState.setText(R.string.switch_on);
                            // The shown time is the device time minus GreeApplaction.mTimeDiff,
                            // and saveTimeTask adds the same offset back, so the view holds
                            // phone-side time.
                            long onTime = CommonUnit.changeDataToMill(bldevSP2TimerInfo.onHour, bldevSP2TimerInfo.onMin, bldevSP2TimerInfo.onSec) - GreeApplaction.mTimeDiff;
                            mTimerTaskTime.setText(CommonUnit.toTime(
                                    CommonUnit.getHourByMill(onTime),
                                    CommonUnit.getMinByMill(onTime),
                                    CommonUnit.getSecondByMill(onTime))
                            );
                        }
                        if(bldevSP2TimerInfo.offHour >= 0 && bldevSP2TimerInfo.offHour < 24 &&
                                bldevSP2TimerInfo.offMin >= 0 && bldevSP2TimerInfo.offMin < 60 &&
                                bldevSP2TimerInfo.offSec >= 0 && bldevSP2TimerInfo.offSec < 60){
                            mTimerOffTimeEnable = true;
                            mTimerOnTimeEnable = false;
                            mTimerTaskState.setText(R.string.switch_off);
                            long offTime = CommonUnit.changeDataToMill(bldevSP2TimerInfo.offHour, bldevSP2TimerInfo.offMin, bldevSP2TimerInfo.offSec)- GreeApplaction.mTimeDiff;
                            mTimerTaskTime.setText(CommonUnit.toTime(
                                    CommonUnit.getHourByMill(offTime),
                                    CommonUnit.getMinByMill(offTime),
                                    CommonUnit.getSecondByMill(offTime)));
                        }
                        // Shows the selected day names, or the run-once text when no day is set.
                        mPeriodWeeksText.setText(getweeks(mWeeks));
                    }
                }
            }catch(Exception e){
                initAddView();
            }
            
        }
    }
    
    private void initAddView(){
        int curentHours = CommonUnit.getPhoneHour();
        // The default time is phone time plus two minutes. A minute of 60 or more wraps by 60 and
        // carries an hour, and hour 24 wraps to 0. For example, 14:30:15 gives 14:32:15.
        int curentMin = CommonUnit.getPhoneMin() + 2;
        int currentSec = CommonUnit.getPhoneSeconds();
        if(curentMin >= 60){
            curentMin -= 60;
            curentHours ++;
        }
        if(curentHours > 23){
            curentHours = 0;
        }
        mTimerTaskTime.setText(formatTime(curentHours, curentMin, currentSec));
        
        mTimerTaskState.setText(R.string.switch_on);
    }
    
    private void setListener(){
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            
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
                // The picker starts from the currently shown "hh:mm:ss" text. If that text does
                // not split into three integers, the phone clock is used instead.
                int hour;
                int min;
                int sec;
                try{
                    String[] time = mTimerTaskTime.getText().toString().split(":");
                    hour = Integer.parseInt(time[0]);
                    min = Integer.parseInt(time[1]);
                    sec = Integer.parseInt(time[2]);
                }catch(Exception e){
                    hour = CommonUnit.getPhoneHour();
                    min = CommonUnit.getPhoneMin();
                    sec = CommonUnit.getPhoneSeconds();
                }
                BLTimerAlert.showSecondAlert(SpMiniV2TimeTaskEditActivity.this, hour, min, sec, new BLTimerAlert.OnSecondAlertClick() {
                    
                    @Override
                    public void onClick(int hour, int min, int sec) {
                        mTimerTaskTime.setText(formatTime(hour, min, sec));
                    }
                });
            }
        });
        // The current flags go out under the same extra key that onActivityResult reads back, and
        // request code 2 is matched there.
        mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ADD_TIMER",mWeeks);
                intent.setClass(SpMiniV2TimeTaskEditActivity.this, A1SelectWeeksActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }
    
    /**
     * Item index 1 selects on and index 0 selects off. Any other index inside the array changes
     * nothing, and indexes past the array end are ignored.
     */
    private void selectState(){
        final String[] itemStrings = getResources().getStringArray(R.array.power_array);
        BLListAlert.showAlert(this, getString(R.string.please_choose), itemStrings, "", 
                new BLListAlert.OnAlertSelectId() {
                    
                    @Override
                    public void onClick(int whichButton) {
                        if(whichButton < itemStrings.length){
                            if(whichButton == 1){
                                mTimerTaskState.setText(R.string.switch_on);
                                mTimerOnTimeEnable = true;
                                mTimerOffTimeEnable = false;
                            }else if(whichButton == 0){
                                mTimerTaskState.setText(R.string.switch_off);
                                mTimerOffTimeEnable = true;
                                mTimerOnTimeEnable = false;
                            }
                        }
                    }
        }, null).show();
    }
    
    /**
     * Expects a zero-based month and day, so the arguments (y, 0, 4) print month 01 and day 05.
     */
    private String formatYear(int year, int month, int day){
        return String.format("%d-%02d-%02d", year, month + 1, day + 1);
    }
    
    private String formatTime(int hour, int min){
        return String.format("%02d:%02d", hour, min);
    }
    
    private String formatTime(int hour, int min, int sec){
        return String.format("%02d:%02d:%02d", hour, min, sec);
    }
    
    /**
     * Builds a string from the name of each day whose flag is 1, each name prefixed by two spaces.
     * Flags {1,0,1,0,0,0,0} give "  " + names[0] + "  " + names[2]. The week_array resource needs
     * at least as many entries as the array has flags.
     */
    private String getweeks(int[] weeks){
        String selectWeek = "";
        String[] weeksStrings = getResources().getStringArray(R.array.week_array);
        for(int i = 0; i < weeks.length; i++){
            if(weeks[i] == 1){
                selectWeek += "  " + weeksStrings[i];
            }
        }
        if(selectWeek.equals("")){
            selectWeek = getString(R.string.run_one_time);
        }
        return selectWeek;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with request code 2, from the weekday screen, replaces mWeeks and
        // refreshes its text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 2:
                mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
                mPeriodWeeksText.setText(getweeks(mWeeks));
                break;
            }
        }
    }
    
    /**
     * All work is done on copies of the device's lists, so a rejected or failed save leaves the
     * device object unchanged. The periodic list is deep-copied because its entries are changed in
     * place here. The other three are new lists holding the same entries, which stay filled when
     * saveTimerTask later clears the device lists. If the deep copy throws, the periodic copy
     * stays empty.
     */
    private void saveTimeTask(){
        ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        ArrayList<SpminiCycleTimer> sp2CycleInfos = new ArrayList<SpminiCycleTimer>();
        ArrayList<AntiTheftTimeInfo> sp2RandomInfos = new ArrayList<AntiTheftTimeInfo>();

        try {
            sp2PeriodicTasks = CommonUnit.deepCopy(mControldDevice.getSpminiInfo().periodicTaskList);
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        }
        sp2TimerInfos.addAll(mControldDevice.getSpminiInfo().timerTaskList); 
        sp2CycleInfos.addAll(mControldDevice.getSpMiniCycleTaskList());
        sp2RandomInfos.addAll(mControldDevice.getSpMiniAntiTheftTimeList());
        SpminiPeriodicTaskInfo blsp2TimerTaskInfo;
        if(mAddNewTask){
            // This counts the tasks that lack a fully in-range on and off pair, which includes
            // every task this screen writes, because it marks one side out of range. A new task is
            // refused once eight such tasks exist.
            ArrayList<SpminiPeriodicTaskInfo> timeTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
            for(SpminiPeriodicTaskInfo spTimerInfo:sp2PeriodicTasks){
                if(spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && 
                        spTimerInfo.onMin >= 0 && spTimerInfo.onMin < 60&&
                        spTimerInfo.onSec >= 0 && spTimerInfo.onSec < 60 &&
                        spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24&&
                        spTimerInfo.offMin >= 0 && spTimerInfo.offMin < 60 &&
                        spTimerInfo.offSec >= 0 && spTimerInfo.offSec < 60){
                    
                }else{
                    timeTaskList.add(spTimerInfo);
                }
            }
            if (timeTaskList.size() >= 8) {
                CommonUnit.toastShow(SpMiniV2TimeTaskEditActivity.this, R.string.error_max_8_time_list);
                return;
            }
            blsp2TimerTaskInfo = new SpminiPeriodicTaskInfo();
        }else{
            // When editing, the entry in the copied list is changed in place, so the device's own
            // entry is untouched until the send succeeds.
            blsp2TimerTaskInfo = sp2PeriodicTasks.get(mEditPostion);
        }
        
        blsp2TimerTaskInfo.onTimeDone = 0;
        blsp2TimerTaskInfo.offTimeDone = 0;
        // Only the side chosen in the state field is written, and the other side is set out of
        // range. If the time text contains a dash or fails to parse, the time fields keep the
        // values the object already had.
        if(mTimerOnTimeEnable && !mTimerTaskTime.getText().toString().contains("-")){
            try{
                String[] onTimeArray = splitHour(mTimerTaskTime.getText().toString());
                int onHour = Integer.parseInt(onTimeArray[0]);
                int onMin = Integer.parseInt(onTimeArray[1]);
                int onSec = Integer.parseInt(onTimeArray[2]);
                // This is the inverse of the shift in initView: adding mTimeDiff turns the
                // phone-side time back into device time before it is split into fields.
                long time = CommonUnit.changeDataToMill(onHour, onMin, onSec) + GreeApplaction.mTimeDiff;
                onHour = CommonUnit.getHourByMill(time);
                onMin = CommonUnit.getMinByMill(time);
                onSec = CommonUnit.getSecondByMill(time);
                
                blsp2TimerTaskInfo.onHour = onHour;
                blsp2TimerTaskInfo.onMin = onMin;
                blsp2TimerTaskInfo.onSec = onSec;
                // out-of-range values mark the off time as unused
                blsp2TimerTaskInfo.offHour = 30;
                blsp2TimerTaskInfo.offMin = 62;
                blsp2TimerTaskInfo.offSec = 62;
            }catch(Exception e){
                
            }
        }else if(mTimerOffTimeEnable && !mTimerTaskTime.getText().toString().contains("-")){
            try{
                String[] offTimeArray = splitHour(mTimerTaskTime.getText().toString());
                int offHour = Integer.parseInt(offTimeArray[0]);
                int offMin = Integer.parseInt(offTimeArray[1]);
                int offSec = Integer.parseInt(offTimeArray[2]);
                long time = CommonUnit.changeDataToMill(offHour, offMin, offSec) + GreeApplaction.mTimeDiff;
                offHour = CommonUnit.getHourByMill(time);
                offMin = CommonUnit.getMinByMill(time);
                offSec = CommonUnit.getSecondByMill(time);
                blsp2TimerTaskInfo.offHour = offHour;
                blsp2TimerTaskInfo.offMin = offMin;
                blsp2TimerTaskInfo.offSec = offSec;
                
                // out-of-range values mark the on time as unused
                blsp2TimerTaskInfo.onHour = 30;
                blsp2TimerTaskInfo.onMin = 62;
                blsp2TimerTaskInfo.onSec = 62;
            }catch(Exception e){
                
            }
        }
        // The weekday flags are converted to the device form whichever branch ran above.
        blsp2TimerTaskInfo.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks);
        
        // A new task is enabled and appended to the copy. The clash check compares it against the
        // device's current list, so it is not compared with itself. On a clash the method returns
        // and nothing is sent.
        if(mAddNewTask){
           
                blsp2TimerTaskInfo.enable = 1;
                sp2PeriodicTasks.add(blsp2TimerTaskInfo);
                if(CheckSameTimeUnit.checkExistSameTime(blsp2TimerTaskInfo, 
                        mControldDevice.getSpminiInfo().periodicTaskList,mControldDevice,currentWeekDay)){
                    
                    CommonUnit.toastShow(SpMiniV2TimeTaskEditActivity.this, R.string.error_repeat_timer);
                    return;
                }
        }else{
           // An edited task keeps the enable flag it already had. For the clash check, a copy of
           // the device list with the edited index removed is used, so the old version of the same
           // task does not count as a clash.
           blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPostion).enable;
           sp2PeriodicTasks.set(mEditPostion, blsp2TimerTaskInfo);
            ArrayList<SpminiPeriodicTaskInfo> peroidTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
            peroidTaskList.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
            peroidTaskList.remove(mEditPostion);
            if(CheckSameTimeUnit.checkExistSameTime(blsp2TimerTaskInfo,peroidTaskList,mControldDevice,currentWeekDay)){
                CommonUnit.toastShow(SpMiniV2TimeTaskEditActivity.this, R.string.error_repeat_timer);
                return;
            }
        }
        saveTimerTask(sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos);
    }
    
    private String[] splitYear(String year){
        return year.split("-");
    }
    
    private String[] splitHour(String hour){
        return hour.split(":");
    }

    /**
     * The four lists passed in become the device's new lists, but only after a successful send.
     */
    private void saveTimerTask(ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks, ArrayList<BLSP2TimerTaskInfo> spTimerInfos, 
            ArrayList<SpminiCycleTimer> sp2CycleInfos, ArrayList<AntiTheftTimeInfo> sp2RandomInfos){
        EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
        editSp2TimerUnit.editSpMiniTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, sp2CycleInfos, sp2RandomInfos, new AsyncTaskCallBack() {
            // This field is shared by the two callbacks, so onPreExecute has to run before
            // onPostExecute dismisses the dialog.
            MyProgressDialog myProgressDialog;
            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(SpMiniV2TimeTaskEditActivity.this);
                myProgressDialog.setMessage(R.string.setting);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                // A result code of 0 means success: each device list is cleared, refilled from its
                // copy, and the screen closes. A non-zero code shows the parsed error text, and a
                // null result shows the network error. In both failure cases the device lists stay
                // as they were and the screen stays open.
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
                } else if(resultData != null) {
                    CommonUnit.toastShow(SpMiniV2TimeTaskEditActivity.this, ErrCodeParseUnit.parser(SpMiniV2TimeTaskEditActivity.this, resultData.resultCode));
                }else{
                    CommonUnit.toastShow(SpMiniV2TimeTaskEditActivity.this, R.string.err_network);
                }
            }
            
        });
    }

}
