/*
 * Edits the time condition of a GreeIftttInfoEntity received as a serializable extra: a switch
 * choosing between no time window and a start-end window, plus seven day toggles. onCreate copies
 * the entity's week array and start and end pairs into fields. The click handlers change those
 * fields and call initView, which redraws the whole screen from them. Tapping the time row
 * launches GreeIftttSelectHourActivity with request code 9, and onActivityResult takes the times
 * it returns. Save writes the fields back into the same entity and returns it under the key it
 * arrived with.
 */
package com.talveren.smarthome.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.GreeIftttInfoEntity;

public class GreeIftttTimeSetActivity extends TitleActivity {
    private RelativeLayout mTimeLayout;
    private LinearLayout mWeekLayout;
    private Button mEnableBoxView;
    private TextView mRunTimeView;
    private Button mWeek7Button;
    private Button mWeek1Button;
    private Button mWeek2Button;
    private Button mWeek3Button;
    private Button mWeek4Button;
    private Button mWeek5Button;
    private Button mWeek6Button;
    private int mStartHour;
    private int mStartMin;
    private int mEndHour;
    private int mEndMin;
    /**
     * 0 means the time window is active and its rows are shown; 1 means no window, saved as a null
     * start and end. Toggled by mEnableBoxView.
     */
    private int mEnable;
    private GreeIftttInfoEntity mGreeIftttInfoEntity;
    // Index 0 belongs to the seventh-day button, indexes 1..6 to the others
    private int[] mWeeks = new int[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gree_ifttt_time_set_layout);
        this.setTitle(R.string.set_time);
        this.setBackVisible();
        mGreeIftttInfoEntity = (GreeIftttInfoEntity) this.getIntent().getSerializableExtra("INTENT_IFTTT");
        // The initial array is replaced by the entity's week values; initView reads indexes 0 to
        // 6, so the array needs at least seven entries.
        mWeeks = mGreeIftttInfoEntity.getWeek();
        // A null start marks an entity with no window. The fields get a full-day default of
        // 00:00-23:59 and the switch starts at 1, so turning it on offers that range.
        if (mGreeIftttInfoEntity.getStart() == null) {
            mStartHour = 0;
            mStartMin = 0;
            mEndHour = 23;
            mEndMin = 59;
            mEnable = 1;
        } else {
            // Index 0 holds the hour and index 1 the minute, the same layout save writes. getEnd
            // is read without a null check, so an entity with a start must also carry an end.
            mStartHour = mGreeIftttInfoEntity.getStart()[0];
            mStartMin = mGreeIftttInfoEntity.getStart()[1];
            mEndHour = mGreeIftttInfoEntity.getEnd()[0];
            mEndMin = mGreeIftttInfoEntity.getEnd()[1];
            // An existing window means the switch opens at 0, with the time and day rows visible.
            mEnable = 0;
        }
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTimeLayout = (RelativeLayout) this.findViewById(R.id.time_layout);
        mWeekLayout = (LinearLayout) this.findViewById(R.id.week_layout);
        mEnableBoxView = (Button) this.findViewById(R.id.time_enable_box);
        mRunTimeView = (TextView) this.findViewById(R.id.run_time);
        mWeek1Button = (Button) this.findViewById(R.id.week_one);
        mWeek2Button = (Button) this.findViewById(R.id.week_two);
        mWeek3Button = (Button) this.findViewById(R.id.week_three);
        mWeek4Button = (Button) this.findViewById(R.id.week_four);
        mWeek5Button = (Button) this.findViewById(R.id.week_five);
        mWeek6Button = (Button) this.findViewById(R.id.week_six);
        mWeek7Button = (Button) this.findViewById(R.id.week_seven);

    }
    private void setListener() {

        mTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Passes the current times under the keys GreeIftttSelectHourActivity reads, so
                // its wheels open on them.
                Intent intent = new Intent();
                intent.putExtra("INTENT_START_TIME", mStartHour);
                intent.putExtra("INTENT_START_TIME_MIN", mStartMin);
                intent.putExtra("INTENT_END_TIME", mEndHour);
                intent.putExtra("INTENT_END_TIME_MIN", mEndMin);
                intent.setClass(GreeIftttTimeSetActivity.this, GreeIftttSelectHourActivity.class);
                // Request code 9 is the value onActivityResult matches before taking the picker's
                // times.
                GreeIftttTimeSetActivity.this.startActivityForResult(intent, 9);
            }
        });
        mEnableBoxView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flips between 0 and 1; initView then shows or hides the time and day rows to
                // match.
                mEnable = mEnable == 1 ? 0 : 1;
                initView();
            }
        });
        mWeek7Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Turns a 1 into 0 and any other value into 1, then redraws so the button's
                // highlight follows its slot.
                mWeeks[0] = mWeeks[0] == 1 ? 0 : 1;
                initView();
            }
        });
        mWeek1Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[1] = mWeeks[1] == 1 ? 0 : 1;
                initView();
            }
        });
        mWeek2Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[2] = mWeeks[2] == 1 ? 0 : 1;
                initView();
            }
        });
        mWeek3Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[3] = mWeeks[3] == 1 ? 0 : 1;
                initView();
            }
        });
        mWeek4Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[4] = mWeeks[4] == 1 ? 0 : 1;
                initView();
            }
        });
        mWeek5Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[5] = mWeeks[5] == 1 ? 0 : 1;
                initView();
            }
        });
        mWeek6Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWeeks[6] = mWeeks[6] == 1 ? 0 : 1;
                initView();
            }
        });
        // The day array is written in both branches. With mEnable at 1, start and end are cleared
        // so the entity carries days only; otherwise start and end are rebuilt from the current
        // fields.
        this.setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            public void doOnClick(View v) {
                if (mEnable == 1) {
                    mGreeIftttInfoEntity.setWeek(mWeeks);
                    mGreeIftttInfoEntity.setStart(null);
                    mGreeIftttInfoEntity.setEnd(null);
                } else {
                    mGreeIftttInfoEntity.setWeek(mWeeks);
                    mGreeIftttInfoEntity.setStart(new int[3]);
                    mGreeIftttInfoEntity.setEnd(new int[3]);
                    // Index 0 takes the hour and index 1 the minute, the layout onCreate reads
                    // back.
                    mGreeIftttInfoEntity.getStart()[0] = mStartHour;
                    mGreeIftttInfoEntity.getStart()[1] = mStartMin;
                    mGreeIftttInfoEntity.getEnd()[0] = mEndHour;
                    mGreeIftttInfoEntity.getEnd()[1] = mEndMin;
                }
                Intent intent = new Intent();
                // The edited entity goes back to the caller under the same key it arrived under.
                intent.putExtra("INTENT_IFTTT", mGreeIftttInfoEntity);
                setResult(Activity.RESULT_OK, intent);
                GreeIftttTimeSetActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the picker launched above are applied; a cancelled picker leaves the
        // times unchanged.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // Any missing extra keeps the current value as its fallback.
            mStartHour = data.getIntExtra("INTENT_START_TIME", mStartHour);
            mStartMin = data.getIntExtra("INTENT_START_TIME_MIN", mStartMin);
            mEndHour = data.getIntExtra("INTENT_END_TIME", mEndHour);
            mEndMin = data.getIntExtra("INTENT_END_TIME_MIN", mEndMin);
            // Redraws so the summary shows the newly picked range.
            this.initView();
        }
    }

    /**
     * Rebuilds the screen from the fields, so each handler only changes state and calls this
     * method. The summary text is updated even while the time row is hidden.
     */
    private void initView() {
        mRunTimeView.setText(String.format("%02d:%02d-%02d:%02d", mStartHour, mStartMin, mEndHour, mEndMin));
        // At 0 the time and day rows are shown with the switch_on drawable; any other value hides
        // both rows and shows switch_off.
        if (mEnable == 0) {
            mTimeLayout.setVisibility(View.VISIBLE);
            mWeekLayout.setVisibility(View.VISIBLE);
            mEnableBoxView.setBackgroundResource(R.drawable.switch_on);
        } else {
            mWeekLayout.setVisibility(View.GONE);
            mTimeLayout.setVisibility(View.GONE);
            mEnableBoxView.setBackgroundResource(R.drawable.switch_off);
        }
        // Each day button gets the pressed drawable and white text when its slot is 1, and the
        // normal look otherwise, so any value other than 1 counts as off.
        if (mWeeks[0] == 1) {
            mWeek7Button.setBackgroundResource(R.drawable.btn_press);
            mWeek7Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek7Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek7Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[1] == 1) {
            mWeek1Button.setBackgroundResource(R.drawable.btn_press);
            mWeek1Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek1Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek1Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[2] == 1) {
            mWeek2Button.setBackgroundResource(R.drawable.btn_press);
            mWeek2Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek2Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek2Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[3] == 1) {
            mWeek3Button.setBackgroundResource(R.drawable.btn_press);
            mWeek3Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek3Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek3Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[4] == 1) {
            mWeek4Button.setBackgroundResource(R.drawable.btn_press);
            mWeek4Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek4Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek4Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[5] == 1) {
            mWeek5Button.setBackgroundResource(R.drawable.btn_press);
            mWeek5Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek5Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek5Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
        if (mWeeks[6] == 1) {
            mWeek6Button.setBackgroundResource(R.drawable.btn_press);
            mWeek6Button.setTextColor(getResources().getColor(R.color.white));
        } else {
            mWeek6Button.setBackgroundResource(R.drawable.btn_normal);
            mWeek6Button.setTextColor(getResources().getColor(R.color.eair_text_black));
        }
    }
}
