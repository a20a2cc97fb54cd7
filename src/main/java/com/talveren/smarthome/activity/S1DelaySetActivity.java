/*
 * Edits the keep-time settings of the S1CloudIftttInfo received in the "INTENT_ACTION" extra and
 * returns the updated object under the same key. A checkbox turns the setting on or off and shows
 * or hides two cyclic hour and minute wheels. Saving writes the values back and finishes with
 * RESULT_OK.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talveren.smarthome.R;
import com.talveren.smarthome.net.data.S1CloudIftttInfo;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.WheelView;

public class S1DelaySetActivity extends TitleActivity {
	
	private S1CloudIftttInfo mIfttt;
	
	private CheckBox mDelayEnableBox;
	private LinearLayout mTimeLayout;
	private WheelView mHourView,mMinView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s1_delay_set_layout);
		
		setTitle(R.string.s1_set_keep_time, R.color.white);
		setBackVisible();
		setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
		
		// The extra must be present. Both initView and the save handler use mIfttt without a null
		// check.
		mIfttt=(S1CloudIftttInfo) getIntent().getSerializableExtra("INTENT_ACTION");
		findView();
		setListener();

		// The wheels start at 0, so a wheel's item index equals the hour or minute it shows. This
		// lets getCurrentItem and setCurrentItem pass values straight through.
		mHourView.setAdapter(new NumericWheelAdapter(0,23,"%02d"));
		mMinView.setAdapter(new NumericWheelAdapter(0,59,"%02d"));
		
		mHourView.setCyclic(true);
		mMinView.setCyclic(true);

		mHourView.setLabel(getString(R.string.alert_hour));
		mMinView.setLabel(getString(R.string.alert_min));
		
		mHourView.setVisibleItems(5);
		mMinView.setVisibleItems(5);
		// Runs after the adapters are set, so setCurrentItem has items to select.
		initView();
	}
	
	private void findView() {
		mDelayEnableBox=(CheckBox) findViewById(R.id.btn_delay_enable);
		mTimeLayout=(LinearLayout) findViewById(R.id.time_layout);
		mHourView=(WheelView) findViewById(R.id.wheel_hour);
		mMinView=(WheelView) findViewById(R.id.wheel_min);
	}
	
	private void setListener() {
		mDelayEnableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					mTimeLayout.setVisibility(View.VISIBLE);
				}else{
					mTimeLayout.setVisibility(View.GONE);
				}
			}
		});
		setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {
			@Override
			public void doOnClick(View view) {
				// When the checkbox is off, the hour and minute are saved as 0 and not taken from
				// the wheels.
				mIfttt.setKeepEnable(mDelayEnableBox.isChecked()?1:0);
				if(mDelayEnableBox.isChecked()){
					mIfttt.setKeepHour(mHourView.getCurrentItem());
					mIfttt.setKeepMin(mMinView.getCurrentItem());
				}else{
					mIfttt.setKeepHour(0);
					mIfttt.setKeepMin(0);
				}
				Intent mIntent=new Intent();
				mIntent.putExtra("INTENT_ACTION", mIfttt);
				setResult(RESULT_OK, mIntent);
				
				back();
			}
		});
	}
	
	private void initView() {
		mDelayEnableBox.setChecked(mIfttt.getKeepEnable()==1);
		// setChecked may not fire the listener if the state does not change, so visibility is set
		// here directly as well.
		if(mDelayEnableBox.isChecked()){
			mTimeLayout.setVisibility(View.VISIBLE);
		}else{
			mTimeLayout.setVisibility(View.GONE);
		}
		mHourView.setCurrentItem(mIfttt.getKeepHour());
		mMinView.setCurrentItem(mIfttt.getKeepMin());
	}
}
