/*
 * Lets the user pick a sensor threshold and a trigger direction for an IFTTT rule, then passes the
 * updated rule to A1AddIFTTTActivity. onCreate reads the sensor type and the rule from intent
 * extras, and initView fills the value list for that type. A click turns the row position into a
 * value. The first and last rows choose a direction directly, while middle rows ask through a
 * two-option dialog. toActivity writes type, direction and value into mIfttt before starting the
 * next screen.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.IFTTT;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.A1SensorValueAdapter;
import com.talveren.smarthome.view.BLListAlert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class A1SelectEnvirValueActivity extends TitleActivity {
    private TextView mSelectHintText;
    private ListView mValueListView;
    private A1SensorValueAdapter mSensorValueAdapter;
    private List<String> mSensorValueList = new ArrayList<String>();
    private IFTTT mIfttt;
    public int mSensorType;
    /**
     * Reused for every middle-row click; both entries are overwritten before each dialog.
     */
    public String[] mDialogMsg = new String[2];
    /**
     * Row position plus the minimum gives the value, so the temperature list has 61 rows (-10 to
     * 50) and humidity 101 (0 to 100).
     */
    public static final int MIN_TEM = -10;
    public static final int MAX_TEM = 50;
    public static final int MIN_HUM = 0;
    public static final int MAX_HUM = 100;
    /**
     * Set on each click and read later by the dialog callback.
     */
    public int mTriggerValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackVisible();
        setContentView(R.layout.a1_select_envir_value_layout);
        // Defaults to 0 when the extra is missing, which initView treats as the temperature list.
        mSensorType = getIntent().getIntExtra("INTENT_SENSOR_TYPE", 0);
        // This IFTTT object is modified in place by toActivity and then passed on.
        mIfttt = (IFTTT) getIntent().getSerializableExtra("INTENT_ACTION");
        findView();
        setListener();
        // The adapter exists before initView fills the list, so initView's notifyDataSetChanged
        // refreshes it.
        mSensorValueAdapter = new A1SensorValueAdapter(this, 0, mSensorValueList);
        mValueListView.setAdapter(mSensorValueAdapter);
        initView();
    }

    private void findView() {
        mSelectHintText = (TextView) findViewById(R.id.select_hint);
        mValueListView = (ListView) findViewById(R.id.environment_lsit);
    }

    private void setListener() {
        mValueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // sensor type 0: temperature, 1: humidity
                if (mSensorType == 0) {
                    // For example, position 28 gives 28 + (-10) = 18.
                    mTriggerValue = position + MIN_TEM;
                } else if (mSensorType == 1) {
                    mTriggerValue = position + MIN_HUM;
                } else {
                    // Types 2 to 4 use the array index itself as the value.
                    mTriggerValue = position;
                }
                // The first row skips the dialog with trigger 1, the result of the format_down
                // option for most types; the last row uses 0, the format_up result.
                if (position == 0) {
                    toActivity(mTriggerValue, 1);
                } else if (position == mSensorValueList.size() - 1) {
                    toActivity(mTriggerValue, 0);
                } else {
                    mDialogMsg[0] = getString(R.string.format_up, mSensorValueList.get(position));
                    mDialogMsg[1] = getString(R.string.format_down, mSensorValueList.get(position));
                    BLListAlert.showAlert(A1SelectEnvirValueActivity.this,
                            getString(R.string.select_change_trend), mDialogMsg, "",
                            new BLListAlert.OnAlertSelectId() {
                                @Override
                                public void onClick(int whichButton) {
                                    // sensor type 3 uses the inverted trigger direction
                                    switch (whichButton) {
                                    case 0:
                                        if (mSensorType == 3) {
                                            toActivity(mTriggerValue, 1);
                                            break;
                                        }
                                        toActivity(mTriggerValue, 0);
                                        break;
                                    case 1:
                                        if (mSensorType == 3) {
                                            toActivity(mTriggerValue, 0);
                                            break;
                                        }
                                        toActivity(mTriggerValue, 1);
                                        break;
                                    default:
                                        break;
                                    }

                                }
                            }, null);
                }
            }
        });

    }

    private void toActivity(int triggerValue, int sensorTrigger) {
        // Overwrites three eair fields on the received IFTTT object, which then travels whole as
        // INTENT_ACTION.
        mIfttt.eairSensorType = mSensorType;
        mIfttt.eairTrigger = sensorTrigger;
        mIfttt.eairSensorValueInteger = triggerValue;
        Intent intent = new Intent();
        intent.putExtra("INTENT_ACTION", mIfttt);
        intent.setClass(A1SelectEnvirValueActivity.this, A1AddIFTTTActivity.class);
        startActivity(intent);
        // This screen closes once the next one has been started.
        back();
    }

    private void initView() {
        // airArray is indexed by mSensorType, so the type must fall within that array's length.
        String[] airArray = getResources().getStringArray(R.array.eair_sensor_array);
        mSelectHintText.setText(getString(R.string.format_select_one_enviromental_param,
                airArray[mSensorType]));
        setTitle(getString(R.string.format_select_enviromental_param, airArray[mSensorType]));
        switch (mSensorType) {
        case 0:
            for (int i = MIN_TEM; i <= MAX_TEM; i++) {
                mSensorValueList.add(getString(R.string.format_tem_unit, i + ""));
            }
            // Position 28 is value 18 (28 + MIN_TEM).
            mValueListView.setSelection(28);
            break;
        case 1:
            for (int i = MIN_HUM; i <= MAX_HUM; i++) {
                mSensorValueList.add(getString(R.string.format_tem_percent, i + ""));
            }
            // With MIN_HUM 0, position 30 is 30 percent.
            mValueListView.setSelection(30);
            break;
        case 2:
            // Types 2 to 4 take their labels straight from resources and set no initial selection.
            mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.light_array)));
            break;
        case 3:
            mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.air_array)));
            break;
        case 4:
            mSensorValueList.addAll(Arrays.asList(getResources().getStringArray(R.array.voice_array)));
            break;
        // Any other type leaves the list empty.
        default:
            break;
        }
        // Needed because rows were added to the list the adapter already holds.
        mSensorValueAdapter.notifyDataSetChanged();
    }

}
