/*
 * Lets the user pick a fan condition as an upper or lower limit with a value from 1 to 10, and
 * returns both to the caller as result extras under the same keys it reads on start. mTigger holds
 * 0 for the upper limit and 1 for the lower, and mValue holds the chosen number. The buttons and
 * the wheel update these fields, initView mirrors them in the UI, and save sends them back with
 * RESULT_OK.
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

public class GreeIftttSelectEairConditionFanActivity extends TitleActivity {
    private  final int MIN_TEM = 1;
    private  final int MAX_TEM = 10;
    private WheelView mTempWheelView;
    private TextView mTVUnit;
    private Button mUpLimitButton;
    private Button mDownLimitButton;
    private TextView mTVHint;
    private int mTigger, mValue;//记录上下限以及数值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ifttt_select_condition_tem_layout);
        setTitle(R.string.select_fan_param);
        setBackVisible();
        mTigger = getIntent().getIntExtra("INTENT_SENSOR_TRIGGER", 0);
        // If the extras are missing, the trigger defaults to 0 (upper limit) and the value to 1,
        // the wheel's first item.
        mValue = getIntent().getIntExtra("INTENT_SENSOR", 1);
        findView();
        mTVHint.setText(R.string.select_condition_fan_hit);
        setListener();
        // The wheel gets its adapter before initView sets the current item from mValue.
        initWeelView();
        initView();
    }

    private void findView() {
        mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
        mTVUnit = (TextView) findViewById(R.id.tv_unit);
        mUpLimitButton = (Button) findViewById(R.id.btn_up_limit);
        mDownLimitButton = (Button) findViewById(R.id.btn_down_limit);
        mTVHint= (TextView) findViewById(R.id.tv_select_condition_hint);

    }

    private void setListener() {
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                //保存条件选择后，返回结果
                Intent intent = new Intent();
                // Sends the current fields unchanged, so saving without touching anything returns
                // the values passed in or the defaults.
                intent.putExtra("INTENT_SENSOR_TRIGGER", mTigger);
                intent.putExtra("INTENT_SENSOR", mValue);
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
                // The wheel index is zero-based while values start at MIN_TEM 1, so index 4 saves
                // the value 5.
                mValue = newValue + 1;
            }
        });
    }

    private void initView() {
        mTVUnit.setVisibility(View.GONE);
        // Inverse of the listener mapping: value 5 selects index 4.
        mTempWheelView.setCurrentItem(mValue - 1);
        // Highlights the button for the current trigger with the pressed background and white
        // text, and shows the other one normal with black text.
        if (mTigger == 0) {
            mUpLimitButton.setBackgroundResource(R.drawable.btn_press);
            mDownLimitButton.setBackgroundResource(R.drawable.btn_normal);
            mUpLimitButton.setTextColor(Color.WHITE);
            mDownLimitButton.setTextColor(Color.BLACK);

        } else {
            mUpLimitButton.setBackgroundResource(R.drawable.btn_normal);
            mDownLimitButton.setBackgroundResource(R.drawable.btn_press);
            mUpLimitButton.setTextColor(Color.BLACK);
            mDownLimitButton.setTextColor(Color.WHITE);
        }
    }

    private void initWeelView() {
        // Cyclic, so scrolling past 10 wraps back to 01.
        mTempWheelView.setCyclic(true);

        // Values 1 to 10, shown with two digits such as "01".
        mTempWheelView.setAdapter(new NumericWheelAdapter(MIN_TEM, MAX_TEM,"%02d"));
        //显示行
        mTempWheelView.setVisibleItems(3); // Number of items
    }
}
