/*
 * Edits the keep settings (enable flag, hours and minutes) of an S1CloudIftttInfoEntity received
 * under the "INTENT_ACTION" extra, then returns it under the same key. onCreate reads the entity,
 * sets up the hour and minute wheels, and then initView loads the stored values. Save writes the
 * checkbox and wheel state back into that same object and finishes with RESULT_OK.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.entity.S1CloudIftttInfoEntity;
import com.talveren.smarthome.view.WheelView;

public class S1DelaySetActivity extends TitleActivity {

	private CheckBox mDelayEnableBox;	//延时使能
	private LinearLayout mTimeLayout;
	private WheelView mHourView;
	private WheelView mMinView;
	/**
	 * Must be present in the intent. It is changed in place and then put back into the result
	 * intent.
	 */
	private S1CloudIftttInfoEntity mIfttt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_delay_set_layout);
		setTitle(R.string.s1_set_keep_time, R.color.white);
		setBackVisible();
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		
		mIfttt= (S1CloudIftttInfoEntity) getIntent().getSerializableExtra("INTENT_ACTION");
		
		findView();
		setListener();
		
		// Both ranges start at 0, so a wheel's current item index is used directly as the hour or
		// minute.
		mHourView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mMinView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mHourView.setCyclic(true);
		mMinView.setCyclic(true);
		mHourView.setLabel(getString(R.string.alert_hour));
		mMinView.setLabel(getString(R.string.alert_min));
		mHourView.setVisibleItems(5);
		mMinView.setVisibleItems(5);
		
		// Runs after the adapters are set, so setCurrentItem works within the 0–23 and 0–59
		// ranges.
		initView();
	}
	
	private void findView(){
		mDelayEnableBox = (CheckBox) findViewById(R.id.btn_delay_enable);
		mTimeLayout = (LinearLayout) findViewById(R.id.time_layout);
		mHourView = (WheelView) findViewById(R.id.wheel_hour);
		mMinView = (WheelView) findViewById(R.id.wheel_min);
	
	}
	
	private void setListener(){
		mDelayEnableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mTimeLayout.setVisibility(View.VISIBLE);
				}else{
					mTimeLayout.setVisibility(View.GONE);
				}
			}
		});

		setRightButtonOnClick(R.string.save, R.color.black, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				
				// With the box unchecked, 0 hours and 0 minutes are saved whatever the wheels
				// show.
				mIfttt.setKeepEnable(mDelayEnableBox.isChecked()?1:0);
				if(mDelayEnableBox.isChecked()){
					mIfttt.setKeepHour(mHourView.getCurrentItem());
					mIfttt.setKeepMin(mMinView.getCurrentItem());
				}else{
					mIfttt.setKeepHour(0);
					mIfttt.setKeepMin(0);
				}
				
				Intent intent = new Intent();
				intent.putExtra("INTENT_ACTION", mIfttt);
				setResult(Activity.RESULT_OK, intent);
				back();
			}
		});
	}
	
	private void initView(){
		// Any stored value other than 1 shows as disabled.
		mDelayEnableBox.setChecked(mIfttt.getKeepEnable() == 1);
		if(mDelayEnableBox.isChecked()){
			mTimeLayout.setVisibility(View.VISIBLE);
		}else{
			mTimeLayout.setVisibility(View.GONE);
		}
		
		// The wheels are positioned even when disabled, so checking the box reveals the stored
		// time.
		mHourView.setCurrentItem(mIfttt.getKeepHour());
		mMinView.setCurrentItem(mIfttt.getKeepMin());
	}
}
