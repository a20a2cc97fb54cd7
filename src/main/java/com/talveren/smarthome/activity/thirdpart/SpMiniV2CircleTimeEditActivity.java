/*
 * Lets the user create or edit the single cycle timer of a smart plug: a daily window from a start
 * time to an end time, an on duration and an off duration, and the weekdays it repeats. Times are
 * kept in the fields as phone-local values and are shifted by GreeApplaction.mTimeDiff when read
 * from or written to the device entry. On save the input is validated, all four of the plug's task
 * lists are rebuilt with the new or edited entry, and the lists are sent through EditSp2TimerUtil.
 * The cached lists on the device entity are replaced only after the device reports success.
 */
package com.talveren.smarthome.activity.thirdpart;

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
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;

public class SpMiniV2CircleTimeEditActivity extends TitleActivity{
	
	// control the current device
    private ManageDeviceEntity mControldDevice;

    
    /**
     * True when creating a new cycle timer, which is also the default when the intent has no such
     * extra; false when editing the entry at mEditPostion.
     */
    private boolean mAddNewTask;
    
    /**
     * Index into the device's cached cycle task list; read only in edit mode, and it must be a
     * valid index there.
     */
    private int mEditPostion;
    
    /**
     * Today's weekday, passed to the duplicate-time check when saving.
     */
    private int currentWeekDay;
    
    private RelativeLayout mStartTimeLayout;
    private RelativeLayout mEndTimeLayout;
    private RelativeLayout mStateOnLayout;
    private RelativeLayout mStateOffLayout;
    private RelativeLayout mSelectWeekLayout;
    
    private TextView mStartTimeView;
    private TextView mEndTimeView;
    private TextView mStateOnTimeView;
    private TextView mStateOffTimeView;
    private TextView mPeriodWeeksText;
    
    /**
     * Seven day flags in phone order, where 1 marks a selected day; all zeros means the timer runs
     * once, as getweeks shows.
     */
    private int[] mWeeks = new int[7];
    
    /**
     * Start and end are phone-local times of day; saveTimeTask converts them to device time.
     */
    private int mStartHour;
    private int mStartMin;
    private int mStartSecond;
    
    private int mEndHour;
    private int mEndMin;
    private int mEndSecond;
    
    /**
     * On and off durations split into minutes and seconds; the device stores each as a total
     * number of seconds.
     */
    private int mStateOnMin;
    private int mStateOnSec;
    
    private int mStateOffMin;
    private int mStateOffSec;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_mini_circle_time_edit_layout);
        setBackVisible(0, R.color.black, R.string.cancel);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        setRightButtonTextColor(Color.BLACK);
        
        // The device being edited is read from an application-wide field and must be a
        // ManageDeviceEntity, or this cast fails.
        mControldDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
        mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
        mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
        
        currentWeekDay = CommonUtil.getWeekByDate();
      
        // findView must run before setListener and initView, because both of them dereference the
        // views it looks up.
        findView();

        setListener();

        initView();
        
	}
	
	private void findView(){
        mStartTimeLayout = (RelativeLayout)findViewById(R.id.start_time_layout);
        mEndTimeLayout = (RelativeLayout)findViewById(R.id.end_time_layout);
        
        mStateOnLayout = (RelativeLayout)findViewById(R.id.state_on_layout);
        mStateOffLayout = (RelativeLayout)findViewById(R.id.state_off_layout);
        mSelectWeekLayout = (RelativeLayout)findViewById(R.id.select_week_layout);
        
        mStartTimeView = (TextView)findViewById(R.id.start_time);
        mEndTimeView = (TextView)findViewById(R.id.end_time);
        mStateOnTimeView = (TextView)findViewById(R.id.on_time);
        mStateOffTimeView = (TextView)findViewById(R.id.off_time);
        mPeriodWeeksText = (TextView)findViewById(R.id.weeks);
        
	}
	
	private void setListener(){
		 // set start time
       mStartTimeLayout.setOnClickListener(new OnSingleClickListener() {
           @Override
           public void doOnClick(View v) {
        	   // The picker opens on the current start value, and its callback writes the chosen
        	   // time back into the fields and the label.
        	   BLTimerAlert.showSecondAlert(SpMiniV2CircleTimeEditActivity.this, mStartHour, mStartMin, mStartSecond, new BLTimerAlert.OnSecondAlertClick() {

       			@Override
       			public void onClick(int hour, int min, int second) {
       				mStartHour = hour;
       	    	    mStartMin = min;
       	    	    mStartSecond = second;
       	    		mStartTimeView.setText(CommonUtil.toTime(mStartHour, mStartMin, mStartSecond));
       			}
           	});
           }
       });

       mEndTimeLayout.setOnClickListener(new OnSingleClickListener() {
           @Override
           public void doOnClick(View v) {
        	   BLTimerAlert.showSecondAlert(SpMiniV2CircleTimeEditActivity.this, mEndHour, mEndMin, mEndSecond, new BLTimerAlert.OnSecondAlertClick() {

       			@Override
       			public void onClick(int hour, int min, int second) {
       				mEndHour = hour;
       				mEndMin = min;
       				mEndSecond = second;
       	    		mEndTimeView.setText(CommonUtil.toTime(mEndHour, mEndMin, mEndSecond));
       			}
           	});
           }
       });
       
       mStateOnLayout.setOnClickListener(new OnSingleClickListener() {
           @Override
           public void doOnClick(View v) {
           	// The minute/second picker edits only the on duration; save checks its range later.
           	BLTimerAlert.showMinAlert(SpMiniV2CircleTimeEditActivity.this, mStateOnMin, mStateOnSec, new BLTimerAlert.OnMinAlertClick() {
					
					@Override
					public void onClick(int min, int second) {
						mStateOnMin = min;
						mStateOnSec = second;
						mStateOnTimeView.setText(formatTime(mStateOnMin,mStateOnSec));
					}
           		});
           	}
       });
       
       mStateOffLayout.setOnClickListener(new OnSingleClickListener() {
           @Override
           public void doOnClick(View v) {
           	BLTimerAlert.showMinAlert(SpMiniV2CircleTimeEditActivity.this, mStateOffMin, mStateOffSec, new BLTimerAlert.OnMinAlertClick() {
					
					@Override
					public void onClick(int min, int second) {
						mStateOffMin = min;
						mStateOffSec = second;
						mStateOffTimeView.setText(formatTime(mStateOffMin,mStateOffSec));
					}
           		});
           	}
       });
       
       mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {
           @Override
           public void doOnClick(View v) {
           	Intent intent = new Intent();
           	// Sends the current day flags to the selection screen, which returns them under the
           	// same key with request code 2.
           	intent.putExtra("INTENT_ADD_TIMER", mWeeks);
           	intent.setClass(SpMiniV2CircleTimeEditActivity.this, A1SelectWeeksActivity.class);
               startActivityForResult(intent, 2);
           }
       });
       
       setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
           @Override
           public void doOnClick(View v) {
        	   // Each of the on and off durations must total at least 5 seconds before the time
        	   // window is checked.
        	   if(mStateOnMin*60 + mStateOnSec<5){
        		   Toast.makeText(SpMiniV2CircleTimeEditActivity.this, R.string.error_on_time, Toast.LENGTH_LONG).show();
        	   }else if(mStateOffMin * 60 + mStateOffSec <5){
        		   Toast.makeText(SpMiniV2CircleTimeEditActivity.this, R.string.error_off_time, Toast.LENGTH_LONG).show();
        	   }else{
        		   // Start and end become seconds since midnight, so that they can be compared
        		   // with the total cycle length.
        		   int startTime = mStartHour * 3600 +mStartMin *60+mStartSecond;
        		   int endTime = mEndHour * 3600 + mEndMin *60 + mEndSecond;
        		   // When end is after start, the window must hold at least one full on-plus-off
        		   // cycle. Example: start 10:00:00 (36000) and end 10:08:00 (36480) give 480 s,
        		   // while 5 min on and 5 min off need 600 s, so the save is refused.
        		   if(endTime > startTime){
        			   if(endTime -startTime < mStateOnMin *60 +mStateOnSec+mStateOffMin * 60 + mStateOffSec){
        				   Toast.makeText(SpMiniV2CircleTimeEditActivity.this, R.string.error_set_circle_time, Toast.LENGTH_LONG).show();
        			   }else{
        				   saveTimeTask();
        			   }
        		   }else{
        			   // Otherwise the window wraps past midnight, so 24 hours are added to the
        			   // end. Example: start 23:55:00 (86100) and end 00:10:00 give 87000 − 86100
        			   // = 900 s, which is enough for a 600 s cycle. An end equal to the start
        			   // gives a full 86400 s window.
        			   if((mEndHour + 24)* 3600 + mEndMin*60 +mEndSecond - startTime < mStateOnMin *60 +mStateOnSec+mStateOffMin * 60 + mStateOffSec){
        				   Toast.makeText(SpMiniV2CircleTimeEditActivity.this, R.string.error_set_circle_time, Toast.LENGTH_LONG).show();
        			   }
        			   else{
        				   saveTimeTask();
        			   }
        		   }
        		   
        	   }
           }
       });
	}
	
	/**
	 * Builds the label by adding the week_array entry at index i, with two leading spaces, for
	 * each flag equal to 1.
	 */
	private String getweeks(int[] week) {
        String selectWeek = "";
        String[] data = getResources().getStringArray(R.array.week_array);
        for (int i = 0; i < week.length; i++) {
            if (week[i] == 1) {
                selectWeek = selectWeek + "  " 
                        + data[i];
            }
        }

        // choose no day in the week, only run once
        if (selectWeek.equals("")) {
            // With no day selected the label shows the run-once text instead.
            selectWeek = getString(R.string.run_one_time);
        }

        return selectWeek;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the week selection result; the returned array replaces mWeeks, and the
		// label is refreshed.
		if (resultCode == RESULT_OK && requestCode == 2) {
            mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
            mPeriodWeeksText.setText(getweeks(mWeeks));
        }
	}
	
	private void initView() {
        if (mAddNewTask) {
            setTitle(R.string.add_circle_timer,R.color.white);
            
            // start five minutes from now, end twenty minutes after the start
            int curentHours = CommonUtil.getPhoneHour();
            // The new task starts five minutes from now and ends twenty minutes after that, with
            // each minute overflow carrying once into the hour. Example: at 14:58:30 the start is
            // 15:03:30 and the end is 15:23:30. At 23:57:10 the minutes reach 62, become 2, and
            // the hour 24 wraps to 0, giving 00:02:10.
            int curentMin = CommonUtil.getPhoneMin() + 5;
            int currentSec = CommonUtil.getPhoneSeconds();
            if (curentMin >= 60) {
            	curentMin -= 60;
            	curentHours ++;
			}
            // Hour 24 wraps to 0 only; the seconds are reused unchanged for both start and end.
            if (curentHours > 23) {
				curentHours = 0;
			}
            
           int OffHours = curentHours;
           int OffMin = curentMin+ 20;
           if (OffMin >= 60) {
        	   OffMin -= 60;
        	   OffHours ++;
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
           
           mStartTimeView.setText(CommonUtil.toTime(mStartHour, mStartMin, mStartSecond));
           mEndTimeView.setText(CommonUtil.toTime(mEndHour, mEndMin, mEndSecond));
           
           // A default of 5 minutes on and 5 minutes off passes the 5-second minimum and fits the
           // 20-minute default window.
           mStateOnMin = 5;
           mStateOnSec = 0;
           
           mStateOffMin = 5;
           mStateOffSec = 0;
           
           mStateOnTimeView.setText(formatTime(mStateOnMin, mStateOnSec));
           mStateOffTimeView.setText(formatTime(mStateOffMin, mStateOffSec));
            
        } else {
        	
            setTitle(R.string.circle_timer_setting,R.color.white);
            
            // Edit mode loads the selected entry from the device's cached cycle list; a null entry
            // leaves every field at zero.
            SpminiCycleTimer cycleTime =  mControldDevice.getSpMiniCycleTaskList().get(mEditPostion);

            if (cycleTime != null) {
                // The device stores times on its own clock, so the offset is subtracted from the
                // millisecond value here and the hour, minute and second are read back.
                // saveTimeTask adds the same offset to reverse this.
                long onTime = CommonUtil.changeDataToMill(cycleTime.startHour,
                		cycleTime.startMinute, cycleTime.startSecond);
                onTime = onTime - GreeApplaction.mTimeDiff;
                mStartHour = CommonUtil.getHourByMill(onTime);
                mStartMin = CommonUtil.getMinByMill(onTime);
                mStartSecond = CommonUtil.getSecondByMill(onTime);
                mStartTimeView.setText(CommonUtil.toTime(mStartHour, mStartMin, mStartSecond));

                long offTime = CommonUtil.changeDataToMill(cycleTime.endHour,
                		cycleTime.endMinute, cycleTime.endSecond);

                offTime = offTime - GreeApplaction.mTimeDiff;
                mEndHour = CommonUtil.getHourByMill(offTime);
                mEndMin = CommonUtil.getMinByMill(offTime);
                mEndSecond = CommonUtil.getSecondByMill(offTime);

                mEndTimeView.setText(CommonUtil.toTime(mEndHour, mEndMin, mEndSecond));
                
                // on_level is a total in seconds. For example, 330 gives 5 min 30 s. The % 60 on
                // the minutes drops whole hours, so 3700 s shows as 1 min 40 s.
                mStateOnMin = (cycleTime.on_level/60)  % 60;
                mStateOnSec = cycleTime.on_level % 60;
                
                mStateOffMin = (cycleTime.off_level/60)%60;
                mStateOffSec = cycleTime.off_level % 60;
                
                mStateOnTimeView.setText(formatTime(mStateOnMin, mStateOnSec));
                mStateOffTimeView.setText(formatTime(mStateOffMin, mStateOffSec));

                // Device weekday order is converted to the phone order that mWeeks and getweeks
                // use.
                mWeeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(cycleTime.weeks);
                mPeriodWeeksText.setText(getweeks(mWeeks));
            }
        }
    }
	
	/**
	 * Every save sends all four task lists together, so the unchanged lists are copied alongside
	 * the edited cycle list.
	 */
	private void saveTimeTask() {
        ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
        ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
        ArrayList<SpminiCycleTimer> sp2CycleInfos = new ArrayList<SpminiCycleTimer>();
        ArrayList<AntiTheftTimeInfo> sp2RandomInfos = new ArrayList<AntiTheftTimeInfo>();

        // These three lists are copied with addAll, and the cycle list is deep-copied, so changing
        // the edited entry does not touch the cached entry before the device confirms.
        sp2PeriodicTasks.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
        sp2TimerInfos.addAll(mControldDevice.getSpminiInfo().timerTaskList);
        sp2RandomInfos.addAll(mControldDevice.getSpMiniAntiTheftTimeList());
        
        try {
        	// If deepCopy throws, sp2CycleInfos stays the empty list created above.
        	sp2CycleInfos= CommonUtil.deepCopy(mControldDevice.getSpMiniCycleTaskList());
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

        SpminiCycleTimer spminiCycleTimer;
        if (mAddNewTask) {
            // Only one cycle timer is allowed, so adding a second one shows an error and sends
            // nothing.
            if (sp2CycleInfos.size() >= 1) {
                CommonUtil.toastShow(this, R.string.error_max_1_cycle_list);
                return;
            }
            spminiCycleTimer = new SpminiCycleTimer();
        } else {
            spminiCycleTimer = sp2CycleInfos.get(mEditPostion);
        }

        // Phone-local start and end are shifted to device time by adding the offset that initView
        // subtracted.
        long startTime = CommonUtil.changeDataToMill(mStartHour, mStartMin, mStartSecond);
        startTime = startTime + GreeApplaction.mTimeDiff;
        int startHour = CommonUtil.getHourByMill(startTime);
        int startMin = CommonUtil.getMinByMill(startTime);
        int startSecond = CommonUtil.getSecondByMill(startTime);
        
        spminiCycleTimer.startHour = startHour;
        spminiCycleTimer.startMinute = startMin;
        spminiCycleTimer.startSecond = startSecond;

        long endTime = CommonUtil.changeDataToMill(mEndHour, mEndMin, mEndSecond);
        endTime = endTime + GreeApplaction.mTimeDiff;
        int endHour = CommonUtil.getHourByMill(endTime);
        int endMin = CommonUtil.getMinByMill(endTime);
        int endSec = CommonUtil.getSecondByMill(endTime);
        
        spminiCycleTimer.endHour = endHour;
        spminiCycleTimer.endMinute = endMin;
        spminiCycleTimer.endSecond = endSec;
        
        // Durations are packed as total seconds; for example, 5 min 0 s becomes 300.
        spminiCycleTimer.on_level = mStateOnMin *60 + mStateOnSec;
        spminiCycleTimer.off_level = mStateOffMin *60 + mStateOffSec;
        
     // change the phone week to device week
        int[] week = ConvertWeekUtil.getNewWeeksFromPhoneToDevice(mWeeks);
        spminiCycleTimer.weeks = week;
        
        // A new timer starts enabled. An edited one keeps the enable value of the entry already at
        // that index in the copied list.
        if (mAddNewTask) {
        	spminiCycleTimer.enable = 1;
            sp2CycleInfos.add(spminiCycleTimer);
        } else {
            spminiCycleTimer.enable = sp2CycleInfos.get(mEditPostion).enable;
            sp2CycleInfos.set(mEditPostion, spminiCycleTimer);
        }

        // The check runs on the new entry against the device with today's weekday; if it reports a
        // clash, a toast is shown and nothing is sent.
        boolean checked  = CheckSameTimeUtil.checkExistSameTime(spminiCycleTimer, mControldDevice, currentWeekDay);
        // check exist same time or not exist
        if (checked) {
            CommonUtil.toastShow(this, R.string.error_repeat_timer);
        } else {
            saveTimerTask(sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, sp2RandomInfos);
        }
    }
	
	/**
	 * Sends the four lists to the device; the final parameters are captured so the success path
	 * can put the same lists into the cache.
	 */
	private void saveTimerTask(final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks,
	        final ArrayList<BLSP2TimerTaskInfo> spTimerInfos,
	        final ArrayList<SpminiCycleTimer> sp2CycleInfos,
	        final ArrayList<AntiTheftTimeInfo> sp2RandomInfos) {
		EditSp2TimerUtil editSp2TimerUtil = new EditSp2TimerUtil();
		editSp2TimerUtil.editSpMiniTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos,sp2CycleInfos, sp2RandomInfos, new AsyncTaskCallBack() {

            // The progress dialog is created in onPreExecute and dismissed first in onPostExecute.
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

                 // Result code 0 means the device accepted the lists. Each cached list is cleared
                 // and refilled with what was sent, so the cache matches the device, and then the
                 // screen closes.
                 if (resultData != null && resultData.resultCode == 0) {
                 	 SpMiniV2CircleTimeEditActivity.this.mControldDevice.getSpminiInfo().timerTaskList.clear();
                     SpMiniV2CircleTimeEditActivity.this.mControldDevice.getSpminiInfo().periodicTaskList.clear();
                     SpMiniV2CircleTimeEditActivity.this.mControldDevice.getSpMiniCycleTaskList().clear();
                     SpMiniV2CircleTimeEditActivity.this.mControldDevice.getSpMiniAntiTheftTimeList().clear();
                     
                     SpMiniV2CircleTimeEditActivity.this.mControldDevice.getSpminiInfo().timerTaskList.addAll(spTimerInfos);
                     SpMiniV2CircleTimeEditActivity.this.mControldDevice.getSpminiInfo().periodicTaskList.addAll(sp2PeriodicTasks);
                     SpMiniV2CircleTimeEditActivity.this.mControldDevice.getSpMiniCycleTaskList().addAll(sp2CycleInfos);
                     SpMiniV2CircleTimeEditActivity.this.mControldDevice.getSpMiniAntiTheftTimeList().addAll(sp2RandomInfos);
                     
                     back();
                 } else if (resultData != null) {
                     // A nonzero code is turned into a message by ErrCodeParseUtil, and a null
                     // result is reported as a network error. In both cases the screen stays open
                     // and the cache is left unchanged.
                     CommonUtil.toastShow(SpMiniV2CircleTimeEditActivity.this, ErrCodeParseUtil.parser(SpMiniV2CircleTimeEditActivity.this, resultData.resultCode));
                 } else {
                     CommonUtil.toastShow(SpMiniV2CircleTimeEditActivity.this, R.string.err_network);
                 }
             }
         });
    }
	
    /**
     * Pads the minutes and seconds to two digits and puts them into the format_delay_time3
     * resource; for example, 5 and 0 become "05" and "00".
     */
    private String formatTime(int min,int sec) {
        return String.format(getString(R.string.format_delay_time3), String.format("%02d", min),
                String.format("%02d", sec));
    }

}
