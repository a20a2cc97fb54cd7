/*
 * Lets the user build the trigger conditions of an IFTTT rule for the device passed in, then hands
 * the rule on to the edit screen. Conditions live in mConditList as three-element Integer arrays.
 * Each list row either opens a fan sub-screen, whose result comes back through onActivityResult
 * with the request code used as the sensor kind, or shows a choice alert. Every path ends in
 * editConditon, which inserts or overwrites an entry by sensor kind. After each change the
 * adapter's overridden notifyDataSetChanged refreshes the rows and rebuilds the summary line above
 * the list, and saving writes the device MAC and the list back into the rule entity.
 */
package com.talveren.smarthome.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeIftttInfoEntity;
import com.talveren.smarthome.view.BLListAlert;

import java.util.ArrayList;
import java.util.List;

/**
 *选择发生条件
 */
public class GreeIftttSelectEairConditionActivity extends TitleActivity {
    /**
     * Entries are matched by element 0 and the first match wins, so editConditon never adds a
     * second entry for a kind that is already present.
     */
    private List<Integer[]> mConditList = new ArrayList<>();//保存的条件数组 0：传感器，1：触发条件，2：条件值
    private ManageDeviceEntity mDevice;
    private TextView mConditionView;
    private ConditionAdapter mConditionAdapter;
    private ListView mConditionListView;
    /**
     * Row labels from R.array.gree_eair_ifttt_array; the click handler and getView assume position
     * 0 is fan, 1 is mode and 2 is switch.
     */
    private String []mConditionArray;
    private GreeIftttInfoEntity mGreeIftttInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_iftttt_select_condition_layout);
        setTitle(R.string.select_enviromental_param);
        setBackVisible();
        // Both extras are required, because clearIftttCondition dereferences them without a null
        // check.
        mGreeIftttInfo = (GreeIftttInfoEntity) getIntent().getSerializableExtra("INTENT_IFTTT");
        mDevice = (ManageDeviceEntity) getIntent().getSerializableExtra("INTENT_DEVICE");
        // Must run before the addAll below, so a rule that was edited for another device starts
        // with no conditions; it calls equals on the device MAC, so that MAC must be non-null.
        clearIftttCondition();//如果编辑的IFTTTT和当前设备不一致，清除掉条件
        // Copies the entries into this screen's own list, so removals here leave the entity's list
        // alone until save sets it.
        mConditList.addAll(mGreeIftttInfo.getCondit());
        mConditionArray = getResources().getStringArray(R.array.gree_eair_ifttt_array);
        findView();
        setListener();
        // findView must run first, because the adapter's notifyDataSetChanged writes the summary
        // into mConditionView.
        mConditionAdapter = new ConditionAdapter(this, mConditionArray);
        mConditionListView.setAdapter(mConditionAdapter);
        // Explicit call to fill the summary line for the conditions that were loaded.
        mConditionAdapter.notifyDataSetChanged();
    }

    private void findView() {
        mConditionView = (TextView) findViewById(R.id.select_environment);
        mConditionListView= (ListView) findViewById(R.id.environment_lsit);
    }

    private void setListener() {

        mConditionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    // Row 0 is the fan condition, sensor kind 3, and that kind doubles as the
                    // request code so that onActivityResult can pass it straight to editConditon.
                    case 0:
                        Intent intent=new Intent();
                        intent.setClass(GreeIftttSelectEairConditionActivity.this, GreeIftttSelectEairConditionFanActivity.class);
                        int index=checkOutSensor(3);
                        // When a fan condition exists, its trigger and value pre-fill the
                        // sub-screen; otherwise the sub-screen uses its own defaults.
                        if(index!=-1){
                            intent.putExtra("INTENT_SENSOR_TRIGGER", mConditList.get(index)[1]);
                            intent.putExtra("INTENT_SENSOR", mConditList.get(index)[2]);
                        }
                        startActivityForResult(intent, 3);
                        break;
                    case 1:
                        selectMode();
                        break;
                    case 2:
                        selectSwitch();
                        break;
                }
            }
        });

        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                //保存条件
                mGreeIftttInfo.setType(1);
                mGreeIftttInfo.setMac(mDevice.getMac());
                mGreeIftttInfo.sMac=mDevice.getMac();
                mGreeIftttInfo.setCondit(mConditList);
                Intent intent=new Intent();
                intent.putExtra("INTENT_IFTTT", mGreeIftttInfo);
                // Opens the edit screen with the updated rule and closes this one instead of
                // returning a result.
                intent.setClass(GreeIftttSelectEairConditionActivity.this, GreeIftttEditActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void clearIftttCondition() {
        // If the rule's MAC differs from the device MAC, the conditions are replaced by an empty
        // list; if they match, they are kept.
        if(!mDevice.getMac().equals(mGreeIftttInfo.getMac())){
            mGreeIftttInfo.setCondit(new ArrayList<Integer[]>());
        }
    }


    private void selectMode(){
        BLListAlert.showAlert(this,
                null,getResources().getStringArray(R.array.gree_eair_ifttt_mode_array),new BLListAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // Each option index is stored directly as mode value 0 to 4, with sensor
                        // kind 1 and trigger 4; any other index leaves the list unchanged, but the
                        // refresh below still runs.
                        switch (whichButton){
                            case 0:
                                editConditon(1,4,0);
                                break;
                            case 1:
                                editConditon(1,4,1);
                                break;
                            case 2:
                                editConditon(1,4,2);
                                break;
                            case 3:
                                editConditon(1,4,3);
                                break;
                            case 4:
                                editConditon(1,4,4);
                                break;
                        }
                        mConditionAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void selectSwitch(){
        BLListAlert.showAlert(this,
                null,getResources().getStringArray(R.array.power_array),new BLListAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // Index 0 stores off and 1 stores on, as sensor kind 4 with trigger 4; the
                        // summary labels this kind as lamp light and the row shows it as close or
                        // open.
                        switch (whichButton){
                            case 0:
                                editConditon(4,4,0);
                                break;
                            case 1:
                                editConditon(4,4,1);
                                break;
                        }
                        mConditionAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a confirmed result edits the list, and missing extras default to 0. For example,
        // the fan row's request code 3 with trigger 1 and value 6 becomes editConditon(3, 1, 6).
        if(resultCode==RESULT_OK){
            int trigger=intent.getIntExtra("INTENT_SENSOR_TRIGGER", 0);
            int value=intent.getIntExtra("INTENT_SENSOR",0);
            editConditon(requestCode, trigger, value);
        }
        // Runs on cancel as well, which only redraws the current state.
        mConditionAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over the fixed row labels; both resource ids are 0 because getView inflates its own
     * row layout.
     */
    private class ConditionAdapter extends ArrayAdapter<String>{

        public ConditionAdapter(Context context,String[] objects) {
            super(context, 0, 0, objects);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            StringBuffer message=new StringBuffer();
            StringBuffer lightMessage=new StringBuffer();
            StringBuffer modeMessage=new StringBuffer();
            StringBuffer temMessage=new StringBuffer();
            message.append(mDevice.getDeviceName());
            for(int i=0;i<mConditList.size();i++){
                if(mConditList.get(i)[0]==4){
                    lightMessage.append(getString(R.string.lamplight));
                    switch (mConditList.get(i)[2]){
                        case 0:
                            lightMessage.append(getString(R.string.Off));
                            break;
                        case 1:
                            lightMessage.append(getString(R.string.On));
                            break;
                    }
                } else if (mConditList.get(i)[0] == 1) {
                    modeMessage.append(getString(R.string.mode));
                    modeMessage.append(getString(R.string.equal));
                    switch (mConditList.get(i)[2]){
                        case 0:
                            modeMessage.append(" " + getString(R.string.eair_mode_close));
                            break;
                        case 1:
                            modeMessage.append(" " + getString(R.string.eair_mode_auto));
                            break;
                        case 2:
                            modeMessage.append(" " + getString(R.string.eair_mode_sleep));
                            break;
                        case 3:
                            modeMessage.append(" " + getString(R.string.eair_mode_manual));
                            break;
                        case 4:
                            modeMessage.append(" " + getString(R.string.eair_mode_detection));
                            break;
                    }
                }else if (mConditList.get(i)[0] == 3) {
                    temMessage.append(getString(R.string.wind));
                    // Trigger 0 is the upper limit and 1 the lower limit, matching the two buttons
                    // of the fan sub-screen.
                    switch (mConditList.get(i)[1]){
                        case 0:
                            temMessage.append(" " + getString(R.string.up_limit));
                            break;
                        case 1:
                            temMessage.append(" " + getString(R.string.down_limit));
                            break;
                    }
                    temMessage.append(mConditList.get(i)[2]);
                }
            }
            if(lightMessage.length()>0){
                message.append(lightMessage).append(",");
            }
            if(modeMessage.length()>0){
                message.append(modeMessage).append(",");
            }
            if(temMessage.length()>0){
                message.append(temMessage).append(",");
            }

            // lastIndexOf hits the comma added after the last non-empty part, since nothing is
            // appended after it; with no conditions the text is the device name alone.
            if (lightMessage.length() + modeMessage.length() + temMessage.length() > 0) {
                mConditionView.setText(getString(R.string.format_when, message.substring(0, message.toString().lastIndexOf(","))));
            } else {
                mConditionView.setText(getString(R.string.format_when, message.toString()));
            }
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Holder reuse: views are looked up once per inflated row and then cached in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.gree_condition_item_layout, null);
                viewHolder.selectView = (ImageView) convertView.findViewById(R.id.select_view);
                viewHolder.conditionType = (TextView) convertView.findViewById(R.id.condition_type);
                viewHolder.conditionValue= (TextView) convertView.findViewById(R.id.condition_value);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.conditionType.setText(getItem(position));
            switch (position) {
                case 0:
                    // Shows the stored fan value after a slash, for example "/5"; selectView,
                    // which deletes the condition, appears only when the row has one.
                    int temIndex = checkOutSensor(3);
                    if (temIndex != -1) {
                        viewHolder.selectView.setVisibility(View.VISIBLE);
                        viewHolder.conditionValue.setText("/" + mConditList.get(temIndex)[2]);
                    } else {
                        viewHolder.selectView.setVisibility(View.GONE);
                        viewHolder.conditionValue.setText(null);
                    }
                    break;
                case 1:
                    int modeIndex = checkOutSensor(1);
                    if (modeIndex != -1) {
                        viewHolder.selectView.setVisibility(View.VISIBLE);
                        switch (mConditList.get(modeIndex)[2]){
                            case 0:
                                viewHolder.conditionValue.setText("/" + getString(R.string.eair_mode_close));
                                break;
                            case 1:
                                viewHolder.conditionValue.setText("/" + getString(R.string.eair_mode_auto));
                                break;
                            case 2:
                                viewHolder.conditionValue.setText("/" + getString(R.string.eair_mode_sleep));
                                break;
                            case 3:
                                viewHolder.conditionValue.setText("/" + getString(R.string.eair_mode_manual));
                                break;
                            case 4:
                                viewHolder.conditionValue.setText("/" + getString(R.string.eair_mode_detection));
                                break;
                            // Any mode value outside 0 to 4 is shown as auto.
                            default:
                                viewHolder.conditionValue.setText("/" + getString(R.string.eair_mode_auto));
                                break;
                        }
                    } else {
                        viewHolder.selectView.setVisibility(View.GONE);
                        viewHolder.conditionValue.setText(null);
                    }
                    break;
                case 2:
                    int powerIndex = checkOutSensor(4);
                    if (powerIndex != -1) {
                        viewHolder.selectView.setVisibility(View.VISIBLE);
                        switch (mConditList.get(powerIndex)[2]){
                            case 0:
                                viewHolder.conditionValue.setText("/" + getString(R.string.close));
                                break;
                            case 1:
                                viewHolder.conditionValue.setText("/" + getString(R.string.open));
                                break;
                        }
                    } else {
                        viewHolder.selectView.setVisibility(View.GONE);
                        viewHolder.conditionValue.setText(null);
                    }
                    break;
            }
            // The listener is set again on every bind, so it captures this binding's position and
            // maps it back to the sensor kind (0 to 3, 1 to 1, 2 to 4) before removing the first
            // entry of that kind.
            viewHolder.selectView.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    int index=-1;
                    switch (position){
                        case 0:
                            index=checkOutSensor(3);
                            break;
                        case 1:
                            index=checkOutSensor(1);
                            break;
                        case 2:
                            index=checkOutSensor(4);
                            break;
                    }
                    if(index!=-1){
                        mConditList.remove(index);
                        // Calls this adapter's own override, so both the rows and the summary
                        // update.
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView conditionType;
            TextView conditionValue;
            ImageView selectView;
        }
    }

    /**
     * 编辑触发条件
     * @param sensor 传感器
     * @param trigger 触发条件
     * @param value 条件值
     */
    private void editConditon(int sensor, int trigger, int value) {
        // Upsert by sensor kind: with no entry of that kind a new array is appended; otherwise the
        // first matching array is overwritten in place, so the list order is kept.
        int postion = checkOutSensor(sensor);
        Integer[] sensorValue;
        if (postion == -1) {
            sensorValue = new Integer[3];
            sensorValue[0] = sensor;
            sensorValue[1] = trigger;
            sensorValue[2] = value;
            mConditList.add(sensorValue);
        } else {
            sensorValue = mConditList.get(postion);
            sensorValue[0] = sensor;
            sensorValue[1] = trigger;
            sensorValue[2] = value;
        }
    }


    /**
     * 判断条件是否存在
     * @param type 传感器类型
     * @return 索引
     */
    private int checkOutSensor(int type) {
        // Linear scan that returns the first index whose element 0 equals type, or -1, which
        // callers treat as meaning no condition of that kind exists.
        int postion = -1;
        for (int i = 0; i < mConditList.size(); i++) {
            if (mConditList.get(i)[0]==type) {
                postion = i;
                break;
            }
        }
        return postion;
    }
}
