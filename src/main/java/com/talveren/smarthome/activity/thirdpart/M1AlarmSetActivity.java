/*
 * Edits one alarm of the M1 alarm list and saves the whole list to the controlled device. onCreate
 * reads the alarm, the full list and its index from the intent, shifts the stored time by
 * GreeApplaction.mTimeDiff for display, and fills the wheels, source, weekday and mode views. The
 * wheels, the source picker (which comes back through onNewIntent) and the weekday picker (through
 * onActivityResult) update mM1AlarmHour, mM1AlarmMin and mM1AlarmInfoEntity. Saving shifts the
 * time back, puts the alarm into the list, encodes every entry with setAlarm and sends it through
 * mJsonScoketAccessor.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.M1AlarmInfoEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1QueryAlarmResultEntity;
import com.talveren.smarthome.view.OnWheelChangedListener;
import com.talveren.smarthome.view.WheelView;

import java.util.List;

public class M1AlarmSetActivity extends TitleActivity {
	private WheelView mWheelHour;
	private WheelView mWheelMin;
	private CheckBox mGetUpModeBox;
	private TextView mWeeksView;
	private TextView mTVSource;
	private RelativeLayout mLayoutSource;
	private RelativeLayout mLayoutSelectWeeks;
	/**
	 * Wheel picks in display time; they become the entity's hour and minute only when saving.
	 */
	private int mM1AlarmHour;
	private int mM1AlarmMin;
	private M1AlarmInfoEntity mM1AlarmInfoEntity;
	private String[] mWeeksDay;
	/**
	 * Index of the edited alarm in mM1AlarmInfoEntityList; any value at or past the list's size
	 * makes the save append instead of replace.
	 */
	private int mPostion;
	private List<M1AlarmInfoEntity> mM1AlarmInfoEntityList;
	private String[] mSoureNameArray;
	private JSONScoketAccessor mJsonScoketAccessor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1_alarm_set_layout);
		setTitle(R.string.add_alarm_clock);
		setBackVisible(R.drawable.m1_back, R.color.m1_orange);
		titleSytleWhite();
		mM1AlarmInfoEntity = getIntent().getParcelableExtra("INTENT_ACTION");
		mM1AlarmInfoEntityList = getIntent().getParcelableArrayListExtra("INTENT_LIST");
		mPostion = getIntent().getIntExtra("INTENT_TYPE", 0);
		mWeeksDay = getResources().getStringArray(R.array.m1_week_array);
		mSoureNameArray = getResources().getStringArray(R.array.m1_source_array);
		// A new alarm starts enabled, repeating, in mode 1 with the first source, and is set to
		// the current phone time; saveAlarmListTask adds mTimeDiff.
		if (mM1AlarmInfoEntity == null) {
			mM1AlarmInfoEntity = new M1AlarmInfoEntity();
			mM1AlarmInfoEntity.setEnable(1);
			mM1AlarmInfoEntity.setUrl(M1ConstatEntity.SOURCE_ARRAY[0]);
			mM1AlarmInfoEntity.setRecycle(1);
			mM1AlarmInfoEntity.setMode(1);
			long time = CommonUtil.changeDataToMill(CommonUtil.getPhoneHour(), CommonUtil.getPhoneMin());
			mM1AlarmInfoEntity.setHour(CommonUtil.getHourByMill(time));
			mM1AlarmInfoEntity.setMin(CommonUtil.getMinByMill(time));
		} else {
			// Stored hour and minute are in device time, so mTimeDiff is subtracted here and added
			// back in saveAlarmListTask; the two must stay symmetric or each edit shifts the
			// alarm.
			long time = CommonUtil.changeDataToMill(mM1AlarmInfoEntity.getHour(), mM1AlarmInfoEntity.getMin()) - GreeApplaction.mTimeDiff;
			mM1AlarmInfoEntity.setHour(CommonUtil.getHourByMill(time));
			mM1AlarmInfoEntity.setMin(CommonUtil.getMinByMill(time));
		}
		mM1AlarmHour =mM1AlarmInfoEntity.getHour();
		mM1AlarmMin = mM1AlarmInfoEntity.getMin();
		mJsonScoketAccessor = new JSONScoketAccessor(this, GreeCommonApplication.mBlNetworkUnit);
		findView();
		setListener();
		initWeelView();
		initView();

	}

	private void initWeelView() {
		// Ranges start at 0, so a wheel's item index equals the hour or minute it shows, which the
		// changing listeners and initView rely on.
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
				Intent i = new Intent(M1AlarmSetActivity.this, M1AlarmSourceActivity.class);
				// Passes the current url so the picker can mark it; the choice returns through
				// onNewIntent, not a result.
				i.putExtra("INTENT_TYPE", mM1AlarmInfoEntity.getUrl());
				startActivity(i);

			}
		});
		mLayoutSelectWeeks.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(M1AlarmSetActivity.this, M1SelectWeekActivity.class);
				intent.putExtra("INTENT_ADD_TIMER", mM1AlarmInfoEntity.getWeeks());
				startActivityForResult(intent, 0);
			}
		});
		mWheelHour.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The new item index is the hour itself because the adapter runs from 0 to 23.
				mM1AlarmHour = newValue;
			}
		});

		mWheelMin.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mM1AlarmMin = newValue;
			}
		});
		mGetUpModeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mM1AlarmInfoEntity.setMode(isChecked ? 1 : 0);
			}
		});
		setRightButtonOnClick(R.string.save, R.color.m1_orange, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				saveAlarmListTask();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the weekday picker leaves the weeks untouched; requestCode is not checked.
		if (resultCode == Activity.RESULT_OK) {
			mM1AlarmInfoEntity.setWeeks(data.getIntArrayExtra("INTENT_ADD_TIMER"));
			initView();
		}
}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The source picker starts this activity with the chosen url under INTENT_ACTION; initView
		// then redraws, and the wheels keep the user's picks because it reads mM1AlarmHour and
		// mM1AlarmMin.
		mM1AlarmInfoEntity.setUrl(intent.getStringExtra("INTENT_ACTION"));
		initView();
	}

	private void saveAlarmListTask() {
		// Converts the displayed pick back to device time before it is stored and sent.
		long time = CommonUtil.changeDataToMill(mM1AlarmHour, mM1AlarmMin) + GreeApplaction.mTimeDiff;
		mM1AlarmInfoEntity.setHour(CommonUtil.getHourByMill(time));
		mM1AlarmInfoEntity.setMin(CommonUtil.getMinByMill(time));
		// After an append, mPostion is below the new size, so saving again after a failed request
		// replaces the same slot instead of adding a duplicate.
		if (mPostion < mM1AlarmInfoEntityList.size()) {
			mM1AlarmInfoEntityList.set(mPostion, mM1AlarmInfoEntity);
		} else {
			mM1AlarmInfoEntityList.add(mM1AlarmInfoEntity);
		}
		mJsonScoketAccessor.setProgressDialogMessage(R.string.saving);
		mJsonScoketAccessor.execute((ManageDeviceEntity) GreeApplaction.mControlDevice,
				setAlarm(mM1AlarmInfoEntityList), HttpBaseResultEntity.class, new JSONScoketAccessor.AccessListener() {
			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;
				// On a null result or any code other than 200 the screen stays open, while the
				// list already holds the change.
				if (null != result&&result.getCode() == 200) {
					CommonUtil.toastShow(M1AlarmSetActivity.this, R.string.save_success);
					finish();
				}
			}
		});
	}

	/**
	 * Builds the alarm-setting command with one string per alarm, "enable-hour:min-days-url-mode";
	 * hour and minute are not zero-padded. Each alarm's weeks array needs at least seven entries.
	 */
	public static M1QueryAlarmResultEntity setAlarm(List<M1AlarmInfoEntity> listAlarm) {

		M1QueryAlarmResultEntity result = new M1QueryAlarmResultEntity();
		result.setCommand("alarm-setting");
		String[] map = new String[listAlarm.size()];
		for (int i = 0; i < listAlarm.size(); i++) {
			M1AlarmInfoEntity data = listAlarm.get(i);
			StringBuffer sb = new StringBuffer();
			sb.append(data.getEnable()).append("-");
			sb.append(data.getHour()).append(":").append(data.getMin()).append("-");
			int num = 0;
			int repeat = 0;
			// Bit j is set for each weekday flagged 1, and bit 7 marks a repeating alarm. For
			// weeks {1,0,1,0,0,0,0}, num is 5, 5 | 128 is 133, written as "85"; with no day
			// flagged the field is "0".
			for (int j = 0; j < 7; j++) {
				if (data.getWeeks()[j] == 1) {
					num = num | (1<<j) ;
					repeat = 1;
				}
			}
			sb.append(Integer.toHexString(num | (repeat << 7))).append("-");
			sb.append(data.getUrl()).append("-");
			sb.append(data.getMode());
			map[i] = sb.toString();
		}
		result.setMap(map);
		return result;
	}

	private void initView() {
		mWheelHour.setCurrentItem(mM1AlarmHour);
		mWheelMin.setCurrentItem(mM1AlarmMin);
		mTVSource.setText(getSoureName(mM1AlarmInfoEntity.getUrl()));
		mWeeksView.setText(getweeks(mM1AlarmInfoEntity.getWeeks()));
		mGetUpModeBox.setChecked(mM1AlarmInfoEntity.getMode() == 1 ? true : false);
	}

	private String getSoureName(String soucre) {
		int postion = 0;
		for (int i = 0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++) {
			// The url must be non-null. An unknown url falls back to the first display name, so
			// SOURCE_ARRAY and mSoureNameArray must be in the same order.
			if (soucre.equals(M1ConstatEntity.SOURCE_ARRAY[i])) {
				postion = i;
				break;
			}
		}
		return mSoureNameArray[postion];

	}

	private String getweeks(int[] weeks) {
		StringBuffer weekDay = new StringBuffer();
		boolean all = true;
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				weekDay.append(mWeeksDay[i]).append(",");
			}else{
				all = false;
			}
		}
		// No flagged day gives the run-once text, all flagged gives every-day, else the names
		// joined by commas with the last comma cut off; for {1,0,1,0,0,0,0} that is mWeeksDay[0] +
		// "," + mWeeksDay[2].
		return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day)
				: weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));

	}
}
