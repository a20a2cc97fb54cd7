/*
 * Lets the user edit the time window and weekday set of an IFTTT rule, then hands the edited
 * object back to the caller. onCreate reads the IFTTT from the launching intent and copies its
 * seven weekday flags into mWeeks. It then finds the views, wires the listeners and fills the
 * views from the object, in that order, because the later steps need the views. The time row and
 * the weekday row each start a picker for a result, and onActivityResult writes the picked values
 * back into the text views or mWeeks. Save parses the shown times into the start and end time
 * info, attaches mWeeks to both, and returns the object with RESULT_OK.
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

import cn.com.broadlink.blnetworkdataparse.IFTTT;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.view.OnSingleClickListener;

public class A1SetTimeActivity extends TitleActivity{

    /**
     * Rule being edited; it is read in onCreate, changed only on save, and sent back as the
     * result.
     */
    private IFTTT mIfttt;

    private LinearLayout mSetWeekLayout;
    private LinearLayout mTimeLayout;

    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mWeekTime;

    private CheckBox mTimeEnableBox;

    /**
     * Weekday flags, one per entry of week_array, where 1 marks a selected day; the weekday picker
     * may replace the whole array.
     */
    private int mWeeks[] = new int[7];

    private String mWeeksDay[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1_set_time_layout);

        setBackVisible();
        setTitle(R.string.set_time);

        // The caller must put an IFTTT under this key, because the lines below use it without a
        // check.
        mIfttt = (IFTTT) getIntent().getSerializableExtra("INTENT_ACTION");
        mWeeksDay = getResources().getStringArray(R.array.week_array);

        // Copies exactly seven flags, so the stored weeks array must hold at least seven; edits
        // stay in mWeeks until save.
        System.arraycopy(mIfttt.mStartEairTimeInfo.weeks, 0, mWeeks,0,7);

        findView();
        setListener();
        initView();
    }

    private void findView(){
        mSetWeekLayout = (LinearLayout) findViewById(R.id.set_weeks_layout);
        mTimeLayout = (LinearLayout) findViewById(R.id.time_layout);

        mStartTime = (TextView) findViewById(R.id.start_time);
        mEndTime = (TextView) findViewById(R.id.end_time);
        mWeekTime = (TextView) findViewById(R.id.weeks);

        mTimeEnableBox = (CheckBox) findViewById(R.id.btn_time_enable);
    }

    private void setListener(){
        // Toggling only shows or hides the time row; timeEnable on the rule is set on save.
        mTimeEnableBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mTimeLayout.setVisibility(View.VISIBLE);
                }else {
                    mTimeLayout.setVisibility(View.GONE);
                }
            }
        });

        mTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION",mIfttt);
                intent.setClass(A1SetTimeActivity.this, SelectHourActivity.class);
                intent.putExtra("INTENT_ACTION", 2);
                intent.putExtra("INTENT_START_TIME", mStartTime.getText().toString());
                intent.putExtra("INTENT_END_TIME", mEndTime.getText().toString());

                startActivityForResult(intent,1);
            }
        });

        mSetWeekLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

                // Weekday picking is ignored while the time switch is off.
                if (mTimeEnableBox.isChecked()){
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_ADD_TIMER", mWeeks);
                    intent.setClass(A1SetTimeActivity.this, A1SelectWeeksActivity.class);

                    startActivityForResult(intent,2);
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

                String openTime = "";
                String closeTime;

                // Text without a colon or a number throws here and the exception is swallowed, so
                // fields not yet assigned keep their earlier values while save still goes on.
                try {
                    openTime = mStartTime.getText().toString();

                    // Text such as "08:30" splits to ["08","30"], giving hour 8 and minute 30.
                    String[] onTime = openTime.split(":");

                    mIfttt.mStartEairTimeInfo.hour = Integer.parseInt(onTime[0]);
                    mIfttt.mStartEairTimeInfo.minute = Integer.parseInt(onTime[1]);

                    closeTime = mEndTime.getText().toString();

                    String[] closeTimes = closeTime.split(":");
                    mIfttt.mEndEairTimeInfo.hour = Integer.parseInt(closeTimes[0]);
                    mIfttt.mEndEairTimeInfo.minute = Integer.parseInt(closeTimes[1]);

                } catch (Exception e) {
                }

                // Both time infos receive the same array object, so start and end share one set of
                // weekday flags.
                mIfttt.mStartEairTimeInfo.weeks =mWeeks;
                mIfttt.mEndEairTimeInfo.weeks = mWeeks;

                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION",mIfttt);
                setResult(RESULT_OK,intent);
                back();
            }
        });

    }
    /**
     * setChecked can fire the listener set earlier, which applies the same visibility again.
     */
    private void initView(){
        if (mIfttt.timeEnable == 1) {
            mTimeLayout.setVisibility(View.VISIBLE);
            mTimeEnableBox.setChecked(true);
        } else {
            mTimeLayout.setVisibility(View.GONE);
            mTimeEnableBox.setChecked(false);
        }

        // Save later parses the text shown here back into hour and minute.
        mStartTime.setText(CommonUnit.toTime(mIfttt.mStartEairTimeInfo.hour, mIfttt.mStartEairTimeInfo.minute));
        mEndTime.setText(CommonUnit.toTime(mIfttt.mEndEairTimeInfo.hour, mIfttt.mEndEairTimeInfo.minute));

        mWeekTime.setText(getweeks(mWeeks));

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Request 1 returns start and end strings that are shown as they are and parsed only
            // on save.
            if (requestCode == 1)  {
                String startTime = data.getStringExtra("INTENT_START_TIME");
                String endTime = data.getStringExtra("INTENT_END_TIME");

                mStartTime.setText(startTime);
                mEndTime.setText(endTime);

            }else if (requestCode == 2){
                // The picker's array replaces mWeeks instead of being copied into it.
                mWeeks = data.getIntArrayExtra("INTENT_ADD_TIMER");

                mWeekTime.setText(getweeks(mWeeks));
            }
        }
    }

    /**
     * Builds the weekday label: no day selected gives run_one_time, every day selected gives
     * every_day, and otherwise the names of the selected days are joined by commas. For example,
     * flags {1,0,1,0,0,0,0} append entries 0 and 2 of week_array, each followed by a comma, and
     * the last comma is cut off. mWeeksDay must be at least as long as weeks.
     */
    private String getweeks(int weeks[]){
        StringBuffer weekDay = new StringBuffer();

        // Stays true only if every flag equals 1; any other value clears it.
        boolean flag = true;

        for (int i=0; i<weeks.length; i++){
            if (weeks[i] == 1){
                weekDay.append(mWeeksDay[i]).append(",");
            }else {
                flag = false;
            }
        }
        String weekTime;
        if (TextUtils.isEmpty(weekDay)){
            weekTime = getString(R.string.run_one_time);
        }else {

            if (flag){
                weekTime = getString(R.string.every_day);
            }else {
                weekTime =  weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
            }

        }


        return weekTime;
    }
}
