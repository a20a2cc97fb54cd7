/*
 * Edits an IFTTT rule's time window, weekdays and keep settings; the rule arrives and is returned
 * under "INTENT_ACTION". Times and weekdays are shown in phone terms but stored in device terms.
 * initView subtracts GreeApplaction.mTimeDiff and converts the stored weeks with a day offset,
 * while picking or saving adds the offset back and converts weeks the other way. The hour picker
 * (request 1), week picker (2) and delay screen (3) report back through onActivityResult, which
 * writes into mIfttt. The save button writes the final values and returns mIfttt.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.net.data.S1CloudIftttInfo;
import com.talveren.smarthome.view.OnSingleClickListener;

public class S1SelectTimeActivity extends TitleActivity {

	private S1CloudIftttInfo mIfttt;
	private LinearLayout mSetWeekLayout;
	private LinearLayout mTimeLayout;
	private LinearLayout mDelayLayout;
	private CheckBox mTimeEnableBox;
	private TextView mWeekTime;
	private TextView mStartTime;
	private TextView mEndTime;
	private TextView mDelayTime;
	private TextView mNextDayView;
	/**
	 * Weekday flags in phone terms, one per entry of week_array, where 1 means selected.
	 */
	private int mWeeks[];
	private String mWeeksDay[];
	/**
	 * Hold phone-side values after initView, but offset device-side values after a pick or a save.
	 */
	private long mStart;
	private long mEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_select_time_layout);
		setTitle(R.string.set_time, R.color.white);
		setBackVisible();
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		mIfttt = (S1CloudIftttInfo) getIntent().getSerializableExtra(
				"INTENT_ACTION");
		// Must be loaded before initView, since getweeks indexes it by weekday.
		mWeeksDay = this.getResources().getStringArray(R.array.week_array);
		findView();
		setListener();
		initView();
	}

	private void findView() {
		mSetWeekLayout = (LinearLayout) findViewById(R.id.set_weeks_layout);
		mTimeLayout = (LinearLayout) findViewById(R.id.time_layout);
		mDelayLayout = (LinearLayout) findViewById(R.id.delay_layout);
		mStartTime = (TextView) findViewById(R.id.start_time);
		mEndTime = (TextView) findViewById(R.id.end_time);
		mWeekTime = (TextView) findViewById(R.id.weeks);
		mDelayTime = (TextView) findViewById(R.id.delay_view);
		mNextDayView = (TextView) findViewById(R.id.the_next_day_view);
		mTimeEnableBox = (CheckBox) findViewById(R.id.btn_time_enable);
	}

	private void setListener() {
		mTimeEnableBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton aView,
							boolean flag) {

						mTimeLayout.setVisibility(flag ? View.VISIBLE
								: View.GONE);
						// The rule's enable flag follows the checkbox immediately, not only when
						// saving.
						mIfttt.setTimerEnable(flag ? 1 : 0);
					}

				});
		mTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(S1SelectTimeActivity.this,
						SelectHourActivity.class);
				intent.putExtra("INTENT_START_TIME", mStartTime.getText()
						.toString());
				intent.putExtra("INTENT_END_TIME", mEndTime.getText().toString());
				startActivityForResult(intent, 1);
			}

		});
		mSetWeekLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				// The week picker opens only while the timer is enabled.
				if (!mTimeEnableBox.isChecked())
					return;
				Intent intent = new Intent();
				intent.putExtra("INTENT_ADD_TIMER", mWeeks);
				intent.setClass(S1SelectTimeActivity.this,
						A1SelectWeeksActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		mDelayLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(S1SelectTimeActivity.this,
						S1DelaySetActivity.class);
				intent.putExtra("INTENT_ACTION", mIfttt);
				startActivityForResult(intent, 3);
			}

		});
		setRightButtonOnClick(R.string.save, R.color.white,
				new OnSingleClickListener() {
					@Override
					public void doOnClick(View v) {
						mIfttt.setTimerEnable(mTimeEnableBox.isChecked() ? 1
								: 0);
						try {
							// Expects "H:M" text; if parsing throws, the times not yet written
							// keep their earlier values and the rule is still returned.
							String[] timeStart = mStartTime.getText().toString().split(":");
							mStart = CommonUnit.changeDataToMill(
									Integer.parseInt(timeStart[0]), Integer
											.parseInt(timeStart[1]))
									+ GreeApplaction.mTimeDiff;
							mIfttt.setStartTimerHour(CommonUnit.getHourByMill(mStart));
							mIfttt.setStartTimerMin(CommonUnit.getMinByMill(mStart));

							String[] timeEnd = mEndTime.getText().toString().split(":");
							mEnd = CommonUnit.changeDataToMill(
									Integer.parseInt(timeEnd[0]),Integer.parseInt(timeEnd[1]))
									+ GreeApplaction.mTimeDiff;
							mIfttt.setEndTimerHour(CommonUnit.getHourByMill(mEnd));
							mIfttt.setEndTimerMin(CommonUnit.getMinByMill(mEnd));

						} catch (Exception ex) {

						}

						Intent intent = new Intent();
						intent.putExtra("INTENT_ACTION", mIfttt);
						setResult(RESULT_OK, intent);
						back();
					}
				});

	}

	private void initView() {
		if (mIfttt.getTimerEnable() == 1) {
			mTimeLayout.setVisibility(View.VISIBLE);
			mTimeEnableBox.setChecked(true);
		} else {
			mTimeLayout.setVisibility(View.GONE);
			mTimeEnableBox.setChecked(false);
		}
		// Stored device time minus the offset gives the time shown on the phone.
		mStart = CommonUnit.changeDataToMill(mIfttt.getStartTimerHour(), mIfttt
				.getStartTimerMin())
				- GreeApplaction.mTimeDiff;
		int startHour = CommonUnit.getHourByMill(mStart);
		int strartMin = CommonUnit.getMinByMill(mStart);
		mStartTime.setText(CommonUnit.toTime(startHour, strartMin));
		mEnd = CommonUnit.changeDataToMill(mIfttt.getEndTimerHour(), mIfttt
				.getEndTimerMin())
				- GreeApplaction.mTimeDiff;
		int endHour = CommonUnit.getHourByMill(mEnd);
		int endMin = CommonUnit.getMinByMill(mEnd);
		mEndTime.setText(CommonUnit.toTime(endHour, endMin));

		int startTime = startHour * 60 + strartMin;
		int endTime = endHour * 60 + endMin;
		// An end not after the start means the window crosses midnight, e.g. 22:00 to 06:00 is
		// 1320 >= 360, so the next-day label shows; equal times also show it.
		if (startTime >= endTime) {
			mNextDayView.setVisibility(View.VISIBLE);
		} else {
			mNextDayView.setVisibility(View.GONE);
		}
		// Day shift between the stored start and the shifted phone start, used to move the weekday
		// flags into phone terms.
		int diff = CommonUnit.getDiffDay(CommonUnit.changeDataToMill(mIfttt.getStartTimerHour(),mIfttt.getStartTimerMin()),mStart);
		mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(mIfttt.getWeek(),diff);
		mWeekTime.setText(getweeks(mWeeks));

		// Shows the keep duration when enabled, otherwise a generic "more settings" label.
		if (mIfttt.getKeepEnable() == 1) {
			mDelayTime.setText(getString(R.string.format_delay_time,
					mIfttt.getKeepHour(), mIfttt.getKeepMin()));
		} else {
			mDelayTime.setText(R.string.more_set);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Hour picker result: the text shows the picked phone times, while the rule gets them
			// shifted into device terms.
			if (requestCode == 1) {
				String startTime = data.getStringExtra("INTENT_START_TIME");
				String endTime = data.getStringExtra("INTENT_END_TIME");
				mStartTime.setText(startTime);
				mEndTime.setText(endTime);
				try {
					String[] timeStart = startTime.split(":");
					mStart = CommonUnit.changeDataToMill(
							Integer.parseInt(timeStart[0]), Integer
									.parseInt(timeStart[1]))
							+ GreeApplaction.mTimeDiff;
					mIfttt.setStartTimerHour(CommonUnit.getHourByMill(mStart));
					mIfttt.setStartTimerMin(CommonUnit.getMinByMill(mStart));

					String[] timeEnd = endTime.split(":");
					mEnd = CommonUnit.changeDataToMill(
							Integer.parseInt(timeEnd[0]),
							Integer.parseInt(timeEnd[1]))
							+ GreeApplaction.mTimeDiff;
					mIfttt.setEndTimerHour(CommonUnit.getHourByMill(mEnd));
					mIfttt.setEndTimerMin(CommonUnit.getMinByMill(mEnd));

					// Compares the picked, unshifted times, so the next-day label matches what the
					// user sees.
					int startTime1 = Integer.parseInt(timeStart[0]) * 60
							+ Integer.parseInt(timeStart[1]);
					int endTime1 = Integer.parseInt(timeEnd[0]) * 60
							+ Integer.parseInt(timeEnd[1]);
					if (startTime1 >= endTime1) {
						mNextDayView.setVisibility(View.VISIBLE);
					} else {
						mNextDayView.setVisibility(View.GONE);
					}
					// Weeks are converted again because shifting the start time can move it into a
					// different day.
					int diff1 = CommonUnit.getDiffDay(mStart,System.currentTimeMillis());
					mIfttt.setWeek(CommonUnit
							.getNewWeeksFromPhoneToDevice(mWeeks,
									diff1));
				} catch (Exception ex) {

				}
			} else if (requestCode == 2) {
				// Week picker result: shown as picked, then stored in device terms using the
				// current start time's day offset.
				mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");
				mWeekTime.setText(getweeks(mWeeks));
				String[] timeStart = mStartTime.getText().toString().split(":");
				long start = CommonUnit.changeDataToMill(
						Integer.parseInt(timeStart[0]), Integer
								.parseInt(timeStart[1]))
						+ GreeApplaction.mTimeDiff;
				int diff = CommonUnit.getDiffDay(start,System.currentTimeMillis());
				mIfttt.setWeek(CommonUnit
						.getNewWeeksFromPhoneToDevice(data
								.getIntArrayExtra("INTENT_ADD_TIMER"),
								diff));
			} else if (requestCode == 3) {
				// The delay screen returns an edited copy of the rule, which replaces mIfttt, and
				// the whole screen is redrawn from it.
				mIfttt = (S1CloudIftttInfo) data.getSerializableExtra("INTENT_ACTION");
				initView();
			}
		}
	}

	/**
	 * Joins the names of the selected days with commas and drops the trailing comma. All days
	 * selected gives the every-day text, and none selected gives the current-day text.
	 */
	private String getweeks(int[] weeks) {
		StringBuffer sb = new StringBuffer();
		boolean all = true;
		for (int i = 0; i < weeks.length; i++) {
			if (weeks[i] == 1) {
				sb.append(mWeeksDay[i]).append(",");
			} else {
				all = false;
			}
		}
		// An empty buffer is checked first, so an array with no selected days never reaches the
		// every-day case.
		return TextUtils.isEmpty(sb) ? getString(R.string.excute_current_day)
				: all ? getString(R.string.every_day) : sb.toString().substring(
						0, sb.toString().lastIndexOf(","));
	}
}
