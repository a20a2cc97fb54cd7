/*
 * Edits the time window of an A1 rule (an IFTTT object passed in and returned through the
 * "INTENT_ACTION" extra): an on/off switch, a start and end time, and the days of the week.
 * onCreate reads the rule, copies its day flags, binds the views, attaches listeners and then
 * fills the views from the rule. The time row and the weeks row open picker screens, and their
 * results, arriving in onActivityResult, change only the labels and mWeeks. Nothing is written
 * back to the rule until Save parses the labels, stores the flags and returns the rule with
 * RESULT_OK.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.IFTTT;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.SelectHourActivity;

/**
 * 设置A1定时任务时间
 */
public class A1SetTimeActivity extends TitleActivity {

	private IFTTT mIfttt;

	private LinearLayout mSetWeekLayout;

	private LinearLayout mTimeLayout;

	private TextView mStartTime;

	private TextView mEndTime;

	private TextView mWeekTime;

	private CheckBox mTimeEnableBox;

	/**
	 * Day flags at index 0..6, where 1 marks a chosen day; they are a copy, so picking days does
	 * not touch the rule before Save.
	 */
	private int[] mWeeks = new int[7];

	/**
	 * Day names from R.array.week_array, which getweeks reads at the same index as the flags.
	 */
	private String[] mWeeksDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_set_time_layout);
		setBackVisible();
		setTitle(R.string.set_time);
		mIfttt = (IFTTT) getIntent().getSerializableExtra("INTENT_ACTION");
		mWeeksDay = getResources().getStringArray(R.array.week_array);
		System.arraycopy(mIfttt.mStartEairTimeInfo.weeks, 0, mWeeks, 0, 7);
		// Views must be bound before listeners are attached and before initView fills them.
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mSetWeekLayout = (LinearLayout) findViewById(R.id.set_weeks_layout);
		mTimeLayout = (LinearLayout) findViewById(R.id.time_layout);
		mStartTime = (TextView) findViewById(R.id.start_time);
		mEndTime = (TextView) findViewById(R.id.end_time);
		mWeekTime = (TextView) findViewById(R.id.weeks);
		mTimeEnableBox = (CheckBox) findViewById(R.id.btn_time_enable);
	}

	private void setListener() {
		mTimeEnableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mTimeLayout.setVisibility(View.VISIBLE);
				} else {
					mTimeLayout.setVisibility(View.GONE);
				}
			}
		});
		// Opens the hour picker with the shown start and end text; its answer comes back under
		// request code 1.
		mTimeLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				intent.setClass(A1SetTimeActivity.this, SelectHourActivity.class);
				intent.putExtra("INTENT_ACTION", 2);
				intent.putExtra("INTENT_START_TIME", mStartTime.getText().toString());
				intent.putExtra("INTENT_END_TIME", mEndTime.getText().toString());
				startActivityForResult(intent, 1);
			}
		});
		mSetWeekLayout.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// The day picker opens only while the time switch is checked; it receives mWeeks
				// and returns a new array under request code 2.
				if (mTimeEnableBox.isChecked()) {
					Intent intent = new Intent();
					intent.putExtra("INTENT_ADD_TIMER", mWeeks);
					intent.setClass(A1SetTimeActivity.this, A1SelectWeeksActivity.class);
					startActivityForResult(intent, 2);
				}
			}
		});
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mTimeEnableBox.isChecked()) {
					mIfttt.timeEnable = 1;
				} else {
					mIfttt.timeEnable = 0;
				}

				// Labels are expected as "H:M"; if splitting or parsing throws, the exception is
				// dropped and any hour or minute not yet set keeps its earlier value.
				try {
					String[] onTime = mStartTime.getText().toString().split(":");
					mIfttt.mStartEairTimeInfo.hour = Integer.parseInt(onTime[0]);
					mIfttt.mStartEairTimeInfo.minute = Integer.parseInt(onTime[1]);

					String[] closeTime = mEndTime.getText().toString().split(":");
					mIfttt.mEndEairTimeInfo.hour = Integer.parseInt(closeTime[0]);
					mIfttt.mEndEairTimeInfo.minute = Integer.parseInt(closeTime[1]);
				} catch (Exception e) {
				}

				// Start and end time info get the same array instance, so a later change made
				// through one is seen by the other.
				mIfttt.mStartEairTimeInfo.weeks = mWeeks;
				mIfttt.mEndEairTimeInfo.weeks = mWeeks;
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				A1SetTimeActivity.this.setResult(RESULT_OK, intent);
				back();
			}
		});
	}

	private void initView() {
		if (mIfttt.timeEnable == 1) {
			mTimeLayout.setVisibility(View.VISIBLE);
			mTimeEnableBox.setChecked(true);
		} else {
			mTimeLayout.setVisibility(View.GONE);
			mTimeEnableBox.setChecked(false);
		}
		mStartTime.setText(CommonUtil.toTime(mIfttt.mStartEairTimeInfo.hour, mIfttt.mStartEairTimeInfo.minute));
		mEndTime.setText(CommonUtil.toTime(mIfttt.mEndEairTimeInfo.hour, mIfttt.mEndEairTimeInfo.minute));
		mWeekTime.setText(getweeks(mWeeks));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				String startTime = data.getStringExtra("INTENT_START_TIME");
				String endTime = data.getStringExtra("INTENT_END_TIME");
				mStartTime.setText(startTime);
				mEndTime.setText(endTime);
			} else if (requestCode == 2) {
				// The picker's array replaces mWeeks outright rather than being copied into it.
				mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
				mWeekTime.setText(getweeks(mWeeks));
			}
		}
	}

	/**
	 * Builds the day label from the names of flags equal to 1, joined by commas; any flag other
	 * than 1 rules out the every-day text.
	 */
	private String getweeks(int[] weeks) {
		StringBuffer weekDay = new StringBuffer();
		boolean all = true;
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				weekDay.append(mWeeksDay[i]).append(",");
			} else {
				all = false;
			}
		}
		// For example, flags {1,0,1,0,0,0,0} give names 0 and 2 joined by one comma once the
		// trailing comma is cut; no flag set gives run_one_time, and all seven set gives
		// every_day.
		return TextUtils.isEmpty(weekDay) ? getString(R.string.run_one_time) : all ? getString(R.string.every_day) : weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
	}
}
