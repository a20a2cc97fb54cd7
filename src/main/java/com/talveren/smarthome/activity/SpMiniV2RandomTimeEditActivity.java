/*
 * Lets the user add or edit one random-time schedule (start time, end time, weekdays) for the
 * device held in GreeApplaction.mControlDevice, then sends it to the device along with all of the
 * device's other timer lists. onCreate reads the intent extras, then initView fills the fields
 * either from the stored entry or from defaults near the current phone time. Weekdays are picked
 * in A1SelectWeeksActivity and come back through onActivityResult. On save, the span is checked,
 * saveTimeTask builds the new lists, and saveTimerTask sends them. After the device accepts, the
 * device's in-memory lists are replaced and the screen closes. Times are shown in phone time and
 * stored in device time, offset by GreeApplaction.mTimeDiff.
 */
package com.talveren.smarthome.activity;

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

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.EditSp2TimerUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.IOException;
import java.util.ArrayList;

public class SpMiniV2RandomTimeEditActivity extends TitleActivity {
	
	/**
	 * Shared device object. Its four timer lists are read when the screen loads and are replaced
	 * only after the device reports success.
	 */
	private ManageDevice mControldDevice;
	/**
	 * Defaults to true when the extra is missing, so the screen opens in add mode.
	 */
	private boolean		 mAddNewTask;
	/**
	 * Index into the device's random-time list; used only in edit mode and defaults to 0.
	 */
	private int mEditPostion;
	
	private RelativeLayout mRandomStartTimeLayout;
	private RelativeLayout mRandomEndTimeLayout;
	private RelativeLayout mSelectWeekLayout;
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private TextView mWeeksText;
	
	/**
	 * Seven flags in phone order, where 1 means the day is selected; index i matches entry i of
	 * week_array. The CommonUnit converters map it to and from device order.
	 */
	private int[] mWeeks = new int[7];
	/**
	 * Start and end hours and minutes are held in phone time; device time exists only inside
	 * initView and saveTimeTask.
	 */
	private int mStartHour;
	private int mStartMin;
	private int mEndHour;
	private int mEndMin;
    /**
     * Today's index into the weekday flags; only checkExistSameTime reads it.
     */
    private int currentWeekDay;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_mini_random_timer_edit_layout);
		
		mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
		mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
		
		mControldDevice = (ManageDevice) GreeApplaction.mControlDevice;
		currentWeekDay= CommonUnit.getWeekByDate();
		// findView must run before setListener and initView, because both use the view fields it
		// assigns.
		findView();
	
		setListener();
		initView();
	}
	
	private void findView(){
		mRandomStartTimeLayout = (RelativeLayout) findViewById(R.id.random_start_time_layout);
		mRandomEndTimeLayout = (RelativeLayout) findViewById(R.id.random_end_time_layout);
		mSelectWeekLayout = (RelativeLayout) findViewById(R.id.select_week_layout);
		
		mStartTimeView = (TextView) findViewById(R.id.start_time_text);
		mEndTimeView = (TextView) findViewById(R.id.end_time_text);
		
		mWeeksText = (TextView) findViewById(R.id.weeks);
	}
	
	@SuppressWarnings("all")
	private void initView(){
		setBackVisible(View.VISIBLE, R.color.white, R.string.cancel);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setRightButtonTextColor(Color.WHITE);
		
		setBodyBackGround(R.color.sp_mini_bg);
		
		if (mAddNewTask) {
			setTitle(R.string.add_random_timer, R.color.white);
			initAddView();
		} else {
			setTitle(R.string.random_timer_setting, R.color.white);
			
			try {
				// The get call throws if the index is outside the list, and the catch below then
				// falls back to add-mode defaults while keeping the edit title.
				AntiTheftTimeInfo randomTimerInfo = ((ManageDevice) mControldDevice).getSpMiniAntiTheftTimeList().get(mEditPostion);
				if (randomTimerInfo != null) {
						
					mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(randomTimerInfo.weeks);
					
					mWeeksText.setText(getweeks(mWeeks));
					
					if (randomTimerInfo.startHour >= 0 && randomTimerInfo.startHour < 24 && randomTimerInfo.startMin >= 0 && randomTimerInfo.startMin < 60) {
						// Subtracting mTimeDiff turns the stored device time into phone time;
						// saveTimeTask adds it back. An out-of-range stored time shows 00:00, and
						// the fields keep their initial 0.
						long onTime = CommonUnit.changeDataToMill(randomTimerInfo.startHour, randomTimerInfo.startMin) - (((long)GreeApplaction.mTimeDiff));
						mStartHour = CommonUnit.getHourByMill(onTime);
						mStartMin = CommonUnit.getMinByMill(onTime);
						mStartTimeView.setText(CommonUnit.toTime(mStartHour, mStartMin));
					} else {
						mStartTimeView.setText(CommonUnit.toTime(0, 0));
					}
					if (randomTimerInfo.endHour >= 0 && randomTimerInfo.endHour < 24 && randomTimerInfo.endtMin >= 0 && randomTimerInfo.endtMin < 60) {
						long offTime = CommonUnit.changeDataToMill(randomTimerInfo.endHour, randomTimerInfo.endtMin) - (((long)GreeApplaction.mTimeDiff));
						mEndHour = CommonUnit.getHourByMill(offTime);
						mEndMin = CommonUnit.getMinByMill(offTime);
						mEndTimeView.setText(CommonUnit.toTime(mEndHour, mEndMin));
					} else {
						mEndTimeView.setText(CommonUnit.toTime(0, 0));
					}
				}
			} catch (Exception e) {		
				initAddView();
			}
		}
	}
	
	private void initAddView(){
		mStartHour = CommonUnit.getPhoneHour();
		// A new task starts two minutes ahead of the phone clock. On minute overflow it drops 60
		// minutes and moves to the next hour, and hour 24 wraps to 0, so 23:59 becomes 00:01.
		mStartMin = CommonUnit.getPhoneMin() + 2;
		if (mStartMin >= 60) {
			mStartMin -= 60;
			mStartHour++;
		}
		if (mStartHour > 23) {
			mStartHour = 0;
		}
		
		mEndHour = mStartHour;
		// The default end is 30 minutes after the start, with the same wrap. A start of 23:45
		// gives an end of 00:15.
		mEndMin = mStartMin + 30;
		if (mEndMin >= 60) {
			mEndMin -= 60;
			mEndHour++;
		}
		if (mEndHour > 23) {
			mEndHour = 0;
		}
		mStartTimeView.setText(formatTime(mStartHour, mStartMin));
		mEndTimeView.setText(formatTime(mEndHour, mEndMin));
	}
	
	private void setListener() {
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {				
				// Both times are turned into minutes since midnight. For example, 22:50 to 23:05
				// gives 1370 and 1385; the gap is 15, below the 20-minute minimum, so a toast is
				// shown and nothing is saved.
				int startTime = mStartHour * 60 + mStartMin;
				int endTime = mEndHour * 60 + mEndMin;
				if(endTime > startTime){
					if((endTime - startTime) < 20){
						Toast.makeText(SpMiniV2RandomTimeEditActivity.this, R.string.error_set_random_time, Toast.LENGTH_LONG).show();
					}else{
						saveTimeTask();
					}
				}else{
					// end time lies on the next day
					endTime = (mEndHour + 24) * 60 + mEndMin;
					// Adding 24 hours to the end handles spans that cross midnight: 23:50 to 00:20
					// gives 1430 and 1460, a gap of 30, so it is saved. Equal start and end times
					// also come here and count as a full 24-hour span.
					if(endTime - startTime < 20){
						Toast.makeText(SpMiniV2RandomTimeEditActivity.this, R.string.error_set_random_time, Toast.LENGTH_LONG).show();
					}else{
						saveTimeTask();
					}
				}
									
			}
		});
		
		mRandomStartTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Re-reads the time from the label so the picker opens at the shown value. If
				// parsing fails, the picker starts from the phone's current time.
				try {
					String[] time = splitHour(mStartTimeView.getText().toString());
					mStartHour = Integer.parseInt(time[0]);
					mStartMin = Integer.parseInt(time[1]);
				} catch (Exception e) {
					mStartHour = CommonUnit.getPhoneHour();
					mStartMin = CommonUnit.getPhoneMin();
				}
				BLTimerAlert.showHourAlert(SpMiniV2RandomTimeEditActivity.this,  mStartHour, mStartMin, new BLTimerAlert.OnHourAlertClick() {
					@Override
					public void onClick(int hour, int min) {
						mStartHour = hour;
						mStartMin = min;
						mStartTimeView.setText(formatTime(mStartHour, mStartMin));
					}
				});	
			}
		});

		
		mRandomEndTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				try {
					String[] time = splitHour(mEndTimeView.getText().toString());
					mEndHour = Integer.parseInt(time[0]);
					mEndMin = Integer.parseInt(time[1]);
				} catch (Exception e) {
					mEndHour = CommonUnit.getPhoneHour();
					mEndMin = CommonUnit.getPhoneMin();
				}
				BLTimerAlert.showHourAlert(SpMiniV2RandomTimeEditActivity.this, mEndHour, mEndMin, new BLTimerAlert.OnHourAlertClick() {
					@Override
					public void onClick(int hour, int min) {
						mEndHour = hour;
						mEndMin = min;
						mEndTimeView.setText(formatTime(mEndHour, mEndMin));
					}
				});
			}
		});
		
		mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// Passes the current flags to the picker. The result comes back under request code
				// 2.
				Intent intent = new Intent();
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(SpMiniV2RandomTimeEditActivity.this, A1SelectWeeksActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}
	
	private String formatYear(int year, int month, int day){
		// Month and day are treated as zero-based and shifted by one, so month 0 and day 0 print
		// as 01 and 01.
		return String.format("%d-%02d-%02d", year, month + 1, day + 1);
	}
	
	private String formatTime(int hour, int min){
		return String.format("%02d:%02d", hour, min);
	}
	
	
	private String getweeks(int[] weeks){
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		// Each selected day's name is appended with two leading spaces. If no day is selected, the
		// run-once text is shown instead.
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
		// Only an OK result for request code 2 is used, and it replaces the whole weekday array.
		if(resultCode == RESULT_OK && requestCode == 2){
			mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
			mWeeksText.setText(getweeks(mWeeks));
		}
	}
	
	private void saveTimeTask(){
		
		// The other three task lists are copied into new lists so the device's own lists stay
		// untouched until the send succeeds.
		ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new  ArrayList<SpminiPeriodicTaskInfo>();
		ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new  ArrayList<BLSP2TimerTaskInfo>();
		ArrayList<SpminiCycleTimer> sp2CycleInfos = new  ArrayList<SpminiCycleTimer>();
		ArrayList<AntiTheftTimeInfo> randomTasks = new ArrayList<AntiTheftTimeInfo>();
		sp2PeriodicTasks.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
		sp2TimerInfos.addAll(mControldDevice.getSpminiInfo().timerTaskList);
		sp2CycleInfos.addAll(mControldDevice.getSpMiniCycleTaskList());
		
		try {
			// The random-time list is deep-copied, so changing an entry below does not change the
			// device's stored entry before the device accepts it. If the copy throws, the empty
			// list created above remains.
			randomTasks = (ArrayList<AntiTheftTimeInfo>) CommonUnit.deepCopy(mControldDevice.getSpMiniAntiTheftTimeList());
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		AntiTheftTimeInfo randomTaskInfo;
		if (mAddNewTask) {
			// In add mode, the list may hold at most one random-time entry.
			if(randomTasks.size() >= 1){
				CommonUnit.toastShow(this, R.string.error_max_1_random_list);
				return;
			}
			randomTaskInfo = new AntiTheftTimeInfo();
		} else {
			randomTaskInfo = randomTasks.get(mEditPostion);
		}
		
		// 30 and 62 stay in place when the label contains a dash or cannot be parsed. They are
		// outside the valid hour and minute ranges, which initView treats as unset and shows as
		// 00:00.
		int startHour = 30;
		int startMin = 62;
		
		if (!mStartTimeView.getText().toString().contains("-")) {
			try {
				String[] startTimeArray = splitHour(mStartTimeView.getText().toString());
				startHour =  Integer.parseInt(startTimeArray[0]);
				startMin =  Integer.parseInt(startTimeArray[1]);				
				// Adding mTimeDiff turns the phone time on the label into device time, the inverse
				// of the step in initView.
				long time = CommonUnit.changeDataToMill(startHour, startMin) + (long)(GreeApplaction.mTimeDiff);
				startHour = CommonUnit.getHourByMill(time);
				startMin = CommonUnit.getMinByMill(time);
				
			} catch (Exception e) {}
		}
		randomTaskInfo.startHour = startHour;
		randomTaskInfo.startMin = startMin;
		
		int endHour = 30;
		int endMin = 62;
		if (!mEndTimeView.getText().toString().contains("-")) {
			try {
				String[] endTimeArray = splitHour(mEndTimeView.getText().toString());
				endHour =  Integer.parseInt(endTimeArray[0]);
				endMin =  Integer.parseInt(endTimeArray[1]);
				long time = CommonUnit.changeDataToMill(endHour, endMin) + (long)(GreeApplaction.mTimeDiff);
				endHour = CommonUnit.getHourByMill(time);
				endMin = CommonUnit.getMinByMill(time);

			} catch (Exception e) {}
		}
		randomTaskInfo.endHour = endHour;
		randomTaskInfo.endtMin = endMin;
		randomTaskInfo.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks);
		randomTaskInfo.runTime = 8;
		
		if (mAddNewTask) {
			randomTaskInfo.enable = 1;
			randomTasks.add(randomTaskInfo);
		} else {
			// In edit mode, randomTaskInfo is the same object as the list entry, so the entry
			// keeps its existing enable value; new entries start enabled.
			randomTaskInfo.enable = randomTasks.get(mEditPostion).enable;
			randomTasks.set(mEditPostion, randomTaskInfo);
		}
		saveTimerTask(sp2PeriodicTasks, sp2TimerInfos, sp2CycleInfos, randomTasks);
	}
	
	private String[] splitYear(String year){
		return year.split("-");
	}
	
	private String[] splitHour(String hour){
		return hour.split(":");
	}
	
	private void saveTimerTask(ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks, ArrayList<BLSP2TimerTaskInfo> spTimerInfos, ArrayList<SpminiCycleTimer> sp2CycleInfos, ArrayList<AntiTheftTimeInfo> randomTasks) {
		
		EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
		// All four lists are sent together, so every list must be passed in full, not just the
		// random-time one.
		editSp2TimerUnit.editSpMiniTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos, sp2CycleInfos, randomTasks, new AsyncTaskCallBack() {
			
			// Created in onPreExecute and dismissed in onPostExecute, so the callback expects
			// onPreExecute to run first.
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(SpMiniV2RandomTimeEditActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// A result code of 0 means success. The device's in-memory lists are then cleared
				// and refilled with exactly the lists that were sent, so local state matches what
				// the device accepted.
				if (resultData != null && resultData.resultCode == 0) {
					mControldDevice.getSpminiInfo().timerTaskList.clear();
					mControldDevice.getSpminiInfo().periodicTaskList.clear();
					mControldDevice.getSpMiniCycleTaskList().clear();
					mControldDevice.getSpMiniAntiTheftTimeList().clear();
					
					mControldDevice.getSpminiInfo().timerTaskList.addAll(spTimerInfos);
					mControldDevice.getSpminiInfo().periodicTaskList.addAll(sp2PeriodicTasks);
					mControldDevice.getSpMiniCycleTaskList().addAll(sp2CycleInfos);
					mControldDevice.getSpMiniAntiTheftTimeList().addAll(randomTasks);
					back();
				}else if (resultData != null){
					// A non-zero code is turned into a message by ErrCodeParseUnit. A null result
					// is reported as a network error, and in both cases the screen stays open.
					CommonUnit.toastShow(SpMiniV2RandomTimeEditActivity.this, ErrCodeParseUnit.parser(SpMiniV2RandomTimeEditActivity.this, resultData.resultCode));
				}else {
					CommonUnit.toastShow(SpMiniV2RandomTimeEditActivity.this, R.string.err_network);
				}
			}
			
		});
	}
	
	private boolean checkExistSameTime(SpminiPeriodicTaskInfo periodTaskInfo){
		// Returns true if this periodic task's on time equals the off time of a one-time timer or
		// another periodic task. The second block checks the reverse, its off time against their
		// on times. Each block runs only when its own time is within 0–23 hours and 0–59 minutes.
		if(periodTaskInfo.onHour >=0 && periodTaskInfo.onHour <24 && periodTaskInfo.onMin >=0 && periodTaskInfo.onMin <60){
			for(BLSP2TimerTaskInfo timerTaskInfo : mControldDevice.getSpminiInfo().timerTaskList){
				//check off time of one-time timers falling on today
				if(periodTaskInfo.weeks[currentWeekDay] == 1 && periodTaskInfo.onHour == timerTaskInfo.offTime.hour && periodTaskInfo.onMin == timerTaskInfo.offTime.minute){
					if(timerTaskInfo.offTime.day == CommonUnit.getDayByMill(System.currentTimeMillis()))
						return true;
				}
				//check off time of one-time timers falling on another day, against the next weekday
				if (periodTaskInfo.weeks[((currentWeekDay + 1) == 7) ? 0 : (currentWeekDay + 1)] == 1 && periodTaskInfo.onHour == timerTaskInfo.offTime.hour && periodTaskInfo.onMin == timerTaskInfo.offTime.minute) {
					if(timerTaskInfo.offTime.day != CommonUnit.getDayByMill(System.currentTimeMillis()))
						return true;
					}
			}
			//check off time of the periodic tasks
			for (SpminiPeriodicTaskInfo timerTaskInfo : mControldDevice.getSpminiInfo().periodicTaskList) {
				if(periodTaskInfo.onHour == timerTaskInfo.offHour && periodTaskInfo.onMin == timerTaskInfo.offMin){
						// Periodic tasks clash if they share any selected weekday. With no shared
						// day, they still count as clashing when their flags for today are equal,
						// and that includes both being 0.
						if(querySameWeekDay(periodTaskInfo.weeks, timerTaskInfo.weeks) != 7){
							return true;
						}else{
							if(periodTaskInfo.weeks[currentWeekDay] == timerTaskInfo.weeks[currentWeekDay]){
								return true;
							}
						}
				}
			}
			
		}
		if(periodTaskInfo.offHour >=0 && periodTaskInfo.offHour <24 && periodTaskInfo.offMin >=0 && periodTaskInfo.offMin <60){
			for(BLSP2TimerTaskInfo timerTaskInfo : mControldDevice.getSpminiInfo().timerTaskList){
				//check on time of one-time timers falling on today
				if(periodTaskInfo.weeks[currentWeekDay] == 1 && periodTaskInfo.offHour == timerTaskInfo.onTime.hour && periodTaskInfo.offMin == timerTaskInfo.onTime.minute){
					if (timerTaskInfo.onTime.day == CommonUnit .getDayByMill(System.currentTimeMillis()))
						return true;
				}
				if (periodTaskInfo.weeks[((currentWeekDay + 1) == 7) ? 0 : (currentWeekDay + 1)] == 1 && periodTaskInfo.offHour == timerTaskInfo.onTime.hour && periodTaskInfo.offMin == timerTaskInfo.onTime.minute) {
					if(timerTaskInfo.onTime.day != CommonUnit.getDayByMill(System.currentTimeMillis()))
						return true;
					}
			}
			//check on time of the periodic tasks
			for (SpminiPeriodicTaskInfo timerTaskInfo : mControldDevice.getSpminiInfo().periodicTaskList) {
				if(periodTaskInfo.offHour == timerTaskInfo.onHour && periodTaskInfo.offMin == timerTaskInfo.onMin){
						if(querySameWeekDay(periodTaskInfo.weeks, timerTaskInfo.weeks) != 7){
							return true;
						}else{
							if(periodTaskInfo.weeks[currentWeekDay] == timerTaskInfo.weeks[currentWeekDay]){
								return true;
							}
						}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first index where both arrays have a 1, or 7 when there is none. For example,
	 * flags set at index 1 in both arrays return 1. The loop runs over week1's length, so week2
	 * must be at least as long.
	 */
	private int querySameWeekDay(int[] week1, int[] week2){
		for (int i = 0; i < week1.length; i++) {
			if(week1[i] == week2[i] && week1[i] == 1){
				return i;						
			}
		}
		return 7;				
	}
}
