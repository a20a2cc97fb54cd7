/*
 * Edits the active time window and the cooldown interval of a CameraIFTTT received in the intent,
 * and returns it with result code 2. There are two pairs of wheels, one for the start time and one
 * for the end time. Tapping the start or end row shows that row's pair and hides the other. Wheel
 * listeners update the time labels live, but the wheel values are copied into the rule only on
 * save. Interval changes are written to mIFTTT at once and then shown by refreshIntervalView.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.net.data.CameraIFTTT;
import com.talveren.smarthome.view.BLListAlert;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.OnWheelChangedListener;
import com.talveren.smarthome.view.WheelView;

public class IPCSetTimeActivity extends TitleActivity { 
	private WheelView mWheelStartHour;
	private WheelView mWheelStartMin;
	private WheelView mWheelEndHour;
	private WheelView mWheelEndMin;
	private LinearLayout mLayoutStartTime;
	private LinearLayout mLayoutEndTime;
	private LinearLayout mLayoutStartWheel;
	private LinearLayout mLayoutEndWheel;
	private TextView mTVStartTime;
	private TextView mTVEndTime;
	private Button mIntervalTimeEnabeButton;
	private TextView mIntervalTimeView;
	private RelativeLayout mIntervalTimeLayout;
	private CameraIFTTT mIFTTT;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_set_time_layout);
		// Every edit is made on this rule object, and finishForResult hands it back.
		mIFTTT=(CameraIFTTT)getIntent().getSerializableExtra("INTENT_IFTTT");
		findView();
		setListener();
		init();
		initView();
	}
	private void findView(){
		mLayoutStartTime=(LinearLayout) findViewById(R.id.layout_starttime);
		mLayoutEndTime=(LinearLayout) findViewById(R.id.layout_endtime);
		mLayoutStartWheel=(LinearLayout) findViewById(R.id.layout_startwheel);
		mLayoutEndWheel=(LinearLayout) findViewById(R.id.layout_endwheel);
		mTVStartTime=(TextView) findViewById(R.id.tv_starttime);
		mTVEndTime=(TextView) findViewById(R.id.tv_endtime);
		mWheelStartHour=(WheelView) findViewById(R.id.wheel_starthour);
		mWheelStartMin=(WheelView) findViewById(R.id.wheel_startmin);
		mWheelEndHour=(WheelView) findViewById(R.id.wheel_endhour);
		mWheelEndMin=(WheelView) findViewById(R.id.wheel_endmin);
		mIntervalTimeEnabeButton=(Button) findViewById(R.id.btn_interval);
		mIntervalTimeView=(TextView) findViewById(R.id.interval_time);
		mIntervalTimeLayout=(RelativeLayout) findViewById(R.id.interval_time_layout);
	}
	private void setListener(){
	    mLayoutStartTime.setOnClickListener(new OnSingleClickListener() {
            
            // Highlights the start row and shows only the start wheels, so one wheel pair is
            // visible at a time.
            public void doOnClick(View v) {
                mLayoutStartTime.setBackgroundColor(getResources().getColor(R.color.eair_item_press));
                mLayoutEndTime.setBackgroundResource(R.drawable.list_item_white_selector);
                mLayoutStartWheel.setVisibility(View.VISIBLE);
                mLayoutEndWheel.setVisibility(View.GONE);
            }
        });
        mLayoutEndTime.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                mLayoutStartTime.setBackgroundResource(R.drawable.list_item_white_selector);
                mLayoutEndTime.setBackgroundColor(getResources().getColor(R.color.eair_item_press));
                mLayoutStartWheel.setVisibility(View.GONE);
                mLayoutEndWheel.setVisibility(View.VISIBLE);
            }
        });
        mWheelStartHour.addChangingListener(new OnWheelChangedListener() {       
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {  
                // The listener gets only the changed wheel's value, so the other wheel's current
                // item fills in the rest. For example, hour scrolled to 7 with minute at 5 shows
                // "07:05".
                mTVStartTime.setText(String.format("%02d:%02d", newValue,
                        mWheelStartMin.getCurrentItem()));
            }
        });
        mWheelStartMin.addChangingListener(new OnWheelChangedListener() {          
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                mTVStartTime.setText(String.format("%02d:%02d", mWheelStartHour.getCurrentItem(),
                        newValue));
            }
        });
        mWheelEndHour.addChangingListener(new OnWheelChangedListener() {            
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                mTVEndTime.setText(String.format("%02d:%02d", newValue,
                        mWheelEndMin.getCurrentItem()));
            }
        });
        mWheelEndMin.addChangingListener(new OnWheelChangedListener() {           
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                mTVEndTime.setText(String.format("%02d:%02d", mWheelEndHour.getCurrentItem(),
                        newValue));
            }
        });
        mIntervalTimeEnabeButton.setOnClickListener(new OnSingleClickListener() {            
            public void doOnClick(View v) {
                // Toggles the interval: 0 becomes 60, which enables it, and any nonzero value
                // becomes 0, which disables it.
                mIFTTT.setInterval(mIFTTT.getInterval()==0?60:0);
                refreshIntervalView();
            }
        });
        mIntervalTimeLayout.setOnClickListener(new OnSingleClickListener() {            
            public void doOnClick(View v) {
                BLListAlert.showAlert(IPCSetTimeActivity.this, getString(R.string.cooling_time), 
                        getResources().getStringArray(R.array.camera_interval_time_array),new BLListAlert.OnAlertSelectId() {                
                    public void onClick(int whichButton) {
                        // Maps the choice position to an interval: 0→60, 1→180, 2→300, 3→600,
                        // 4→1200, 5→2400, and any other position →3600. For example, position 3
                        // gives 600, which the label shows as 10.
                        switch(whichButton){
                        case 0:
                            mIFTTT.setInterval(60);
                            break;
                        case 1:
                            mIFTTT.setInterval(180);
                            break;
                        case 2:
                            mIFTTT.setInterval(300);
                            break;
                        case 3:
                            mIFTTT.setInterval(600);
                            break;
                        case 4:
                            mIFTTT.setInterval(1200);
                            break;
                        case 5:
                            mIFTTT.setInterval(2400);
                            break;
                        default:
                            mIFTTT.setInterval(3600);
                            break;
                        }
                        refreshIntervalView();
                    }
                });
            }
        });
	}
	private void init(){
		// Every adapter starts at 0, so a wheel's item index equals the hour or minute it shows,
		// and the save handler stores getCurrentItem() directly.
		mWheelStartHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheelStartHour.setCyclic(true);
		mWheelStartHour.setVisibleItems(5);
		mWheelStartHour.setLabel(getString(R.string.alert_hour));
		mWheelStartMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mWheelStartMin.setCyclic(true);
		mWheelStartMin.setVisibleItems(5);
		mWheelStartMin.setLabel(getString(R.string.alert_min));
		mWheelEndHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheelEndHour.setCyclic(true);
		mWheelEndHour.setVisibleItems(5);
		mWheelEndHour.setLabel(getString(R.string.alert_hour));
		mWheelEndMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mWheelEndMin.setCyclic(true);
		mWheelEndMin.setVisibleItems(5);
		mWheelEndMin.setLabel(getString(R.string.alert_min));
		setBackVisible();
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            
            public void doOnClick(View v) {
                // The time fields are written into the rule only here; until then the wheels
                // change only the labels.
                mIFTTT.setStartHour(mWheelStartHour.getCurrentItem());
                mIFTTT.setStartMin(mWheelStartMin.getCurrentItem());
                mIFTTT.setEndHour(mWheelEndHour.getCurrentItem());
                mIFTTT.setEndMin(mWheelEndMin.getCurrentItem());
                finishForResult();
            }
        });
	}
	private void initView(){
	    // The wheels are positioned from the rule's stored times. The labels are then set from the
	    // rule values, not read back from the wheels.
	    mWheelStartHour.setCurrentItem(mIFTTT.getStartHour());
	    mWheelStartMin.setCurrentItem(mIFTTT.getStartMin());
	    mWheelEndHour.setCurrentItem(mIFTTT.getEndHour());
	    mWheelEndMin.setCurrentItem(mIFTTT.getEndMin());
	    mTVStartTime.setText(String.format("%02d:%02d", mIFTTT.getStartHour(),mIFTTT.getStartMin()));
	    mTVEndTime.setText(String.format("%02d:%02d", mIFTTT.getEndHour(),mIFTTT.getEndMin()));
	    refreshIntervalView();
	}
	private void refreshIntervalView(){
	    // Interval 0 shows the off switch and hides the interval row; any other value shows the on
	    // switch and the row.
	    if(mIFTTT.getInterval()==0){
	        mIntervalTimeEnabeButton.setBackgroundResource(R.drawable.switch_off);
	        mIntervalTimeLayout.setVisibility(View.GONE);
	    }else{
	        mIntervalTimeEnabeButton.setBackgroundResource(R.drawable.switch_on);
            mIntervalTimeLayout.setVisibility(View.VISIBLE);
	    }
	    // The label is updated even while hidden. Integer division shows, for example, 90 as 1.
	    mIntervalTimeView.setText(getString(R.string.format_minute, mIFTTT.getInterval()/60));
	}
	private void finishForResult(){
	    Intent intent=new Intent();
	    intent.putExtra("INTENT_IFTTT", mIFTTT);
        // Result code 2 is one of the codes IPCSetIFTTTActivity accepts to replace its rule with
        // this copy.
        setResult(2, intent);
        back();
	}

}
