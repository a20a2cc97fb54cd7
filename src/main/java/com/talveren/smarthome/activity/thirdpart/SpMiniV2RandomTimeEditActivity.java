/*
 * Lets the user add or edit the single random timer of the plug held in
 * GreeApplaction.mControlDevice. onCreate reads add-or-edit mode and the list position from the
 * intent, then runs findView, setListener and initView in that order, because the later two use
 * the views the first one finds. The screen shows times in phone time. Loading subtracts
 * GreeApplaction.mTimeDiff from the device's time, and saving adds it back. Saving checks for a
 * span of at least 20 minutes, copies all four task lists of the device, puts the edited random
 * task into its copy and sends every list through EditSp2TimerUtil. The device's cached lists are
 * replaced only when the reply's result code is 0.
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
import com.talveren.smarthome.util.EditSp2TimerUtil;
import com.talveren.smarthome.util.thirdpart.ConvertWeekUtil;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 新版SP2的随机定时器
 */

public class SpMiniV2RandomTimeEditActivity extends TitleActivity {
	
	private RelativeLayout mRandomStartTimeLayout;
	private RelativeLayout mRandomEndTimeLayout;
	private RelativeLayout mSelectWeekLayout;
	
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	
	/**
	 * Start and end hour and minute in phone time, set by the defaults, the loaded task or the
	 * picker. The save check reads these fields, but saveTimeTask parses the text views again.
	 */
	private int mStartHour, mStartMin, mEndHour, mEndMin;
	/**
	 * Seven day flags in phone order, where 1 means the day is selected. ConvertWeekUtil maps them
	 * to and from the device's order.
	 */
	private int[] mWeeks = new int[7];
	private TextView mWeeksText;
	
	private ManageDeviceEntity mControldDevice;
	/**
	 * Defaults to true when the intent has no extra, so the screen then opens in add mode.
	 */
	private boolean mAddNewTask;
	/**
	 * Index into the device's random task list. It is used only in edit mode.
	 */
	private int mEditPostion;
	/**
	 * Read only by checkExistSameTime, as an index into seven-entry week arrays.
	 */
	private int currentWeekDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_mini_random_timer_edit_layout);
		mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
		mEditPostion = getIntent().getIntExtra("INTENT_POSITION", 0);
		mControldDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		currentWeekDay=CommonUtil.getWeekByDate();
		findView();
		setListener();
		initView();
	}
	
	private void findView() {
		mRandomStartTimeLayout = (RelativeLayout) findViewById(R.id.random_start_time_layout);
		mRandomEndTimeLayout = (RelativeLayout) findViewById(R.id.random_end_time_layout);
		mSelectWeekLayout = (RelativeLayout) findViewById(R.id.select_week_layout);
		
		mStartTimeView = (TextView) findViewById(R.id.start_time_text);
		mEndTimeView = (TextView) findViewById(R.id.end_time_text);
		
		mWeeksText = (TextView) findViewById(R.id.weeks);
		
	}
	
	private void initView() {
		setBackVisible(0, R.color.black,R.string.cancel);
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		setRightButtonTextColor(Color.BLACK);
		setBodyBackGround(R.color.sp_mini_bg);
		if(mAddNewTask) {
			setTitle(R.string.add_random_timer,R.color.white);
			initAddView();
		} else {
			setTitle(R.string.random_timer_setting,R.color.white);
			// Any exception while reading or converting the stored task, such as a bad index,
			// falls back to the add-mode defaults.
			try {
				AntiTheftTimeInfo timeInfo = mControldDevice.getSpMiniAntiTheftTimeList().get(mEditPostion);
				if(timeInfo != null) {
					mWeeks = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(timeInfo.weeks);
					mWeeksText.setText(this.getweeks(mWeeks));
					// Only a stored time within 0–23 hours and 0–59 minutes is converted.
					// Otherwise the view shows 00:00 and the fields keep their previous values,
					// which are 0 on a fresh screen.
					if(timeInfo.startHour >= 0 && timeInfo.startHour < 24 &&
							timeInfo.startMin >= 0 && timeInfo.startMin< 60) {
						// Subtracting mTimeDiff turns the device's time into phone time.
						// saveTimeTask does the reverse by adding it.
						long currentOnMils = CommonUtil.changeDataToMill(timeInfo.startHour,timeInfo.startMin) - GreeApplaction.mTimeDiff;
						mStartHour = CommonUtil.getHourByMill(currentOnMils);
						mStartMin = CommonUtil.getMinByMill(currentOnMils);
						mStartTimeView.setText(CommonUtil.toTime(mStartHour, mStartMin));
					}else{
						mStartTimeView.setText(CommonUtil.toTime(0,0));
					}
					
					if(timeInfo.endHour >= 0 && timeInfo.endHour < 24 &&
							timeInfo.endtMin >= 0 && timeInfo.endtMin< 60) {
						long currentOnMils = CommonUtil.changeDataToMill(timeInfo.endHour,timeInfo.endtMin) - GreeApplaction.mTimeDiff;
						mEndHour = CommonUtil.getHourByMill(currentOnMils);
						mEndMin = CommonUtil.getMinByMill(currentOnMils);
						mEndTimeView.setText(CommonUtil.toTime(mEndHour, mEndMin));
					}else{
						mEndTimeView.setText(CommonUtil.toTime(0,0));
					}
				}
			} catch (Exception e) {
				initAddView();
			}
		}
	}
	
	private void initAddView() {
		mStartHour = CommonUtil.getPhoneHour();
		// The default start is two minutes from now. On rollover 60 minutes are dropped, so
		// 10:58 gives 11:00 and 10:59 gives 11:01.
		mStartMin = CommonUtil.getPhoneMin() + 2;
		if(mStartMin >= 60) {
			mStartMin -= 60;
			mStartHour++;
		}
		// The hour increment can reach 24, which wraps to 0. For example, 23:59 gives a start of
		// 00:01.
		if(mStartHour > 23) {
			mStartHour = 0;
		}
		mEndHour = mStartHour;
		// The default end is 30 minutes after the start. On rollover 60 minutes are dropped, so
		// a start of 11:40 gives 12:10.
		mEndMin = mStartMin + 30;
		if(mEndMin >= 60) {
			mEndMin -= 60;
			mEndHour++;
		}
		// Same wrap for the end: a start of 23:40 gives an end of 00:10.
		if(mEndHour > 23) {
			mEndHour = 0;
		}
		mStartTimeView.setText(formatTime(mStartHour,mStartMin));
		mEndTimeView.setText(formatTime(mEndHour,mEndMin));
	}
	
	
	private void setListener() {
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Both values are minutes since midnight. For example, a start of 22:50 (1370) and
				// an end of 23:05 (1385) are only 15 apart, so a toast is shown and nothing is
				// saved.
				int startMils = mStartHour * 60 + mStartMin;
				int endMils = mEndHour * 60 + mEndMin;
				if(endMils > startMils) {
					if((endMils - startMils) < 20){
						Toast.makeText(SpMiniV2RandomTimeEditActivity.this, R.string.error_set_random_time,Toast.LENGTH_LONG).show();
					} else {
						saveTimeTask();
					}
				} else {
					// An end at or before the start counts as the next day. A start of 23:50
					// (1430) and an end of 00:15 give 1455 − 1430 = 25, which is enough to save.
					// Equal times give 1440, a whole day.
					if(((mEndHour + 24) * 60 + mEndMin - startMils) < 20){
						Toast.makeText(SpMiniV2RandomTimeEditActivity.this, R.string.error_set_random_time,Toast.LENGTH_LONG).show();
					} else {
						saveTimeTask();
					}
					
				}
				
			}
		});
		
		mRandomStartTimeLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				String  time[];
				try {
					// Re-reads the shown text so the picker opens at the displayed time. If the
					// text does not parse as "H:M", the phone's current time is used.
					time = mStartTimeView.getText().toString().split(":");
					mStartHour = Integer.parseInt(time[0]);
					mStartMin =  Integer.parseInt(time[1]);
				} catch (Exception e) {
					mStartHour = CommonUtil.getPhoneHour();
					mStartMin = CommonUtil.getPhoneMin();
				}
				
				BLTimerAlert.showHourAlert(SpMiniV2RandomTimeEditActivity.this, 
						mStartHour, mStartMin, new BLTimerAlert.OnHourAlertClick() {
					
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
				String  time[];
				try {
					// Same parse-then-pick flow as the start picker, applied to the end time.
					time = mEndTimeView.getText().toString().split(":");
					mEndHour = Integer.parseInt(time[0]);
					mEndMin =  Integer.parseInt(time[1]);
				} catch (Exception e) {
					mEndHour = CommonUtil.getPhoneHour();
					mEndMin = CommonUtil.getPhoneMin();
				}
				
				BLTimerAlert.showHourAlert(SpMiniV2RandomTimeEditActivity.this, 
						mEndHour, mEndMin, new BLTimerAlert.OnHourAlertClick() {
					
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
				Intent intent = new Intent();
				// Passes the current selection. A RESULT_OK reply under the same key and request
				// code 2 is handled in onActivityResult.
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(SpMiniV2RandomTimeEditActivity.this, A1SelectWeeksActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}
	
	
	private String formatYear(int year,int month,int day) {
		return String.format("%d-%02d-%02d", year,(month + 1),(day + 1));
	}
	
	private String formatTime(int hour,int min) {
		return String.format("%02d:%02d", hour,min);
	}
	
	/**
	 * Joins the names from week_array for each day flagged 1, each name preceded by two spaces, in
	 * phone order. For example, [1,0,1,0,0,0,0] gives "  " + name[0] + "  " + name[2]. With no day
	 * selected, the run_one_time text is shown instead.
	 */
	private String getweeks(int[] weeks) {
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for(int i = 0; i < weeks.length; i++) {
			if(weeks[i] == 1) {
				selectWeek += "  " + weeksStrings[i];
			}
		}

		if (selectWeek.equals("")){
			selectWeek = getString(R.string.run_one_time);
		}
		
		return selectWeek;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply for request code 2 replaces mWeeks and the label. Other results
		// leave the selection unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
				mWeeksText.setText(getweeks(mWeeks));
				break;
			}
		}
	}
	
	private void saveTimeTask() {
		// The device's lists are copied into new lists, so the cached lists stay unchanged until
		// the device confirms.
		ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<SpminiPeriodicTaskInfo>();
		ArrayList<BLSP2TimerTaskInfo> sp2TimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
		ArrayList<SpminiCycleTimer> sp2CycleInfos  = new ArrayList<SpminiCycleTimer>();
		ArrayList<AntiTheftTimeInfo> randomTasks  = new ArrayList<AntiTheftTimeInfo>();
		
		sp2PeriodicTasks.addAll(mControldDevice.getSpminiInfo().periodicTaskList);
		sp2TimerInfos.addAll(mControldDevice.getSpminiInfo().timerTaskList);
		sp2CycleInfos.addAll(mControldDevice.getSpMiniCycleTaskList());
		try {
			// The random list is deep-copied, so changing an entry does not touch the cached
			// object. If copying throws, randomTasks stays the new empty list.
			randomTasks = CommonUtil.deepCopy(mControldDevice.getSpMiniAntiTheftTimeList());
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		
		AntiTheftTimeInfo randomTaskInfo;
		if(mAddNewTask) {
			// At most one random task is allowed. Adding while one exists shows an error and sends
			// nothing.
			if(randomTasks.size() >= 1) {
				CommonUtil.toastShow(this, R.string.error_max_1_random_list);
				return;
			}
			randomTaskInfo = new AntiTheftTimeInfo();
		} else {
			randomTaskInfo = randomTasks.get(mEditPostion);
		}
		long time = 0;
		// 30 and 62 are kept when the text contains "-" or fails to parse. They lie outside the
		// ranges initView accepts, so reopening such a task shows 00:00.
		int startHour = 30, startMin = 62, endHour = 30, endMin = 62;
		if(!mStartTimeView.getText().toString().contains("-")) {
			try {
				String[] startTimeArray  = splitHour(mStartTimeView.getText().toString());
				startHour = Integer.parseInt(startTimeArray[0]);
				startMin =  Integer.parseInt(startTimeArray[1]);
				time = CommonUtil.changeDataToMill(startHour, startMin);
				// Adding mTimeDiff turns the shown phone time into device time, the reverse of the
				// step in initView.
				time += GreeApplaction.mTimeDiff;
				startHour = CommonUtil.getHourByMill(time);
				startMin = CommonUtil.getMinByMill(time);
				
			}catch (Exception e) {}
		}
		randomTaskInfo.startHour = startHour;
		randomTaskInfo.startMin = startMin;
				
		if(!mEndTimeView.getText().toString().contains("-")) {
			try {
				String[] endTimeArray  = splitHour(mEndTimeView.getText().toString());
				endHour = Integer.parseInt(endTimeArray[0]);
				endMin =  Integer.parseInt(endTimeArray[1]);
				time = CommonUtil.changeDataToMill(endHour, endMin);
				time += GreeApplaction.mTimeDiff;
				endHour = CommonUtil.getHourByMill(time);
				endMin = CommonUtil.getMinByMill(time);
			}catch (Exception e) {}
		}
	
				
		randomTaskInfo.endHour = endHour;
		randomTaskInfo.endtMin = endMin;
		
		// The week flags are converted to device order before sending.
		randomTaskInfo.weeks = ConvertWeekUtil.getNewWeeksFromPhoneToDevice(mWeeks);
		randomTaskInfo.runTime = 8;
		// A new task starts enabled and is appended. An edited task keeps its enable flag and
		// replaces the entry at mEditPostion.
		if(mAddNewTask) {
			randomTaskInfo.enable = 1;
			randomTasks.add(randomTaskInfo);
		} else{
			randomTaskInfo.enable = randomTasks.get(mEditPostion).enable;
			randomTasks.set(mEditPostion, randomTaskInfo);
		}
		// All four lists are sent together, including the three that were not edited.
		saveTimerTask(sp2PeriodicTasks, sp2TimerInfos,sp2CycleInfos, randomTasks);
		
	}

	private String[] splitYear(String year) {
		return year.split("-");
	}

	private String[] splitHour(String hour) {
		return hour.split(":");
	}
	
	private void saveTimerTask(ArrayList<SpminiPeriodicTaskInfo> sp2PeriodicTasks, ArrayList<BLSP2TimerTaskInfo> spTimerInfos,
			ArrayList<SpminiCycleTimer> sp2CycleInfos,ArrayList<AntiTheftTimeInfo> randomTasks) {
		// The callback shows a progress dialog in onPreExecute and dismisses it when the result
		// arrives.
		EditSp2TimerUtil editSp2TimerUtil = new EditSp2TimerUtil();
		editSp2TimerUtil.editSpMiniTimerTask(mControldDevice, sp2PeriodicTasks, spTimerInfos,sp2CycleInfos,randomTasks,
				new AsyncTaskCallBack() {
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
						// A result code of 0 means success. The cached lists are cleared and
						// refilled in place, so anything holding those same list objects sees the
						// new tasks, and back() then closes the screen.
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
						} else {
							// A non-zero code is turned into a message by ErrCodeParseUtil. A null
							// result shows the network error.
							if(resultData != null) {
								CommonUtil.toastShow(SpMiniV2RandomTimeEditActivity.this, ErrCodeParseUtil.parser(SpMiniV2RandomTimeEditActivity.this, resultData.resultCode));
							}else {
								CommonUtil.toastShow(SpMiniV2RandomTimeEditActivity.this, R.string.err_network);
							}
						}
					}

				});	
	}
	/**
     * 检查任务是否和其他任务时间重叠
     * @param periodTaskInfo
     */
	@SuppressWarnings("unused")
	private boolean checkExistSameTime(SpminiPeriodicTaskInfo periodTaskInfo) {
		if(periodTaskInfo.onHour >= 0 && periodTaskInfo.onHour < 24 &&
				periodTaskInfo.onMin >= 0 && periodTaskInfo.onMin < 60){
			for (BLSP2TimerTaskInfo task : mControldDevice.getSpminiInfo().timerTaskList) {   //周期开和某一任务关重叠
				if((periodTaskInfo.weeks[currentWeekDay] == 1) && (periodTaskInfo.onHour == task.offTime.hour &&
						periodTaskInfo.onMin == task.offTime.minute)//时分相同,星期也相同 
						&& (task.offTime.day == CommonUtil.getDayByMill(System.currentTimeMillis()) )) {//24小时内
					return true;
				} else if((periodTaskInfo.weeks[(currentWeekDay + 1) == 7 ?  0 : currentWeekDay + 1] == 1) && (periodTaskInfo.onHour == task.offTime.hour &&
						periodTaskInfo.onMin == task.offTime.minute)//时分相同,星期也相同 
						&& (task.offTime.day != CommonUtil.getDayByMill(System.currentTimeMillis()) )) {//24小时外
					return true;
				}
			}
			for (SpminiPeriodicTaskInfo task : mControldDevice.getSpminiInfo().periodicTaskList) {   //周期开和其他周期关重叠
				if(periodTaskInfo.onHour == task.offHour && periodTaskInfo.onMin == task.offMin) {
					// A match is found if the two tasks share any selected day. If they share
					// none, it still matches when their flags at currentWeekDay are equal, which
					// includes both being 0.
					if(querySameWeekDay(periodTaskInfo.weeks, task.weeks) != 7) {
						return true;
					} else if(periodTaskInfo.weeks[currentWeekDay] == task.weeks[currentWeekDay]) {
						return true;
					}
				}
			}
		} 
		if(periodTaskInfo.offHour >= 0 && periodTaskInfo.offHour < 24 &&
				periodTaskInfo.offMin >= 0 && periodTaskInfo.offMin < 60){
			for (BLSP2TimerTaskInfo task : mControldDevice.getSpminiInfo().timerTaskList) {   //周期关和某一任务开重叠
				if((periodTaskInfo.weeks[currentWeekDay] == 1) && (periodTaskInfo.offHour == task.onTime.hour && //时分相同,星期也相同 
						periodTaskInfo.offMin == task.onTime.minute)
						&& (task.onTime.day == CommonUtil.getDayByMill(System.currentTimeMillis()) ) ) { //24小时内
					return true;
				} else if((periodTaskInfo.weeks[(currentWeekDay + 1) == 7 ?  0 : currentWeekDay + 1] == 1) && (periodTaskInfo.offHour == task.onTime.hour && //时分相同,星期也相同 
						periodTaskInfo.offMin == task.onTime.minute)
						&& (task.onTime.day != CommonUtil.getDayByMill(System.currentTimeMillis()) )) { //24小时外
					return true;
				}
			}
			for (SpminiPeriodicTaskInfo task : mControldDevice.getSpminiInfo().periodicTaskList) {   //周期关和其他周期开重叠
				if(periodTaskInfo.offHour == task.onHour && periodTaskInfo.offMin == task.onMin) {
					if(querySameWeekDay(periodTaskInfo.weeks, task.weeks) != 7) {
						return true;
					} else if(periodTaskInfo.weeks[currentWeekDay] == task.weeks[currentWeekDay]) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Returns the first index where both arrays hold 1, or 7 when there is none. The loop runs
	 * over the length of the first array, so the second must be at least as long.
	 */
	private int querySameWeekDay(int[] week, int[] weeks) {
		for (int i = 0; i < week.length; i++) {
			if(week[i] == weeks[i]) {
				if(week[i] == 1) {
					return i;
				}
			}
		}
		return 7;
	}
	
}
