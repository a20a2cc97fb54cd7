/*
 * Edits one weekly on/off task, or adds a new one, for the device shared through
 * GreeApplaction.mControlDevice. onCreate reads the intent extras and then calls findView,
 * setListener and initView in that order, because the last two use the views the first one finds.
 * initView fills the screen from the stored task, or with default times for a new one. Saving
 * builds a copy of the periodic list that includes the edited task and sends it, with the device's
 * timer list, through EditSp2TimerUnit. The device's own list is replaced only after a zero result
 * code.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.util.ArrayList;

public class HonyarSlTimerEditActivity extends TitleActivity {

	private RelativeLayout mSelectWeekLayout;
	private RelativeLayout mOnTimeLayout;
	private RelativeLayout mOffTimeLayout;

	private TextView mWeeksText;
	private TextView mOnTimeText;
	private TextView mOffTimeText;

	private Button mOnTimeEnableView;
	private Button mOffTimeEnableView;

	/**
	 * Save reads only these flags, so each one must stay in step with its switch drawable; when a
	 * flag is false, that half of the task is saved as done with placeholder values.
	 */
	private boolean mOnEnable = true;
	private boolean mOffEnable = true;
	
	/**
	 * Seven day flags, where the value 1 means the day is selected; the array is replaced by the
	 * week picker's result or by the array of the task being edited.
	 */
	private int[] mWeeks = new int[7];
	/**
	 * A missing extra means a new task is added.
	 */
	private boolean mAddNewTask;
	private ManageDevice mControlDevice;
	/**
	 * Index into the device's periodic task list; it defaults to 0 when the extra is absent.
	 */
	private int mEditPosition;
	/**
	 * Shift count for the enable bit of a new task; for example, 2 gives enable = 4.
	 */
	private int mKeyValue;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sp_timer_edit_layout);
		setBackVisible();
		
		mControlDevice = (ManageDevice) GreeApplaction.mControlDevice;
		
		mKeyValue = getIntent().getIntExtra("INTENT_ACTION", 0);
		mEditPosition = getIntent().getIntExtra("INTENT_POSITION", 0);
		mAddNewTask = getIntent().getBooleanExtra("INTENT_ADD_TIME_NEW",
				true);
	
		setTitle(R.string.date_task);

		findView();
		setListener();
		initView();
	}
	
	private void findView() {
		mWeeksText = (TextView) findViewById(R.id.weeks);
		mOnTimeText = (TextView) findViewById(R.id.on_time_text);
		mOffTimeText = (TextView) findViewById(R.id.off_time_text);

		mOnTimeEnableView = (Button) findViewById(R.id.period_on_time_enable_button);
		mOffTimeEnableView = (Button) findViewById(R.id.period_off_time_enable_button);

		mOnTimeLayout = (RelativeLayout) findViewById(R.id.period_on_time_layout);
		mOffTimeLayout = (RelativeLayout) findViewById(R.id.period_off_time_layout);
		mSelectWeekLayout = (RelativeLayout) findViewById(R.id.select_week_layout);
	}
	
	private void setListener() {
		this.setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				savaEditTime();
			}
		});
		
		mSelectWeekLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent weekActivity = new Intent();
				// Request code 2 is the only code that onActivityResult accepts.
				weekActivity.putExtra("INTENT_ADD_TIMER", mWeeks);
				weekActivity.setClass(HonyarSlTimerEditActivity.this,
						A1SelectWeeksActivity.class);
				startActivityForResult(weekActivity, 2);
			}
		});
		
		mOnTimeEnableView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mOnEnable) {
					mOnEnable = false;
					mOnTimeEnableView.setBackgroundResource(R.drawable.switch_off);
				} else {
					mOnEnable = true;
					mOnTimeEnableView.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});

		mOffTimeEnableView.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mOffEnable) {
					mOffEnable = false;
					mOffTimeEnableView
							.setBackgroundResource(R.drawable.switch_off);
				} else {
					mOffEnable = true;
					mOffTimeEnableView.setBackgroundResource(R.drawable.switch_on);
				}
			}
		});
		
		mOnTimeLayout.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// The picker opens at the shown time; text that does not parse as "HH:mm" (split
				// and parse exceptions are both caught) falls back to the phone's current time.
				int hour=0, min=0;
				try{
					String[] time = mOnTimeText.getText().toString().split(":");
					hour = Integer.parseInt(time[0]);
					min = Integer.parseInt(time[1]);
				}catch (Exception e) {
					hour = CommonUnit.getPhoneHour();
					min = CommonUnit.getPhoneMin();
				}
				BLTimerAlert.showHourAlert(HonyarSlTimerEditActivity.this, hour, min, new BLTimerAlert.OnHourAlertClick() {
					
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
				int hour=0, min=0;
				try{
					String[] time = mOffTimeText.getText().toString().split(":");
					hour = Integer.parseInt(time[0]);
					min = Integer.parseInt(time[1]);
				}catch (Exception e) {
					hour = CommonUnit.getPhoneHour();
					min = CommonUnit.getPhoneMin();
				}
				
				BLTimerAlert.showHourAlert(HonyarSlTimerEditActivity.this, hour, min, new BLTimerAlert.OnHourAlertClick() {
					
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
		// A cancelled picker leaves mWeeks and the label unchanged.
		if (resultCode == Activity.RESULT_OK && requestCode == 2) {
			mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
			mWeeksText.setText(getweeks(mWeeks));
		}

	}
	
	private void initView(){
		// A position past the end of the list gets new-task defaults, even when mAddNewTask is
		// false.
		if (mEditPosition < mControlDevice.getSp2PeriodicTaskList().size()) {
			BLSP2PeriodicTaskInfo spTimerInfo = mControlDevice.getSp2PeriodicTaskList().get(mEditPosition);
			mWeeks = spTimerInfo.weeks;
			
			if (spTimerInfo.onHour >= 0 && spTimerInfo.onHour < 24 && spTimerInfo.onMin >= 0
					&& spTimerInfo.onMin < 60) {
				// Stored times are shifted by subtracting GreeApplaction.mTimeDiff before display;
				// savaEditTime adds it back, so the two conversions must stay opposite.
				long onTime = CommonUnit.changeDataToMill(spTimerInfo.onHour,
						spTimerInfo.onMin) - GreeApplaction.mTimeDiff;
				int onHour = CommonUnit.getHourByMill(onTime);
				int onMin = CommonUnit.getMinByMill(onTime);
				mOnEnable = true;
				mOnTimeEnableView.setBackgroundResource(R.drawable.switch_on);
				mOnTimeText.setText(formatTime(onHour, onMin));
			} else{
				mOnTimeText.setText(R.string.err_time);
				mOnTimeEnableView.setBackgroundResource(R.drawable.switch_off);
				mOnEnable = false;
			}
			
			if (spTimerInfo.offHour >= 0 && spTimerInfo.offHour < 24 && spTimerInfo.offMin >= 0
					&& spTimerInfo.offMin < 60) {
				long offTime = CommonUnit.changeDataToMill(spTimerInfo.offHour,
						spTimerInfo.offMin) - GreeApplaction.mTimeDiff;
				int offHour = CommonUnit.getHourByMill(offTime);
				int offMin = CommonUnit.getMinByMill(offTime);
				mOffEnable = true;
				mOffTimeEnableView.setBackgroundResource(R.drawable.switch_on);
				mOffTimeText.setText(formatTime(offHour, offMin));
			} else{
				mOffEnable = false;
				mOffTimeText.setText(R.string.err_time);
				mOffTimeEnableView.setBackgroundResource(R.drawable.switch_off);
			}

			mWeeksText.setText(getweeks(spTimerInfo.weeks));
		} else {
			int curentHours = CommonUnit.getPhoneHour();
			// Defaults to two minutes from now, rolling into the next hour, e.g. 10:58 becomes
			// 11:00.
			int curentMin = CommonUnit.getPhoneMin() + 2;
			if(curentMin>=60){
				curentMin -= 60;
				curentHours++;
			}
			// Wraps past midnight; for example, 23:59 plus two minutes gives 24:01, which becomes
			// 00:01.
			if(curentHours>23){
				curentHours = 0;
			}
			int OffHours = curentHours;
			// The off time defaults to five minutes after the on time, with the same wrap; for
			// example, an on time of 23:57 gives 23:62, which becomes 00:02.
			int OffMin = curentMin + 5;
			if(OffMin>=60){
				OffMin -= 60;
				OffHours++;
			}
			if(OffHours>23){
				OffHours = 0;
			}
			mOnTimeText.setText(formatTime(curentHours, curentMin));
			mOffTimeText.setText(formatTime(OffHours, OffMin));
		}
	}
	
	private String formatTime(int hour, int min){
		// Zero-pads both parts, so 7 and 5 become "07:05"; the pickers and the save step split
		// this text on ":".
		return String.format("%02d:%02d", hour, min);
	}
	
	/**
	 * Index i selects week_array[i]; each selected day is appended after two spaces, and no
	 * selected day gives the run_one_time text.
	 */
	private String getweeks(int[] weeks) {
		String selectWeek = "";
		String[] weeksStrings = getResources().getStringArray(R.array.week_array);
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				selectWeek += "  " + weeksStrings[i];
			}
		}
		
		if (selectWeek.equals("")) {
			selectWeek = getString(R.string.run_one_time);
		}

		return selectWeek;
	}
	
	private void savaEditTime() {
		ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
		sp2PeriodicTasks.addAll(mControlDevice.getSp2PeriodicTaskList());
		
		BLSP2PeriodicTaskInfo blsp2TimerTaskInfo;
		if (mAddNewTask) {
			// The eight-task limit is checked only when adding; an edit replaces an entry and
			// never grows the list.
			if (sp2PeriodicTasks.size() >= 8) {
				CommonUnit.toastShow(this, R.string.error_max_8_period_list);
				return;
			}
			blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
		} else {
			// Both branches start from a fresh object, so only the fields set below are sent;
			// enable is copied from the old entry further down.
			blsp2TimerTaskInfo = new BLSP2PeriodicTaskInfo();
		}
		
		blsp2TimerTaskInfo.onTimeDone = 0;
		blsp2TimerTaskInfo.offTimeDone = 0;
		
		// Out-of-range hour/minute values mark a time that is not set
		int onHour = 30, onMin = 62;
		// Text containing "-" is treated like a disabled switch, so onTimeDone becomes 1 and the
		// 30:62 placeholder is kept.
		if (!mOnEnable || mOnTimeText.getText().toString().contains("-")) {
			blsp2TimerTaskInfo.onTimeDone = 1;
		} else {
			try {
				String[] onTimeArray = splitHour(mOnTimeText.getText()
						.toString());
				onHour = Integer.parseInt(onTimeArray[0]);
				onMin = Integer.parseInt(onTimeArray[1]);

				// Shifts the shown time forward by mTimeDiff, which reverses the conversion done
				// in initView.
				long time = CommonUnit.changeDataToMill(onHour, onMin)
						+ GreeApplaction.mTimeDiff;
				onHour = CommonUnit.getHourByMill(time);
				onMin = CommonUnit.getMinByMill(time);
			} catch (Exception e) {
			}
		}
		
		blsp2TimerTaskInfo.onHour = onHour;
		blsp2TimerTaskInfo.onMin = onMin;
		
		
		int offHour = 30, offMin = 62;
		// The off half follows the same rules as the on half, with offTimeDone and the 30:62
		// placeholder.
		if (!mOffEnable || mOffTimeText.getText().toString().contains("-")) {
			blsp2TimerTaskInfo.offTimeDone = 1;
		} else {
			try {
				String[] offTimeArray = splitHour(mOffTimeText.getText()
						.toString());
				offHour = Integer.parseInt(offTimeArray[0]);
				offMin = Integer.parseInt(offTimeArray[1]);

				long time = CommonUnit.changeDataToMill(offHour, offMin)
						+ GreeApplaction.mTimeDiff;
				offHour = CommonUnit.getHourByMill(time);
				offMin = CommonUnit.getMinByMill(time);
			} catch (Exception e) {
			}
		}
		
		blsp2TimerTaskInfo.offHour = offHour;
		blsp2TimerTaskInfo.offMin = offMin;
		
		// An empty week selection (no day set to 1) is shown as a one-time run.
		blsp2TimerTaskInfo.weeks = mWeeks;
		
		// A new task gets the single bit 1 << mKeyValue and is appended to the end of the list; an
		// edit keeps the old entry's enable bits and replaces it at mEditPosition.
		if (mAddNewTask) {
			blsp2TimerTaskInfo.enable = 1 << mKeyValue;
			sp2PeriodicTasks.add(blsp2TimerTaskInfo);
		} else {
			blsp2TimerTaskInfo.enable = sp2PeriodicTasks.get(mEditPosition).enable;
			sp2PeriodicTasks.set(mEditPosition, blsp2TimerTaskInfo);
		}

		// The one-shot timer list is sent unchanged along with the new periodic list.
		saveTimerTask(sp2PeriodicTasks, mControlDevice.getSp2TimerTaskInfoList());
	}
	
	private void saveTimerTask(
			final ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTasks,
			final ArrayList<BLSP2TimerTaskInfo> spTimerInfos) {
		EditSp2TimerUnit editSp2TimerUnit = new EditSp2TimerUnit();
		editSp2TimerUnit.editTimerTask(mControlDevice, sp2PeriodicTasks, spTimerInfos, new AsyncTaskCallBack() {
			// The dialog is created in onPreExecute, so onPostExecute depends on that call having
			// come first.
			MyProgressDialog myProgressDialog;
			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(HonyarSlTimerEditActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}
			
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				// A null result shows the network error; a non-zero code shows the message that
				// ErrCodeParseUnit gives for that code.
				if (resultData != null
						&& resultData.resultCode == 0) {
					// On success the periodic list takes the saved copy; on failure both local
					// lists keep their previous content.
					mControlDevice.getSp2PeriodicTaskList().clear();
					mControlDevice.getSp2PeriodicTaskList().addAll(sp2PeriodicTasks);
					back();
				} else {
					if (resultData != null) {
						CommonUnit.toastShow(HonyarSlTimerEditActivity.this,
								ErrCodeParseUnit.parser(HonyarSlTimerEditActivity.this, resultData.resultCode));
					} else {
						CommonUnit.toastShow(HonyarSlTimerEditActivity.this,
								R.string.err_network);
					}
				}
			}
		});
	}
 
	/**
	 * The result has two parts for "HH:mm" text; any other text makes the caller's parse throw,
	 * and that exception is caught there.
	 */
	private String[] splitHour(String hour) {
		return hour.split(":");
	}
	
	
}
