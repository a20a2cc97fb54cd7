/*
 * Lets the user create or edit one periodic on/off task of the device held in
 * GreeApplaction.mControlDevice, then sends the whole task list to that device. onCreate reads the
 * intent extras, binds the views, installs the listeners and then fills the form, either from the
 * task at the given position or with default times. The time pickers, the week picker and the two
 * switches change only the on-screen text and the enable flags. Save reads them back, shifts each
 * time by GreeApplaction.mTimeDiff, builds a new task into a copy of the list and passes it to
 * EditSp2TimerUtil. The device's periodic list is replaced only when the send reports result code
 * 0.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.util.ArrayList;

public class HonyarSlTimerEditActivity extends TitleActivity{

	private ManageDeviceEntity mControlDevice;
	/**
	 * Bit index for a new task's enable mask: savaEditTime sets enable to 1 << mKeyValue, so 0
	 * gives 1 and 2 gives 4.
	 */
	private int mKeyValue;
	/**
	 * Index into the device's periodic list; initView loads that task when the index is in range,
	 * and savaEditTime replaces it when editing.
	 */
	private int mEditPosition;
	private RelativeLayout mOnTimeLayout;
	private RelativeLayout mOffTimeLayout;
	private RelativeLayout mSelectWeekLayout;
	private TextView mWeeksText;
	private TextView mOnTimeText;
	private TextView mOffTimeText;
	private Button mOnTimeEnableView;
	private Button mOffTimeEnableView;

	/**
	 * These mirror the on/off switches. savaEditTime reads only these flags, not the switch
	 * drawables, so each toggle must update both.
	 */
	private boolean mOnEnable = true;
	private boolean mOffEnable = true;
	/**
	 * True unless the intent says otherwise; chooses between appending a task and replacing the
	 * one at mEditPosition.
	 */
	private boolean mAddNewTask;
	/**
	 * One entry per weekday, where 1 marks a selected day; all zeros shows as a one-time task. The
	 * week picker's result replaces the whole array.
	 */
	private int[] mWeeks = new int[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_timer_edit_layout);
		setBackVisible();

		// The cast expects the shared device to be a ManageDeviceEntity; its periodic and timer
		// lists feed both the form and the save.
		mControlDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
		mKeyValue = getIntent().getIntExtra("INTENT_ACTION", 0);
		mEditPosition = getIntent().getIntExtra("INTENT_POSITION", 0);
		mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW", true);
		setTitle(R.string.date_task);

		// Order matters: the listeners and initView use the views that findView binds.
		findView();
		setListener();
		initView();
	}

	private void findView(){
		mWeeksText = (TextView) findViewById(R.id.weeks);
		mOnTimeText = (TextView) findViewById(R.id.on_time_text);
		mOffTimeText = (TextView) findViewById(R.id.off_time_text);

		mOnTimeEnableView = (Button) findViewById(R.id.period_on_time_enable_button);
		mOffTimeEnableView = (Button) findViewById(R.id.period_off_time_enable_button);

		mOnTimeLayout = (RelativeLayout)findViewById(R.id.period_on_time_layout);
		mOffTimeLayout = (RelativeLayout)findViewById(R.id.period_off_time_layout);
		mSelectWeekLayout = (RelativeLayout) findViewById(R.id.select_week_layout);
		// the light's timers have one type, so the shared layout's type row stays hidden
		findViewById(R.id.select_time_type_layout).setVisibility(View.GONE);
	}

	private void setListener(){
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				savaEditTime();

			}
		});
		mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(HonyarSlTimerEditActivity.this, A1SelectWeeksActivity.class);
				// Request code 2 is the one onActivityResult checks. The current mWeeks is passed
				// so the picker can show the present selection.
				startActivityForResult(intent, 2);
			}
		});

		mOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if(mOnEnable){
					mOnEnable = false;
					mOnTimeEnableView.setBackgroundResource(R.drawable.switch_off);
				}else{
					mOnEnable = true;
					mOnTimeEnableView.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});


		mOffTimeEnableView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if(mOffEnable){
					mOffEnable = false;
					mOffTimeEnableView.setBackgroundResource(R.drawable.switch_off);
				}else{
					mOffEnable = true;
					mOffTimeEnableView.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});

		mOnTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				int hour;
				int min;
				try{
					// Parses the shown HH:mm text to seed the picker; when that fails, as with the
					// error text, the phone's current time is used instead.
					String[] time = mOnTimeText.getText().toString().split(":");
					hour = Integer.parseInt(time[0]);
					min = Integer.parseInt(time[1]);
				} catch (Exception e) {
					hour = CommonUtil.getPhoneHour();
					min = CommonUtil.getPhoneMin();
				}

				BLTimerAlert.showHourAlert(HonyarSlTimerEditActivity.this, hour, min,
						new BLTimerAlert.OnHourAlertClick() {
							@Override
							public void onClick(int hour, int min) {
								mOnTimeText.setText(formatTime(hour, min));
							}
						});

			}
		});

		mOffTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				int hour;
				int min;
				try{
					String[] time = mOffTimeText.getText().toString().split(":");
					hour = Integer.parseInt(time[0]);
					min = Integer.parseInt(time[1]);
				} catch (Exception e) {
					hour = CommonUtil.getPhoneHour();
					min = CommonUtil.getPhoneMin();
				}

				BLTimerAlert.showHourAlert(HonyarSlTimerEditActivity.this, hour, min,
						new BLTimerAlert.OnHourAlertClick() {
							@Override
							public void onClick(int hour, int min) {
								mOffTimeText.setText(formatTime(hour, min));
							}
						});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful week pick replaces mWeeks and refreshes its label; a cancelled pick
		// leaves both unchanged.
		if(resultCode == RESULT_OK && requestCode == 2){
			mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
			mWeeksText.setText(getweeks(mWeeks));
		}
	}

	private void initView(){
		// The branch depends only on the position, not on mAddNewTask, so any position inside the
		// list prefills the form from that task.
		if(mEditPosition < mControlDevice.getSp2PeriodicTaskList().size()){
			BLSP2PeriodicTaskInfo spTimerInfo = mControlDevice.getSp2PeriodicTaskList().get(mEditPosition);
			mWeeks = spTimerInfo.weeks;

			// Hour must be 0..23 and minute 0..59. Anything else, such as the 30 and 62 that
			// savaEditTime writes for an unset time, shows the error text and turns the switch
			// off.
			if (spTimerInfo.onHour < 0 || spTimerInfo.onHour >= 24
					|| spTimerInfo.onMin < 0 || spTimerInfo.onMin >= 60) {
				mOnTimeText.setText(R.string.err_time);
				mOnTimeEnableView.setBackgroundResource(R.drawable.switch_off);
				mOnEnable = false;
			} else {
				// Device times are shifted for display by subtracting GreeApplaction.mTimeDiff;
				// savaEditTime adds it back, so the two conversions must stay inverse.
				long onTime = CommonUtil.changeDataToMill(spTimerInfo.onHour, spTimerInfo.onMin) - GreeApplaction.mTimeDiff;

				int onHour = CommonUtil.getHourByMill(onTime);
				int onMin = CommonUtil.getMinByMill(onTime);

				mOnEnable = true;
				mOnTimeEnableView.setBackgroundResource(R.drawable.switch_on);
				mOnTimeText.setText(formatTime(onHour, onMin));
			}


			if (spTimerInfo.offHour < 0 || spTimerInfo.offHour >= 24
					|| spTimerInfo.offMin < 0 || spTimerInfo.offMin >= 60) {
				mOffEnable = false;
				mOffTimeText.setText(R.string.err_time);
				mOffTimeEnableView.setBackgroundResource(R.drawable.switch_off);
			} else {

				long offTime = CommonUtil.changeDataToMill(spTimerInfo.offHour, spTimerInfo.offMin) - GreeApplaction.mTimeDiff;
				int offHour = CommonUtil.getHourByMill(offTime);
				int offMin = CommonUtil.getMinByMill(offTime);

				mOffEnable = true;
				mOffTimeEnableView.setBackgroundResource(R.drawable.switch_on);
				mOffTimeText.setText(formatTime(offHour, offMin));
			}
			mWeeksText.setText(getweeks(spTimerInfo.weeks));
		}else{
			int curentHours  =  CommonUtil.getPhoneHour();
			// Defaults: on two minutes from now, off five minutes later. At 14:58 the minute
			// reaches 60, so on becomes 15:00 and off 15:05.
			int curentMin = CommonUtil.getPhoneMin() + 2;
			if(curentMin >= 60){
				curentMin -= 60;
				curentHours ++;
			}
			// Only a rollover can push the hour past 23, and it wraps to midnight without moving
			// the day.
			if(curentHours > 23){
				curentHours = 0;
			}

			int OffHours = curentHours;
			// The rollover subtracts 60: an on time of 23:57 gives 00:02.
			int OffMin = curentMin + 5;
			if(OffMin >= 60){
				OffMin -= 60;
				OffHours++;
			}
			if(OffHours > 23){
				OffHours = 0;
			}

			mOnTimeText.setText(formatTime(curentHours, curentMin));
			mOffTimeText.setText(formatTime(OffHours, OffMin));
		}
	}

	/**
	 * Zero-pads both parts, so 9 and 5 give 09:05, which the pickers and splitHour later split on
	 * the colon.
	 */
	private String formatTime(int hour, int min) {
		return String.format("%02d:%02d", hour, min);
	}

	private String getweeks(int[] weeks) {
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);

		// Index i of weeks picks entry i of week_array, and each chosen day gets two leading
		// spaces, so {0,1,0,0,0,0,0} gives two spaces followed by the second name.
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

	
	private void savaEditTime() {
		// Works on a copy so that the device's list stays unchanged if the limit check returns
		// early or the send fails.
		ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
		sp2PeriodicTasks.addAll(mControlDevice.getSp2PeriodicTaskList());

		BLSP2PeriodicTaskInfo blsp2TimerTaskInfo;
		if (mAddNewTask) {
			// A new task is refused once eight are stored; editing an existing task has no such
			// limit.
			if (sp2PeriodicTasks.size() >= 8) {
				CommonUtil.toastShow(this,
						R.string.error_max_8_period_list);
				return;
			}
			blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
		}else{
			blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
		}
		// Both done flags start at 0 and become 1 for a side that is switched off or whose text
		// shows a dash.
		blsp2TimerTaskInfo.onTimeDone = 0;
		blsp2TimerTaskInfo.offTimeDone = 0;

		// out-of-range values mark a time as unset
		int onHour = 30;
		int onMin = 62;
		// Text containing a dash is handled like a disabled time: it keeps 30 and 62 and sets the
		// done flag. A parse failure inside the try also leaves those unset values.
		if (mOnEnable && !mOnTimeText.getText().toString().contains("-")) {
			try {
				String[] onTimeArray = splitHour(mOnTimeText.getText().toString());

				onHour = Integer.parseInt(onTimeArray[0]);
				onMin = Integer.parseInt(onTimeArray[1]);

				// Adding mTimeDiff converts the phone time back to device time, the inverse of the
				// shift in initView.
				long onTime = CommonUtil.changeDataToMill(onHour, onMin) + GreeApplaction.mTimeDiff;
				onHour = CommonUtil.getHourByMill(onTime);
				onMin = CommonUtil.getMinByMill(onTime);
			} catch (Exception e) {
			}
		} else {
			blsp2TimerTaskInfo.onTimeDone = 1;
		}

		blsp2TimerTaskInfo.onHour = onHour;
		blsp2TimerTaskInfo.onMin = onMin;

		int offHour = 30;
		int offMin = 62;
		// The off time follows the same rules as the on time.
		if (mOffEnable && !mOffTimeText.getText().toString().contains("-")) {
			try {
				String[] offTimeArray = splitHour(mOffTimeText.getText().toString());
				offHour = Integer.parseInt(offTimeArray[0]);
				offMin = Integer.parseInt(offTimeArray[1]);
				long offTime = CommonUtil.changeDataToMill(offHour, offMin) + GreeApplaction.mTimeDiff;
				offHour = CommonUtil.getHourByMill(offTime);
				offMin = CommonUtil.getMinByMill(offTime);
			} catch (Exception e) {
			}
		} else {
			blsp2TimerTaskInfo.offTimeDone = 1;
		}

		blsp2TimerTaskInfo.offHour = offHour;
		blsp2TimerTaskInfo.offMin = offMin;
		
		blsp2TimerTaskInfo.weeks = mWeeks;

		if (mAddNewTask) {
			// A new task gets the bit for mKeyValue; an edited task keeps the enable mask of the
			// task it replaces.
			blsp2TimerTaskInfo.enable =  1 << mKeyValue;
			sp2PeriodicTasks.add(blsp2TimerTaskInfo);
		} else {
			blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPosition).enable;
			sp2PeriodicTasks.set(mEditPosition, blsp2TimerTaskInfo);
		}

		saveTimerTask( sp2PeriodicTasks,
				mControlDevice.getSp2TimerTaskInfoList());
		
	}

	private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks,
			ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
		// Sends the new periodic list together with the device's current timer list, which is
		// passed on unchanged.
		EditSp2TimerUtil timerUtil = new EditSp2TimerUtil();
		timerUtil.editTimerTask(mControlDevice, sp2PeriodicTasks, spTimerInfos, new AsyncTaskCallBack() {
			private MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				// The dialog is created here and dismissed in onPostExecute, so onPreExecute must
				// run first.
				myProgressDialog = MyProgressDialog.createDialog(HonyarSlTimerEditActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// A null result is reported as a network error, and a non-zero code is turned into
				// a message by ErrCodeParseUtil; in both cases the screen stays open and the
				// device list is untouched.
				if (resultData != null && resultData.resultCode == 0) {
					// On success the periodic list takes the saved copy.
					mControlDevice.getSp2PeriodicTaskList().clear();
					mControlDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
					HonyarSlTimerEditActivity.this.back();
				} else if (resultData != null) {
					CommonUtil.toastShow(HonyarSlTimerEditActivity.this,
							ErrCodeParseUtil.parser(HonyarSlTimerEditActivity.this, resultData.resultCode));
				} else {
					CommonUtil.toastShow(HonyarSlTimerEditActivity.this, R.string.err_network);
				}
			}
		});
	}

	/**
	 * Splits on the colon. For text without a colon the array has a single element, so reading
	 * index 1 throws, and the callers' catch blocks absorb that.
	 */
	private String[] splitHour(String hour){
		return hour.split(":");
	}

}
