/*
 * Lets the user add or edit one periodic on/off task for the controlled smart plug, then sends the
 * whole task list to the device. onCreate reads the mode from the intent, binds views and
 * listeners, and fills the form either with defaults or with the chosen task converted from device
 * time to phone time. The state, time and weekday pickers only change fields of this activity.
 * saveTimeTask converts those fields back to device time, builds copied task lists and hands them
 * to EditSp2TimerUnit. The device's cached lists are replaced only after the device reports
 * success.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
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
 * 定时任务添加和编辑
 */
public class SpMiniTimeTaskEditActivity extends TitleActivity {
	private ManageDevice mControldDevice;
	
	private TextView mTimerTaskState,mTimerTaskTime,mPeriodWeeksText;
	
	private RelativeLayout mStateLayout,mTimeLayout,mSelectWeekLayout;
	
	/**
	 * Exactly one of these two flags is true after initView or selectState; it decides whether
	 * saving writes the on time or the off time.
	 */
	private boolean mTimerOnTimeEnable = true;
	private boolean mTimerOffTimeEnable = false;
	/**
	 * Only the value 1 is handled by initView.
	 */
	private int mEditTaskType;
	private boolean mAddNewTask;
	
	/**
	 * Index into the device's periodic task list, used only when editing rather than adding.
	 */
	private int mEditPostion;
	
	/**
	 * Seven flags whose indexes match R.array.week_array; 1 means that day is selected.
	 */
	private int[] mWeeks = new int[7];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_mini_timer_task_edit_layout);
		// Without extras the screen opens as a new periodic task, with position 0.
		mEditTaskType = this.getIntent().getIntExtra("INTENT_EDIT_TYPE", 1);
		mAddNewTask = this.getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
		mEditPostion = this.getIntent().getIntExtra("INTENT_POSITION",0);
		
		mControldDevice = (ManageDevice) GreeApplaction.mControlDevice;
		
		// findView must run before setListener and initView, since both use the bound views.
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

	/**
	 * 初始化界面显示
	 */
	private void initView() {
		
		setBackVisible(0, R.color.white,R.string.cancel);
		
		setTitleBackgroundColor(getResources().getColor(
				R.color.sp_mini_title_bg));

		setRightButtonTextColor(Color.WHITE);

		setBodyBackGround(R.color.sp_mini_bg);
		//设置此界面的标题
		if(mAddNewTask){
			setTitle(R.string.add_scheduled,R.color.white);
			initAddView();
		}else{
			// Only edit type 1 fills the form; other types leave the layout's initial text.
			if(mEditTaskType == 1){
				setTitle(R.string.date_task_set,R.color.white);
				try {
					// An invalid position makes get throw, and the catch below falls back to the
					// new-task defaults.
					BLSP2PeriodicTaskInfo timer = mControldDevice.getSp2PeriodicTaskList().get(mEditPostion);
					if(timer != null){
						// An hour in 0..23 and a minute in 0..59 mark a set on time; saving writes
						// 30 and 62 into the unused half, which fails this check.
						if(timer.onHour >= 0 && timer.onHour < 24 && timer.onMin >=0 &&timer.onMin < 60){
							mTimerOnTimeEnable = true;
            				mTimerOffTimeEnable = false;
            				mTimerTaskState.setText(R.string.switch_on);
            				// Device time becomes phone time by subtracting mTimeDiff;
            				// saveTimeTask adds it back, so the two conversions are inverse.
            				long onTime = CommonUnit.changeDataToMill(timer.onHour, timer.onMin) - GreeApplaction.mTimeDiff;
            				mTimerTaskTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
            				
            				// The week flags are remapped using the day difference between the
            				// device-time value and the converted phone-time value.
            				mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(timer.weeks, CommonUnit.getDiffDay(CommonUnit.changeDataToMill(timer.onHour, timer.onMin), onTime));
						
						}
						// If both halves are in range, this branch runs second, so the off time is
						// what the form shows.
						if(timer.offHour >= 0 && timer.offHour < 24 && timer.offMin >=0 &&timer.offMin < 60){
							mTimerOffTimeEnable = true;
            				mTimerOnTimeEnable = false;
            				mTimerTaskState.setText(R.string.switch_off);
            				long offTime = CommonUnit.changeDataToMill(timer.offHour, timer.offMin) - GreeApplaction.mTimeDiff;
            				mTimerTaskTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
            				
            				
            				mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(timer.weeks, CommonUnit.getDiffDay(CommonUnit.changeDataToMill(timer.offHour, timer.offMin), offTime));
            				
						}
						mPeriodWeeksText.setText(getweeks(mWeeks));
					}
				} catch (Exception e) {
					initAddView();
				}

			}
		}
	}
	
	/**
	 * 新的定时任务的初始化显示
	 */
	private void initAddView(){
		int curentHours = CommonUnit.getPhoneHour();
		// A new task defaults to two minutes from now. For example, 23:59 gives minute 61, which
		// becomes 00:01.
		int curentMin = CommonUnit.getPhoneMin() + 2;//开机开始时间
		if(curentMin >= 60){
			curentMin -= 60;
			curentHours ++;
		}
		if(curentHours > 23){
			curentHours = 0;
		}
		int OffHours = curentHours;
		int OffMin = curentMin + 5;//关机时间
		if(OffMin >= 60){
			OffHours ++;
		}
		mTimerTaskTime.setText(formatTime(curentHours, curentMin));
		mTimerTaskState.setText(R.string.switch_on);
	}

	private void setListener() {
		//保存
		setRightButtonOnClick(R.string.save2, new OnSingleClickListener() {
			public void doOnClick(View v) {
				saveTimeTask();
			}
		});
		//选择状态
		mStateLayout.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				selectState();
			}
		});
		
		mTimeLayout.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				int hour,min;
				try {
		    		// The current "HH:mm" text seeds the picker; if it cannot be parsed, the phone
		    		// clock is used instead.
		    		String[] time = mTimerTaskTime.getText().toString().split(":");
		    		hour = Integer.parseInt(time[0]);
		    		min = Integer.parseInt(time[1]);
		    	} catch (Exception e) {
		    		hour = CommonUnit.getPhoneHour();
		    		min = CommonUnit.getPhoneMin();
		    	}
				
				BLTimerAlert.showHourAlert(SpMiniTimeTaskEditActivity.this, hour, min, new BLTimerAlert.OnHourAlertClick() {
					
					@Override
					public void onClick(int h, int m) {
						mTimerTaskTime.setText(formatTime(h, m));
					}
				});
			}
		});
		
		//重复周期
		mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// The picker receives the current flags under the same key it uses to return the
				// new ones.
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(SpMiniTimeTaskEditActivity.this, A1SelectWeeksActivity.class);
				// Request code 2 must match the check in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
	}
	/**
	 * 选择状态，开或关
	 */
	private void selectState() {
		final String[] itemStrings = getResources().getStringArray(R.array.sp_status);
		BLListAlert.showAlert(this, getString(R.string.please_choose), itemStrings, "", new BLListAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// Index 1 selects on and index 0 selects off; any other in-range index changes
				// nothing.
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
	
	/** 格式化成yyyy-MM-dd的格式 */
	private String formatYear(int year,int month,int day){
		return String.format("%d-%02d-%02d",year,(month + 1),(day + 1));
	}
	/** 表格式化成00:00的格式 */
	private String formatTime(int hour,int min){
		return String.format("%02d:%02d", hour,min);
	}
	/**获得周期*/
	private String getweeks(int[] weeks){
		// Selected day names are each prefixed with two spaces, so flags {1,0,1,0,0,0,0} give "  "
		// plus name 0 plus "  " plus name 2; no selected day gives the run-once text.
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for(int i = 0;i < weeks.length;i++){
			if(weeks[i] == 1){
				selectWeek += "  "+weeksStrings[i];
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
		
		// Only an OK result from the week picker replaces the flags.
		if(resultCode == RESULT_OK && requestCode == 2){
			mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
			mPeriodWeeksText.setText(getweeks(mWeeks));
		}
	}
	
	private void saveTimeTask() {
		// The device lists are copied, so the device's cached lists stay unchanged until the send
		// succeeds.
		ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
		ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
		
		sp2PeriodicTasks.addAll(mControldDevice.getSp2PeriodicTaskList());
		sp2TimerInfos.addAll(mControldDevice.getSp2TimerTaskInfoList());

		BLSP2PeriodicTaskInfo blsp2TimerTaskInfo;
		if (mAddNewTask) {
			// At most 8 periodic tasks are allowed; with 8 already present, a new task is refused
			// with a toast and nothing is sent.
			if(sp2PeriodicTasks.size() >= 8){
				CommonUnit.toastShow(this, R.string.error_max_8_period_list);
				return;
			}
			blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
		} else {
			// Editing builds a new object seeded from the old task, so the object still held in
			// the device list is not modified; fields not overwritten below keep their old values.
			BLSP2PeriodicTaskInfo oldTask = sp2PeriodicTasks.get(mEditPostion);
			blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
			blsp2TimerTaskInfo.onHour = oldTask.onHour;
			blsp2TimerTaskInfo.onMin = oldTask.onMin;
			blsp2TimerTaskInfo.offHour = oldTask.offHour;
			blsp2TimerTaskInfo.offMin = oldTask.offMin;
			blsp2TimerTaskInfo.weeks = oldTask.weeks;
			blsp2TimerTaskInfo.enable = oldTask.enable;
		}
		// The done flags are reset to 0 on every save, for new and edited tasks alike.
		blsp2TimerTaskInfo.onTimeDone=0;
		blsp2TimerTaskInfo.offTimeDone=0;
		// If the time text contains "-", neither branch runs, and the times stay at their defaults
		// or their old values.
		if (mTimerOnTimeEnable && !mTimerTaskTime.getText().toString().contains("-") ) {
			try {
				String[] onTimeArray = splitHour(mTimerTaskTime.getText().toString());
				int onHour = Integer.parseInt(onTimeArray[0]);
				int onMin = Integer.parseInt(onTimeArray[1]);
				// Phone time becomes device time by adding mTimeDiff, which is the inverse of the
				// conversion in initView.
				long time = CommonUnit.changeDataToMill(onHour, onMin) + GreeApplaction.mTimeDiff;
				onHour = CommonUnit.getHourByMill(time);
				onMin = CommonUnit.getMinByMill(time);
				blsp2TimerTaskInfo.onHour = onHour;
				blsp2TimerTaskInfo.onMin = onMin;
				// 30:62 is outside the range that initView checks, so this task is read back as
				// on-only.
				blsp2TimerTaskInfo.offHour = 30;
				blsp2TimerTaskInfo.offMin = 62;
				
				// Week flags are remapped using the day difference between the converted time and
				// the current time.
				blsp2TimerTaskInfo.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks, CommonUnit.getDiffDay(time, System.currentTimeMillis()));

			} catch (Exception e) {
			}
		} else if (mTimerOffTimeEnable&& !mTimerTaskTime.getText().toString().contains("-") ) {
			try {
				String[] offTimeArray = splitHour(mTimerTaskTime.getText().toString());
				int offHour = Integer.parseInt(offTimeArray[0]);
				int offMin = Integer.parseInt(offTimeArray[1]);
				long time = CommonUnit.changeDataToMill(offHour, offMin) + GreeApplaction.mTimeDiff;
				offHour = CommonUnit.getHourByMill(time);
				offMin = CommonUnit.getMinByMill(time);
				blsp2TimerTaskInfo.offHour = offHour;
				blsp2TimerTaskInfo.offMin = offMin;
				// This mirrors the on branch: 30:62 in the on half marks the task as off-only.
				blsp2TimerTaskInfo.onHour = 30;
				blsp2TimerTaskInfo.onMin = 62;
				
				blsp2TimerTaskInfo.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks, CommonUnit.getDiffDay(time, System.currentTimeMillis()));
			} catch (Exception e) {
			}
		}

		if (mAddNewTask) {
			blsp2TimerTaskInfo.enable = 1;
			sp2PeriodicTasks.add(blsp2TimerTaskInfo);
		} else {
			// An edited task keeps the enable value of the entry it replaces.
			blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPostion).enable;
			sp2PeriodicTasks.set(mEditPostion, blsp2TimerTaskInfo);
		}
		saveTimerTask(sp2PeriodicTasks,sp2TimerInfos);
	}

	private String[] splitYear(String year) {
		String[] yearStrings = year.split("-");
		return yearStrings;
	}

	private String[] splitHour(String hour) {
		String[] yearStrings = hour.split(":");
		return yearStrings;
	}
	
	private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks,
			final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
		
		EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
		
		editSp2TimerUnit.editTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, new AsyncTaskCallBack() {
					// The dialog is created in onPreExecute and dismissed in onPostExecute, so
					// this callback relies on onPreExecute being called first.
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
						// On result code 0, the cached lists are cleared and refilled with the
						// lists that were sent, then the screen closes. A nonzero code shows the
						// parsed error and a null result shows a network error; in both cases the
						// cached lists stay unchanged.
						if (resultData != null && resultData.resultCode == 0) {
							mControldDevice.getSp2TimerTaskInfoList().clear();
							mControldDevice.getSp2PeriodicTaskList().clear();
							mControldDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
	  						mControldDevice.getSp2TimerTaskInfoList().addAll(spTimerInfos);
	  						back();
						} else if (resultData != null){
							CommonUnit.toastShow(SpMiniTimeTaskEditActivity.this,ErrCodeParseUnit.parser(SpMiniTimeTaskEditActivity.this,resultData.resultCode));
						} else {
							CommonUnit.toastShow(SpMiniTimeTaskEditActivity.this,R.string.err_network);
						}
					}
				});
	}
}
