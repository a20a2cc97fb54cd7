/*
 * Edits one alarm of an M1 device and saves the whole alarm list back to it. onCreate reads the
 * alarm, the full list and the alarm's index from the intent, or builds a default alarm, and
 * shifts its hour and minute from device time to phone time. The wheels then edit the separate
 * mM1AlarmHour and mM1AlarmMin fields, while the week and source pickers write straight into
 * mM1AlarmInfo through onActivityResult and onNewIntent. Saving shifts the time back to device
 * time and puts the alarm into the list. It then encodes every alarm with setAlarm, sends the
 * command through JSONScoketAccessor, and closes the page once the reply code is 200.
 */
package com.talveren.smarthome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.M1Constat;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.net.JSONScoketAccessor;
import com.talveren.smarthome.net.data.HttpBaseResult;
import com.talveren.smarthome.net.data.M1AlarmInfo;
import com.talveren.smarthome.net.data.M1QueryAlarmResult;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.OnWheelChangedListener;
import com.talveren.smarthome.view.WheelView;

import java.util.List;

public class M1AlarmSetActivity extends TitleActivity {

	private WheelView mWheelHour;

	private WheelView mWheelMin;

	private RelativeLayout mLayoutSource;

	private RelativeLayout mLayoutSelectWeeks;

	private String mWeeksDay[];

	private String mSoureNameArray[];

	private TextView mTVSource;

	private CheckBox mGetUpModeBox;

	private TextView mWeeksView;

	private M1AlarmInfo mM1AlarmInfo;// Current alarm

	private List<M1AlarmInfo> mM1AlarmInfoList;// All alarms

	/**
	 * Index of the edited alarm in mM1AlarmInfoList; an index at or past the end of the list means
	 * the alarm is appended on save.
	 */
	private int mPostion;

	private JSONScoketAccessor mJsonScoketAccessor;

	/**
	 * Phone-time hour and minute shown on the wheels, kept apart from mM1AlarmInfo, whose hour and
	 * minute are overwritten with device time only when saving.
	 */
	private int mM1AlarmHour;

	private int mM1AlarmMin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_alarm_set_layout);
		setTitle(R.string.add_alarm_clock);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		titleSytleWhite();

		mM1AlarmInfo = this.getIntent().getParcelableExtra("INTENT_ACTION");

		mM1AlarmInfoList = this.getIntent().getParcelableArrayListExtra(
				"INTENT_LIST");
		// Defaults to 0 when absent, so without an index a save replaces the first alarm of a
		// non-empty list.
		mPostion = this.getIntent().getIntExtra("INTENT_TYPE", 0);

		mWeeksDay = getResources().getStringArray(R.array.m1_week_array);

		mSoureNameArray = getResources().getStringArray(R.array.m1_source_array);

		// A new alarm starts enabled, once-only, in mode 1, on the first source, at the current
		// phone time.
		if (mM1AlarmInfo == null) {
			mM1AlarmInfo = new M1AlarmInfo();
			mM1AlarmInfo.setEnable(1);
			mM1AlarmInfo.setUrl(M1Constat.SOURCE_ARRAY[0]);
			mM1AlarmInfo.setRecycle(1);
			mM1AlarmInfo.setMode(1);
			long value = CommonUnit.changeDataToMill(
					CommonUnit.getPhoneHour(), CommonUnit.getPhoneMin());
			mM1AlarmInfo.setHour(CommonUnit.getHourByMill(value));
			mM1AlarmInfo.setMin(CommonUnit.getMinByMill(value));
		} else {
			// need change m1 to phone time
			long value = CommonUnit.changeDataToMill(mM1AlarmInfo.getHour(),
					mM1AlarmInfo.getMin())
					- GreeApplaction.mTimeDiff;

			mM1AlarmInfo.setHour(CommonUnit.getHourByMill(value));
			mM1AlarmInfo.setMin(CommonUnit.getMinByMill(value));
		}

		mM1AlarmHour = mM1AlarmInfo.getHour();
		mM1AlarmMin = mM1AlarmInfo.getMin();

		mJsonScoketAccessor = new JSONScoketAccessor(this);
		// findView must run before setListener, initWeelView and initView, which all use the views
		// it looks up.
		findView();
		setListener();

		initWeelView();
		initView();

	}

	private void initWeelView() {

		// The change listeners store the wheel item index as the hour or minute, which equals the
		// shown value because both ranges start at 0.
		mWheelHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheelHour.setCyclic(true);
		mWheelHour.setVisibleItems(5);

		mWheelMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mWheelMin.setCyclic(true);
		mWheelMin.setVisibleItems(5);
	}

	private void findView() {
		mWheelHour = (WheelView) findViewById(R.id.wheel_hour);
		mWheelMin = (WheelView) findViewById(R.id.wheel_min);

		mLayoutSource = (RelativeLayout) findViewById(R.id.layout_source);
		mLayoutSelectWeeks = (RelativeLayout) findViewById(R.id.select_weeks_layout);

		mTVSource = (TextView) findViewById(R.id.tv_source);
		mWeeksView = (TextView) findViewById(R.id.weeks);

		mGetUpModeBox = (CheckBox) findViewById(R.id.btn_get_up_mode);
	}

	private void setListener() {
		mLayoutSource.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent(M1AlarmSetActivity.this,
						M1AlarmSourceActivity.class);
				// Passes the current source URL so the list can mark it as selected; the chosen
				// source comes back through onNewIntent, not as an activity result.
				intent.putExtra("INTENT_TYPE", mM1AlarmInfo.getUrl());
				startActivity(intent);
			}
		});

		mLayoutSelectWeeks.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(M1AlarmSetActivity.this,
						M1SelectWeekActivity.class);
				intent.putExtra("INTENT_ADD_TIMER",
						mM1AlarmInfo.getWeeks());
				// The request code is not checked in onActivityResult, so any OK result is read as
				// the week selection.
				startActivityForResult(intent, 0);
			}
		});

		mWheelHour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mM1AlarmHour = newValue;
			}
		});

		mWheelMin.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mM1AlarmMin = newValue;
			}
		});

		mGetUpModeBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked means mode 1, matching initView, which checks the box only when
						// the mode is 1.
						mM1AlarmInfo.setMode(isChecked ? 1 : 0);
					}
				});

		setRightButtonOnClick(R.string.save, R.color.m1_orange,
				new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						saveAlarmListTask();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled week picker leaves the alarm's weeks unchanged.
		if (resultCode == Activity.RESULT_OK) {
			mM1AlarmInfo.setWeeks(data
					.getIntArrayExtra("INTENT_ADD_TIMER"));
			initView();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Takes the source string that M1AlarmSourceActivity puts under INTENT_ACTION when a new
		// intent reaches this running page.
		mM1AlarmInfo.setUrl(intent.getStringExtra("INTENT_ACTION"));
		initView();
	}

	private void saveAlarmListTask() {

		// convert phone time to m1 time
		long value = CommonUnit.changeDataToMill(mM1AlarmHour, mM1AlarmMin)
				+ GreeApplaction.mTimeDiff;
		mM1AlarmInfo.setHour(CommonUnit.getHourByMill(value));
		mM1AlarmInfo.setMin(CommonUnit.getMinByMill(value));

		// For example, with 3 alarms in the list, position 1 replaces the second alarm, while
		// position 3 appends a fourth.
		if (mPostion < mM1AlarmInfoList.size()) {
			mM1AlarmInfoList.set(mPostion, mM1AlarmInfo);
		} else {
			mM1AlarmInfoList.add(mM1AlarmInfo);
		}

		mJsonScoketAccessor.setProgressDialogMessage(R.string.saving);
		mJsonScoketAccessor.execute(
				((ManageDevice) GreeApplaction.mControlDevice),
				setAlarm(mM1AlarmInfoList), HttpBaseResult.class,
				new JSONScoketAccessor.AccessListener() {

					@Override
					public <T> void complete(T resultObject) {
						HttpBaseResult result = (HttpBaseResult) resultObject;
						// On a null result or any other code, the page stays open, and the list
						// already holds the edited alarm.
						if (result != null && result.getCode() == 200) {
							CommonUnit.toastShow(M1AlarmSetActivity.this,
									R.string.save_success);
							M1AlarmSetActivity.this.finish();
						}

					}
				});

	}

	// builds the alarm-setting command from the alarm list
	public static M1QueryAlarmResult setAlarm(List<M1AlarmInfo> listAlarm) {
		M1QueryAlarmResult m1QueryAlarmResult = new M1QueryAlarmResult();
		m1QueryAlarmResult.setCommand("alarm-setting");
		String map[] = new String[listAlarm.size()];
		for (int i = 0; i < listAlarm.size(); i++) {
			M1AlarmInfo data = listAlarm.get(i);
			// Each alarm becomes "enable-hour:min-weekhex-url-mode" with no zero padding, for
			// example "1-7:5-85-url-1".
			StringBuffer sb = new StringBuffer();

			// enable
			sb.append(data.getEnable()).append("-");

			// time
			sb.append(data.getHour()).append(":").append(data.getMin())
					.append("-");

			// weekday bits, bit 7 marks a repeating alarm
			int value = 0;
			int test = 0;
			for (int j = 0; j < 7; j++) {
				// Reads the first seven entries of getWeeks, and entry j sets bit j.
				if (data.getWeeks()[j] == 1) {
					value |= (1 << j);
					test = 1;
				}
			}
			// For example, weeks {1,0,1,0,0,0,0} give bits 0 and 2, which is 5, plus 128 for bit
			// 7, which is 133, written as "85"; with no day set, the value stays 0.
			value |= (test << 7);
			sb.append(Integer.toHexString(value)).append("-");

			// url
			sb.append(data.getUrl()).append("-");

			// mode
			sb.append(data.getMode());

			map[i] = sb.toString();
		}

		m1QueryAlarmResult.setMap(map);

		return m1QueryAlarmResult;
	}

	private void initView() {
		mWheelHour.setCurrentItem(mM1AlarmHour);
		mWheelMin.setCurrentItem(mM1AlarmMin);
		mTVSource.setText(getSoureName(mM1AlarmInfo.getUrl()));
		mWeeksView.setText(getweeks(mM1AlarmInfo.getWeeks()));
		mGetUpModeBox.setChecked(mM1AlarmInfo.getMode() == 1);
	}

	private String getSoureName(String soucre) {
		int postion = 0;
		for (int i = 0; i < M1Constat.SOURCE_ARRAY.length; i++) {
			// An unmatched URL leaves the position at 0, so the first source name is shown.
			if (soucre.equals(M1Constat.SOURCE_ARRAY[i])) {
				postion = i;
				break;
			}
		}
		return mSoureNameArray[postion];
	}

	private String getweeks(int[] weeks) {
		StringBuffer weekDay = new StringBuffer();

		boolean isRun = true;
		// isRun turns false on any unselected day, so "every day" is shown only when every entry
		// is 1.
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				weekDay.append(mWeeksDay[i]).append(",");
			} else {
				isRun = false;
			}
		}

		// With no day selected the alarm runs once; otherwise the names are joined and the
		// trailing comma is cut, so {1,1,0,0,0,0,0} shows the first two names of m1_week_array
		// separated by a comma.
		return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time)
				: isRun ? getString(R.string.every_day) : weekDay
						.toString()
						.substring(0,
								weekDay.toString().lastIndexOf(","))
						;
	}

}
