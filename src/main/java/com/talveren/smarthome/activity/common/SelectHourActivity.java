/*
 * Edits a start time and an end time as "HH:mm" text using two cyclic wheels, one for hours 0–23
 * and one for minutes 0–59. Tapping the start or end row sets mInSelectOnTime, which decides which
 * label the wheels write to. That row's current text is loaded back into the wheels. Any wheel
 * change reformats the selected label from both wheels. Save runs checkTimer and returns both
 * strings with RESULT_OK.
 */
package com.talveren.smarthome.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.view.OnWheelChangedListener;
import com.talveren.smarthome.view.WheelView;

public class SelectHourActivity extends TitleActivity {

	/**
	 * When the caller passes this value as the INTENT_ACTION int extra, saving requires the start
	 * to be strictly before the end.
	 */
	public static final int CHECK_TIME = 2;
	
	private LinearLayout mStartTimeLayout;
	private LinearLayout mEndTimeLayout;
	private TextView mStartTimeView;
	private TextView mEndTimeView;
	private WheelView mHourView;
	private WheelView mMinView;
	/**
	 * True while the wheels edit the start time, false while they edit the end time. It starts
	 * true to match initView loading the start time.
	 */
	private boolean mInSelectOnTime = true;
	
	private String mStartTime;
	private String mEndTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a1_select_time_layout);
		setBackVisible();
		setTitle(R.string.set_time);
		mStartTime = getIntent().getStringExtra("INTENT_START_TIME");
		mEndTime = getIntent().getStringExtra("INTENT_END_TIME");
		findView();
		setListener();
		mHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mHourView.setCyclic(true);
		mMinView.setCyclic(true);
		mHourView.setLabel(getString(R.string.alert_hour));
        mMinView.setLabel(getString(R.string.alert_min));
		mHourView.setVisibleItems(5);
		mMinView.setVisibleItems(5);
		// Runs after the adapters are set, so the parsed hour and minute map straight to wheel
		// indexes 0–23 and 0–59.
		initView();
	}
	
	private void findView(){
		mStartTimeLayout = (LinearLayout) findViewById(R.id.set_start_time_layout);
		mEndTimeLayout = (LinearLayout) findViewById(R.id.set_end_time_layout);
		mStartTimeView = (TextView) findViewById(R.id.start_time);
		mEndTimeView = (TextView) findViewById(R.id.end_time);
		mHourView = (WheelView) findViewById(R.id.wheel_hour);
		mMinView = (WheelView) findViewById(R.id.wheel_min);
	}
	
	private void setListener(){
		mStartTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mInSelectOnTime = true;
				mStartTimeLayout.setBackgroundColor(getResources().getColor(R.color.eair_item_press));
				mEndTimeLayout.setBackgroundDrawable(null);
				// Parses the row's "HH:mm" text. Any failure, such as empty text, resets both
				// wheels to 00:00.
				try {
					String[] time = mStartTimeView.getText().toString().split(":");
					mHourView.setCurrentItem(Integer.parseInt(time[0]));
					mMinView.setCurrentItem(Integer.parseInt(time[1]));
				} catch (Exception e) {
					mHourView.setCurrentItem(0);
					mMinView.setCurrentItem(0);
				}
			}
		});
		mEndTimeLayout.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				mInSelectOnTime = false;
				mStartTimeLayout.setBackgroundDrawable(null);
				mEndTimeLayout.setBackgroundColor(getResources().getColor(R.color.eair_item_press));
				try {
					String[] time = mEndTimeView.getText().toString().split(":");
					mHourView.setCurrentItem(Integer.parseInt(time[0]));
					mMinView.setCurrentItem(Integer.parseInt(time[1]));
				} catch (Exception e) {
					mHourView.setCurrentItem(0);
					mMinView.setCurrentItem(0);
				}
			}
		});
		mHourView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Both wheel listeners read both wheels, so turning either one rewrites the full
				// time string.
				if(mInSelectOnTime){
					mStartTimeView.setText(formatTime(mHourView.getCurrentItem(),
							mMinView.getCurrentItem()));
				}else{
					mEndTimeView.setText(formatTime(mHourView.getCurrentItem(),
							mMinView.getCurrentItem()));
				}
			}
		});
		mMinView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if(mInSelectOnTime){
					mStartTimeView.setText(formatTime(mHourView.getCurrentItem(),
							mMinView.getCurrentItem()));
				}else{
					mEndTimeView.setText(formatTime(mHourView.getCurrentItem(),
							mMinView.getCurrentItem()));
				}
			}
		});
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				String startTime = mStartTimeView.getText().toString();
				String endTime = mEndTimeView.getText().toString();
				if(checkTimer(startTime, endTime)){
					Intent intent = new Intent();
					intent.putExtra("INTENT_START_TIME", startTime);
					intent.putExtra("INTENT_END_TIME", endTime);
					setResult(RESULT_OK, intent);
					back();
				}
			}
		});
	}
	
	/**
	 * Converts each time to minutes since midnight. For example, start 08:30 is 510 and end 08:00
	 * is 480, so 510 ≥ 480 is rejected with a toast. Equal times are rejected too. Text that
	 * cannot be parsed also fails. Without CHECK_TIME, any text is accepted.
	 */
	private boolean checkTimer(String satrtTime, String endTime){
		if(getIntent().getIntExtra("INTENT_ACTION", 0) == CHECK_TIME){
			String[] satrtTimeArray = satrtTime.split(":");
			String[] endTimeArray = endTime.split(":");
			int satrt;
			int end;
			try {
				satrt = Integer.parseInt(satrtTimeArray[0]) * 60 + Integer.parseInt(satrtTimeArray[1]);
				end = Integer.parseInt(endTimeArray[0]) * 60 + Integer.parseInt(endTimeArray[1]);
			} catch (Exception e) {
				CommonUtil.toastShow(this, R.string.error_time_set);
				return false;
			}
			if(satrt >= end){
				CommonUtil.toastShow(this, R.string.error_time_set);
			}else{
				return true;
			}
		}else{
			return true;
		}
		return false;
	}
	
	private void initView(){
		// Missing extras leave the labels empty. Splitting a null start time then throws, the
		// exception is printed, and the wheels stay at their initial position.
		mStartTimeView.setText(mStartTime);
		mEndTimeView.setText(mEndTime);
		try {
			String[] time = mStartTime.split(":");
			mHourView.setCurrentItem(Integer.parseInt(time[0]));
			mMinView.setCurrentItem(Integer.parseInt(time[1]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String formatTime(int hour, int min){
		// Zero-pads both fields, so (7, 5) becomes "07:05", the form that the parsing above
		// expects.
		return String.format("%02d:%02d", hour, min);
	}
}
