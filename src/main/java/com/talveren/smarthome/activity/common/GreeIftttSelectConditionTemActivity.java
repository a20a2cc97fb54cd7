/*
 * Lets the user pick a temperature condition: upper or lower limit and a value from 16 to 30 on a
 * wheel. The current trigger and value arrive as extras and go back unchanged in meaning as the
 * result. The wheel index and the temperature differ by MIN_TEM in both directions, and the two
 * limit buttons share one highlight routine.
 */
package com.talveren.smarthome.activity.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.view.OnWheelChangedListener;
import com.talveren.smarthome.view.WheelView;

public class GreeIftttSelectConditionTemActivity extends TitleActivity  {
	private WheelView mTempWheelView;
	private Button mUpLimitButton;
	private Button mDownLimitButton;
	private TextView mTVHint;
	/**
	 * Also the default value when no temperature is passed in, and the offset between wheel index
	 * and degrees.
	 */
	private final int MIN_TEM = 16;
	private final int MAX_TEM = 30;
	
	// 0 = upper limit, 1 = lower limit
	private int mTigger;
	private int mValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gree_ifttt_select_condition_tem_layout);
		setTitle(R.string.select_tem_param);
		setBackVisible();
		mTigger = getIntent().getIntExtra("INTENT_SENSOR_TRIGGER", 0);
		mValue = getIntent().getIntExtra("INTENT_SENSOR", MIN_TEM);
		findView();
		mTVHint.setText(R.string.select_condition_tem_hit);		
		setListener();
		// The wheel needs its adapter before initView sets its current item.
		initWeelView();
		initView();	
	}

	private void findView() {
		mTempWheelView = (WheelView) this.findViewById(R.id.wheel_temp);
		mUpLimitButton = (Button) this.findViewById(R.id.btn_up_limit);
		mDownLimitButton = (Button) this.findViewById(R.id.btn_down_limit);
		mTVHint = (TextView)this.findViewById(R.id.tv_select_condition_hint);
	}

	private void setListener() {
		setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();

				intent.putExtra("INTENT_SENSOR_TRIGGER", mTigger);
				intent.putExtra("INTENT_SENSOR", mValue);
				// The caller checks RESULT_OK before reading the extras.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mUpLimitButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mTigger = 0;
				initView();
			}
		});
		mDownLimitButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				mTigger = 1;
				initView();
			}
		});
		mTempWheelView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index to degrees, e.g. index 9 gives 16 + 9 = 25.
				mValue = MIN_TEM + newValue;
			}
		});
	}
	/**
	 * Puts the wheel on mValue (25 becomes item 9) and highlights the button matching mTigger; any
	 * trigger other than 0 highlights the lower limit.
	 */
	private void initView() {
		mTempWheelView.setCurrentItem(mValue - MIN_TEM);
		if(mTigger == 0){
			mUpLimitButton.setBackgroundResource(R.drawable.btn_press);
			mDownLimitButton.setBackgroundResource(R.drawable.btn_normal);
			mUpLimitButton.setTextColor(Color.WHITE);
			mDownLimitButton.setTextColor(Color.BLACK);
		}else{
			mUpLimitButton.setBackgroundResource(R.drawable.btn_normal);
			mDownLimitButton.setBackgroundResource(R.drawable.btn_press);
			mUpLimitButton.setTextColor(Color.BLACK);
			mDownLimitButton.setTextColor(Color.WHITE);
		}
		
	}
	private void initWeelView() {
		mTempWheelView.setCyclic(true);
        // Fifteen items, 16 through 30, shown as two digits; cyclic so scrolling wraps from 30
        // back to 16.
        mTempWheelView.setAdapter(new NumericWheelAdapter(MIN_TEM, MAX_TEM, "%02d"));
        mTempWheelView.setVisibleItems(3);
	}
}
