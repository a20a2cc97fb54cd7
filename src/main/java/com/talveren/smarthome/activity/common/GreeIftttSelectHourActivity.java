/*
 * Lets the user pick a start and an end time of day on two cyclic wheels and hands all four values
 * back to the caller. Intent extras seed the four time fields, and the Start and End buttons flip
 * mSelectStartTime. initView then repaints the tab highlight and loads the chosen side into the
 * wheels. Wheel change listeners write into whichever side is selected and refresh the summary,
 * and the title-bar confirm button returns the same four extras with RESULT_OK.
 */
package com.talveren.smarthome.activity.common;

import android.app.Activity;
import android.content.Intent;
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

public class GreeIftttSelectHourActivity extends TitleActivity {
    private Button mStartButton;
    private Button mEndButton;
    private WheelView mHourWheelView;
    private WheelView mMinWheelView;
    private TextView mSetTimeView;
    /**
     * Hour and minute of each end of the range; they are read from and written back under the same
     * extra keys.
     */
    private int mStartHour;
    private int mStartMin;
    private int mEndHour;
    private int mEndMin;
    /**
     * Which end of the range the wheels currently edit; true opens the screen on the start time.
     */
    private boolean mSelectStartTime = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gree_ifttt_select_hour_layout);
        this.setTitle(R.string.select_time);
        this.setBackVisible();
        // Each getIntExtra falls back to the field's current value, which is 0 at this point, so a
        // caller that passes nothing starts at 00:00-00:00.
        mStartHour = this.getIntent().getIntExtra("INTENT_START_TIME", mStartHour);
        mStartMin = this.getIntent().getIntExtra("INTENT_START_TIME_MIN", mStartMin);
        mEndHour = this.getIntent().getIntExtra("INTENT_END_TIME", mEndHour);
        mEndMin = this.getIntent().getIntExtra("INTENT_END_TIME_MIN", mEndMin);
        // findView must run first because setListener, initWeelView and initView all use the view
        // fields; the adapters are attached before initView positions the wheels.
        findView();
        setListener();
        initWeelView();
        initView();
    }

    private void findView() {
        mHourWheelView = (WheelView) this.findViewById(R.id.wheel_hour);
        mMinWheelView = (WheelView) this.findViewById(R.id.wheel_min);
        mStartButton = (Button) this.findViewById(R.id.btn_start);
        mEndButton = (Button) this.findViewById(R.id.btn_end);
        mSetTimeView = (TextView) this.findViewById(R.id.set_time_view);
    }
    private void initWeelView() {
        mHourWheelView.setCyclic(true);
        mMinWheelView.setCyclic(true);
        // Items run from 0 at index 0, so a wheel index equals the hour or minute it shows; the
        // listeners and setCurrentItem both rely on this.
        mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mHourWheelView.setVisibleItems(3);
        mMinWheelView.setVisibleItems(3);
    }
    private void setListener() {

        mStartButton.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // Acts only on a real switch; the flag changes before initView so the wheels are
                // loaded with the start values.
                if (!mSelectStartTime) {
                    mSelectStartTime = true;
                    initView();
                }
            }
        });
        mEndButton.setOnClickListener(new OnSingleClickListener() {
            public void doOnClick(View v) {
                // Same as above for the end side: the flag is cleared first so initView loads
                // mEndHour and mEndMin into the wheels.
                if (mSelectStartTime) {
                    mSelectStartTime = false;
                    initView();
                }
            }
        });

        mHourWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is stored directly as the hour, valid because the adapter is
                // zero-based; scrolling to index 7 while editing the end sets mEndHour to 7.
                if (mSelectStartTime) {
                    mStartHour = newValue;
                } else {
                    mEndHour = newValue;
                }
                mSetTimeView.setText(String.format("%02d:%02d-%02d:%02d", mStartHour, mStartMin, mEndHour, mEndMin));
            }
        });
        mMinWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mSelectStartTime) {
                    mStartMin = newValue;
                } else {
                    mEndMin = newValue;
                }
                mSetTimeView.setText(String.format("%02d:%02d-%02d:%02d", mStartHour, mStartMin, mEndHour, mEndMin));
            }
        });
        // Values are returned as they stand, so a range such as 22:00-06:00 is passed back
        // unchanged.
        this.setRightButtonOnClick(R.string.confim, new OnSingleClickListener() {
            public void doOnClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("INTENT_START_TIME", mStartHour);
                intent.putExtra("INTENT_START_TIME_MIN", mStartMin);
                intent.putExtra("INTENT_END_TIME", mEndHour);
                intent.putExtra("INTENT_END_TIME_MIN", mEndMin);
                GreeIftttSelectHourActivity.this.setResult(Activity.RESULT_OK, intent);
                GreeIftttSelectHourActivity.this.back();
            }
        });
    }
    /**
     * Gives the active tab the highlight drawable and white text, clears the other tab's
     * background with resource 0, then moves both wheels to the active side's hour and minute.
     */
    private void initView() {
        if (mSelectStartTime) {
            mStartButton.setBackgroundResource(R.drawable.input_left_pre);
            mEndButton.setBackgroundResource(0);
            mStartButton.setTextColor(getResources().getColor(R.color.white));
            mEndButton.setTextColor(getResources().getColor(R.color.eair_text_black));
            mHourWheelView.setCurrentItem(mStartHour);
            mMinWheelView.setCurrentItem(mStartMin);
        } else {
            mStartButton.setBackgroundResource(0);
            mEndButton.setBackgroundResource(R.drawable.input_right_pre);
            mStartButton.setTextColor(getResources().getColor(R.color.eair_text_black));
            mEndButton.setTextColor(getResources().getColor(R.color.white));
            mHourWheelView.setCurrentItem(mEndHour);
            mMinWheelView.setCurrentItem(mEndMin);
        }
        // The summary always shows both ends, zero-padded, e.g. 08:05-17:30.
        mSetTimeView.setText(String.format("%02d:%02d-%02d:%02d", mStartHour, mStartMin, mEndHour, mEndMin));

    }
}
