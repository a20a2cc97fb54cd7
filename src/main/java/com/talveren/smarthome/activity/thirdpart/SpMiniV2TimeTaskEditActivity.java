/*
 * Lets the user add or change one weekly on/off task on the device held in
 * GreeApplaction.mControlDevice, choosing an action, a time of day and weekdays. onCreate reads
 * the intent extras, then binds views, sets listeners and calls initView. initView either fills in
 * a default time two minutes ahead or loads the periodic task at the given position. Saving copies
 * the device's four task lists, edits or appends the periodic entry and checks for a clashing
 * time, then sends all four lists through EditSp2TimerUtil. The device's cached lists are replaced
 * only when the send returns result code 0; the shown time differs from the stored one by
 * GreeApplaction.mTimeDiff, subtracted on load and added on save.
 */
package com.talveren.smarthome.activity.thirdpart;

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

public class SpMiniV2TimeTaskEditActivity extends TitleActivity{
    
	
	private TextView mTimerTaskState;
	
	private TextView mTimerTaskTime;
	
	private RelativeLayout mStateLayout;
	
	private RelativeLayout mTimeLayout;
	
	private RelativeLayout mSelectWeekLayout;
	
	private TextView mPeriodWeeksText;
	
	private ManageDeviceEntity mControldDevice;
	
	/**
	 * Defaults to 1; initView loads a stored task into the form only when this is 1 and no new
	 * task is being added.
	 */
	private int mEditTaskType; //即将编辑定时任务的种类
	
	/**
	 * This flag and mTimerOffTimeEnable are always set as a pair, one true and one false;
	 * saveTimeTask uses them to decide which half of the task gets the entered time.
	 */
	private boolean mTimerOnTimeEnable = true;
	
	private boolean mTimerOffTimeEnable = false;
	
	/**
	 * Index into the device's periodicTaskList, used both to load the form and to replace the
	 * entry on save; defaults to 0.
	 */
	private int mEditPostion;	//即将编辑的单项定时任务列表中的位置
	
	private boolean mAddNewTask;	//是否是新增定时器，否则为修改定时器
	
	/**
	 * Taken once at creation and passed to the clashing-time check on save.
	 */
	private int currentWeekDay;
	
	/**
	 * Seven day flags in phone order, where 1 means selected; converted with ConvertWeekUtil when
	 * loading and saving, and all zeros is shown as a one-time run.
	 */
	private int[] mWeeks = new int[7];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_mini_timer_task_edit_layout);
		mEditTaskType = getIntent().getIntExtra("INTENT_EDIT_TYPE", 1);
	    mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW",true);
	    mEditPostion =getIntent().getIntExtra("INTENT_POSITION",0);
	    // The activity reads this shared device object and, after a successful send, rewrites its
	    // task lists in place.
	    mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		currentWeekDay = CommonUtil.getWeekByDate();
		// Views must be bound before setListener and initView use them.
		findView();
		setListener();
		initView();
	}
	
	private void findView(){
		mTimerTaskState = (TextView) this.findViewById(R.id.state);
		mTimerTaskTime = (TextView) this.findViewById(R.id.time);
		mStateLayout = (RelativeLayout) this.findViewById(R.id.state_layout);
		mTimeLayout = (RelativeLayout) this.findViewById(R.id.time_layout);
		mSelectWeekLayout = (RelativeLayout) this.findViewById(R.id.select_week_layout);
		mPeriodWeeksText = (TextView) this.findViewById(R.id.weeks);
	}
	
	private void initView(){
		setBackVisible(0, R.color.black,R.string.cancel);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setRightButtonTextColor(Color.BLACK);
		setBodyBackGround(R.color.sp_mini_bg);
		if(mAddNewTask){
			setTitle(R.string.add_scheduled,R.color.white);
			initAddView();
		}else if(mEditTaskType == 1){
			setTitle(R.string.date_task_set,R.color.white);
			try {
				// An index out of range or a missing list throws here, and the catch below falls
				// back to the new-task defaults.
				SpminiPeriodicTaskInfo spTimerInfo = mControldDevice.getSpminiInfo().periodicTaskList.get(mEditPostion);
				if(spTimerInfo!=null){
					mWeeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(spTimerInfo.weeks);
					// A half counts as set only when hour is 0..23 and minute and second are
					// 0..59; saving writes 30:62:62 into the unused half so it fails this test. If
					// both halves pass, the off branch runs second and its state and time are the
					// ones shown.
					if ( (spTimerInfo.onHour >=0) && (spTimerInfo.onHour<24) && (spTimerInfo.onMin>=0) && (spTimerInfo.onMin<60)
							&& (spTimerInfo.onSec >=0) && (spTimerInfo.onSec<60)) {
						mTimerOnTimeEnable = true;
						mTimerOffTimeEnable = false;
						mTimerTaskState.setText(R.string.switch_on);
						long timerOnTimeSec = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin, spTimerInfo.onSec);
						long timeTmpSec = timerOnTimeSec - GreeApplaction.mTimeDiff;
						mTimerTaskTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(timeTmpSec), CommonUtil.getMinByMill(timeTmpSec), CommonUtil.getSecondByMill(timeTmpSec)));
					}
					if ( (spTimerInfo.offHour >=0) && (spTimerInfo.offHour<24) && (spTimerInfo.offMin>=0) && (spTimerInfo.offMin<60)
							&& (spTimerInfo.offSec >=0) && (spTimerInfo.offSec<60)) {
						mTimerOffTimeEnable = true;
						mTimerOnTimeEnable = false;
						mTimerTaskState.setText(R.string.switch_off);
						long timerOffTimeSec = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin, spTimerInfo.offSec);
						long timeTmpSec = timerOffTimeSec - GreeApplaction.mTimeDiff;
						mTimerTaskTime.setText(CommonUtil.toTime(CommonUtil.getHourByMill(timeTmpSec), CommonUtil.getMinByMill(timeTmpSec), CommonUtil.getSecondByMill(timeTmpSec)));
					}
					
					mPeriodWeeksText.setText(getweeks(mWeeks));
				}
			} catch (Exception e) {
				// Only the shown defaults change; mAddNewTask stays false, so saving still edits
				// the entry at mEditPostion.
				initAddView();
			}
		}
	}
	
	private void initAddView(){
		int curentHours = CommonUtil.getPhoneHour();
	    int curentMin = CommonUtil.getPhoneMin();
	    int currentSec = CommonUtil.getPhoneSeconds();
	    // Rolls forward two minutes with a carry into the hour, e.g. 10:58:30 becomes 11:00:30 and
	    // 23:59:10 becomes 00:01:10; the day change is not tracked.
	    curentMin+=2;
	    if(curentMin>=60){
	    	curentMin-=60;
	    	curentHours++;
	    }
	    if(curentHours>23){
	    	curentHours=0;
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
				int currentHour ,currentMin,currentSecond;
			    	
				try {
					// Seeds the picker from the shown HH:mm:ss text; if it does not split into
					// three integers, the exception falls back to the phone's current time.
					String defaultTimeString = mTimerTaskTime.getText().toString();
					String[]strings = splitHour(defaultTimeString);
					currentHour = Integer.parseInt(strings[0]);
			    	currentMin = Integer.parseInt(strings[1]);
				    currentSecond = Integer.parseInt(strings[2]);
				} catch (Exception e) {
					currentHour = CommonUtil.getPhoneHour();
			    	currentMin = CommonUtil.getPhoneMin();
			    	currentSecond = CommonUtil.getPhoneSeconds();
				}
		    	
		    	BLTimerAlert.showSecondAlert(SpMiniV2TimeTaskEditActivity.this, currentHour ,currentMin , currentSecond, new BLTimerAlert.OnSecondAlertClick() {
					@Override
					public void onClick(int hour, int min,int sec){
						mTimerTaskTime.setText(formatTime(hour, min,sec));
					}
				});
			}
			
		});
		
		mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// The current selection goes out and comes back under the same key, and
				// onActivityResult reads it for request code 2.
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(SpMiniV2TimeTaskEditActivity.this,
						A1SelectWeeksActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}
	
	private void selectState(){
		final String[]itemStrings = getResources().getStringArray(R.array.power_array);
		BLListAlert.showAlert(this, getString(R.string.please_choose), itemStrings, 
				"", new BLListAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
						// Index 1 of power_array means on and index 0 means off; any other index
						// leaves the state unchanged.
						if(whichButton<itemStrings.length){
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
	
	private String formatYear(int year,int month,int date){
		return String.format("%d-%02d-%02d", year,(month+1),(date+1));
	}
	
	private String formatTime(int hour,int min){
		return String.format("%02d:%02d", hour,min);
	}
	
	private String formatTime(int hour,int min, int second){
		return String.format("%02d:%02d:%02d", hour,min, second);
	}
	
	private String getweeks(int[] weeks){
		String selectWeek = "";
		String[] weeksString = getResources().getStringArray(R.array.week_array);
		// Example: {1,0,1,0,0,0,0} gives two spaces plus the first day name, then two spaces plus
		// the third; the array must not be longer than week_array.
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				selectWeek += "  " + weeksString[i];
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
		 if(resultCode == RESULT_OK){
			if (requestCode == 2) {
				// mWeeks is replaced only when the week picker returns RESULT_OK for request code
				// 2.
				mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
				mPeriodWeeksText.setText(getweeks(mWeeks));
			}
		}	
	}
	
	private void saveTimeTask(){
		ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
		ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
		ArrayList<SpminiCycleTimer>  sp2CycleInfos = new ArrayList<SpminiCycleTimer>();
		ArrayList<AntiTheftTimeInfo>  sp2RandomInfos = new ArrayList<AntiTheftTimeInfo>();
		
		try {
			// Deep copy so that changing an entry does not touch the device's cached objects
			// before the send succeeds; if copying throws, the list stays empty. The other three
			// lists are new lists holding the same elements.
			sp2PeriodicTasks = CommonUtil.deepCopy(mControldDevice.getSpminiInfo().periodicTaskList);
        } catch (IOException e1) {
	        e1.printStackTrace();
        } catch (ClassNotFoundException e1) {
	        e1.printStackTrace();
        }
		sp2TimerInfos.addAll(mControldDevice.getSpminiInfo().timerTaskList);			
		sp2CycleInfos.addAll(mControldDevice.getSpMiniCycleTaskList());
		sp2RandomInfos.addAll(mControldDevice.getSpMiniAntiTheftTimeList());
		
		SpminiPeriodicTaskInfo blsp2TimerTaskInfo = null;
		if(mAddNewTask){
			ArrayList<SpminiPeriodicTaskInfo> timeTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
			for (SpminiPeriodicTaskInfo spTimerInfo : sp2PeriodicTasks) {
				// Tasks with both halves valid are skipped, so the limit of 8 counts only tasks
				// where at most one half is set; with 8 of those already present, saving stops
				// with a toast.
				if ( (spTimerInfo.onHour >=0) && (spTimerInfo.onHour<24) && (spTimerInfo.onMin>=0) && (spTimerInfo.onMin<60)
						&& (spTimerInfo.onSec >=0) && (spTimerInfo.onSec<60) && (spTimerInfo.offHour >=0) && (spTimerInfo.offHour<24) 
						&& (spTimerInfo.offMin>=0) && (spTimerInfo.offMin<60) && (spTimerInfo.offSec >=0) && (spTimerInfo.offSec<60)) {
					continue;
				}
				else
					timeTaskList.add(spTimerInfo);
			}
			
			if(timeTaskList.size()>= 8){
				CommonUtil.toastShow(this, R.string.error_max_8_time_list);
				return;
			}
			
			blsp2TimerTaskInfo = new SpminiPeriodicTaskInfo();
		}else{
			// When editing, the entry taken here belongs to the deep copy, so the cached list is
			// left unchanged until the send succeeds.
			blsp2TimerTaskInfo = sp2PeriodicTasks.get(mEditPostion);
		}
		 // Both done flags are cleared on every save, whether the task is new or edited.
		 blsp2TimerTaskInfo.onTimeDone = 0;
		 blsp2TimerTaskInfo.offTimeDone = 0;
		// If parsing fails, the catch ignores it and the entry keeps its previous times, but
		// saving still continues.
		if(mTimerOnTimeEnable && (!mTimerTaskTime.getText().toString().contains("-"))) {//00-00-00要和当前模式区别
			try {
				String[] onTimeArray = splitHour(mTimerTaskTime.getText().toString());
				int onHour = Integer.parseInt(onTimeArray[0]);
				int onMin = Integer.parseInt(onTimeArray[1]);
				int onSec = Integer.parseInt(onTimeArray[2]);
				long timerOnTimeSec = CommonUtil.changeDataToMill(onHour, onMin, onSec);
				long timeTmpSec = timerOnTimeSec + GreeApplaction.mTimeDiff;
				onHour = CommonUtil.getHourByMill(timeTmpSec);
				onMin = CommonUtil.getMinByMill(timeTmpSec);
				onSec = CommonUtil.getSecondByMill(timeTmpSec);
				blsp2TimerTaskInfo.onHour = onHour;
				blsp2TimerTaskInfo.onMin = onMin;
				blsp2TimerTaskInfo.onSec = onSec; 
				// 30, 62 and 62 fall outside the ranges checked in initView and in the limit
				// count, which is how the off half is marked unused.
				blsp2TimerTaskInfo.offHour = 30;//若不传INVALID_DATA值则代表定时任务设置有问题
				blsp2TimerTaskInfo.offMin = 62;
				blsp2TimerTaskInfo.offSec = 62;
			} catch (Exception e) {
			}
		} else if(mTimerOffTimeEnable && (!mTimerTaskTime.getText().toString().contains("-"))) {
			try {
				String[] offTimeArray = splitHour(mTimerTaskTime.getText().toString());
				int offHour = Integer.parseInt(offTimeArray[0]);
				int offMin = Integer.parseInt(offTimeArray[1]);
				int offSec = Integer.parseInt(offTimeArray[2]);
				long timerOffTimeSec = CommonUtil.changeDataToMill(offHour, offMin, offSec);
				long timeTmpSec = timerOffTimeSec + GreeApplaction.mTimeDiff;
				offHour = CommonUtil.getHourByMill(timeTmpSec);
				offMin = CommonUtil.getMinByMill(timeTmpSec);
				offSec = CommonUtil.getSecondByMill(timeTmpSec);
				blsp2TimerTaskInfo.offHour = offHour;
				blsp2TimerTaskInfo.offMin = offMin;
				blsp2TimerTaskInfo.offSec = offSec; 
				blsp2TimerTaskInfo.onHour = 30;//若不传INVALID_DATA值则代表定时任务设置有问题
				blsp2TimerTaskInfo.onMin = 62;
				blsp2TimerTaskInfo.onSec = 62;
			} catch (Exception e) {
			}
		}
			
		// Weekdays are converted to device order after the time, whichever half was set.
		blsp2TimerTaskInfo.weeks = ConvertWeekUtil.getNewWeeksFromPhoneToDevice(mWeeks);        
		if(mAddNewTask){
			blsp2TimerTaskInfo.enable = 1;
			// The new entry is added to the copy, but the check below compares it against the
			// device's own list, so it is not matched against itself; if a clash is found, the
			// copy is discarded without sending.
			sp2PeriodicTasks.add(blsp2TimerTaskInfo);
			//校验同一个ON、OFF时间不同时存在
			boolean isSameTime = CheckSameTimeUtil.checkExistSameTime(blsp2TimerTaskInfo, mControldDevice.getSpminiInfo().periodicTaskList, 
					mControldDevice,currentWeekDay);
			if(isSameTime){
				CommonUtil.toastShow(this, R.string.error_repeat_timer);
				return;
			}
		}else{
			blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPostion).enable;	
			sp2PeriodicTasks.set(mEditPostion, blsp2TimerTaskInfo);	
			// The clash check for an edit uses the device's list without the edited index, so the
			// task is not reported as clashing with its old self.
			ArrayList<SpminiPeriodicTaskInfo> peroidTaskList = new ArrayList<SpminiPeriodicTaskInfo>();
			peroidTaskList.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
			peroidTaskList.remove(mEditPostion);
			
			boolean isSameTime = CheckSameTimeUtil.checkExistSameTime(blsp2TimerTaskInfo, peroidTaskList, 
					mControldDevice,currentWeekDay);
			if(isSameTime){
				CommonUtil.toastShow(this, R.string.error_repeat_timer);
				return;
			}
		}	
		// All four lists are sent together, including the three this screen did not change.
		saveTimerTask(sp2PeriodicTasks,sp2TimerInfos,sp2CycleInfos,sp2RandomInfos);
	}
	
    private String[]splitYear(String year){
		return year.split("-");
	}
	
    private String[]splitHour(String hour){
		return hour.split(":");
	}
    
    private void saveTimerTask(final ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks, final ArrayList<BLSP2TimerTaskInfo> spTimerInfos,
    		final ArrayList<SpminiCycleTimer> sp2CycleInfos,final ArrayList<AntiTheftTimeInfo> sp2RandomInfos){
    	EditSp2TimerUtil timerUtil = new EditSp2TimerUtil();
    	// The callback owns the progress dialog, which is created in onPreExecute and dismissed in
    	// onPostExecute.
    	timerUtil.editSpMiniTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, sp2CycleInfos, sp2RandomInfos, new AsyncTaskCallBack() {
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
							// On result code 0 each cached list is cleared and refilled from the
							// lists that were sent, so the cache matches the device before back()
							// closes the screen.
							if (resultData!=null && resultData.resultCode == 0) {
								mControldDevice.getSpminiInfo().timerTaskList.clear();
								mControldDevice.getSpminiInfo().periodicTaskList.clear();
								mControldDevice.getSpMiniCycleTaskList().clear();
								mControldDevice.getSpMiniAntiTheftTimeList().clear();
								
								mControldDevice.getSpminiInfo().timerTaskList.addAll(spTimerInfos);			
								mControldDevice.getSpminiInfo().periodicTaskList.addAll(sp2PeriodicTasks);			
								mControldDevice.getSpMiniCycleTaskList().addAll(sp2CycleInfos);			
								mControldDevice.getSpMiniAntiTheftTimeList().addAll(sp2RandomInfos);
																
								back();
							}else if(resultData!=null){
								CommonUtil.toastShow(SpMiniV2TimeTaskEditActivity.this, ErrCodeParseUtil.parser(SpMiniV2TimeTaskEditActivity.this, resultData.resultCode));
							}else{
					            CommonUtil.toastShow(SpMiniV2TimeTaskEditActivity.this, R.string.err_network);
					        }
						}
					});
    }
}
