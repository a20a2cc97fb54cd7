/*
 * Shows the non-master sub-sensors of an S1 sensor hub that arrives in the launching intent.
 * onCreate reads the hub, binds the list adapter and calls init. init filters the hub's local
 * sub-sensors and asks S1SensorUtil for the cloud sensor description, and the callback filters
 * that list too and refreshes the view. Each row takes its name from the cloud entry and its
 * reading from the local sub-sensor at the same position. The raw integer reading becomes text
 * through the cloud entry's type, unit and value table.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SubSensorInfo;

import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.entity.S1CloudSensorInfoEntity;
import com.talveren.smarthome.entity.S1CloudSubSensorInfoEntity;
import com.talveren.smarthome.util.S1SensorUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class S1SensorMoreInfoActivity extends TitleActivity {

    private SubSensorListAdapter mSubSensorListAdapter;
    private ListView mSubSendorListView;
    private S1SensorUtil mS1DowLoadSensorUnit;

    /**
     * Cloud entries shown by the adapter. Its size drives getCount, so rows appear only after the
     * cloud load callback fills it.
     */
    private List<S1CloudSubSensorInfoEntity> mS1CloudSensorInfoList = new ArrayList<>();
    /**
     * Local sub-sensor readings, read by list position alongside mS1CloudSensorInfoList.
     */
    private List<S1SubSensorInfo> mS1SubSensorInfolist = new ArrayList<>();

    private S1SensorInfo mS1SensorInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_sensor_more_info_layout);

        setTitle(R.string.more_info, R.color.white);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));

        // The extra key "INTENT_ACTION" must match the sender. If it is absent, mS1SensorInfo
        // stays null, init does nothing and the list stays empty.
        mS1SensorInfo = (S1SensorInfo) getIntent().getSerializableExtra("INTENT_ACTION");

        mS1DowLoadSensorUnit = new S1SensorUtil(this);
        findView();
        // The adapter is attached before init, so notifyDataSetChanged in the load callback
        // reaches a list that is already bound.
        mSubSensorListAdapter = new SubSensorListAdapter();
        mSubSendorListView.setAdapter(mSubSensorListAdapter);
        init();
    }

    private void init() {
        if (mS1SensorInfo != null) {
            try {
                new String(mS1SensorInfo.getName(), "utf-8");
                setBackVisible();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The local list is replaced before the cloud request, so it is in place when the
            // callback leads to getView.
            mS1SubSensorInfolist = getNotMasterSensorInfoList(mS1SensorInfo.getSub());
            mS1DowLoadSensorUnit.getS1CloudSensorInfo(mS1SensorInfo, new S1SensorUtil.OnLoadSensorInfoListener() {
                @Override
                public void onLoad(S1CloudSensorInfoEntity s1CloudSensorInfo) {
                    if (s1CloudSensorInfo != null) {
                        // Clearing before addAll keeps a repeated callback from duplicating rows.
                        mS1CloudSensorInfoList.clear();
                        mS1CloudSensorInfoList.addAll(getNotMasterCloudSensorInfoList(s1CloudSensorInfo.getSensor()));
                        mSubSensorListAdapter.notifyDataSetChanged();
                    }
                }
            });

        }
    }

    private void findView() {
        mSubSendorListView = (ListView) findViewById(R.id.sub_sensor_listview);
    }


    /**
     * For type "cont" the text is the number followed by the unit: value 25 with unit "%" gives
     * "25%". Other types look the value up in the data table, so entries {"0","Closed"} and
     * {"1","Open"} with value 1 give "Open". No match, a null type or a non-numeric table value
     * yields null, and the row's state then shows as empty.
     */
    private String getNotMasterSensorState(S1CloudSubSensorInfoEntity subSensorInfo, int value) {
        try {
            String state = null;
            if (subSensorInfo.getType().equals("cont")) {
                state = value + subSensorInfo.getUnit();
            } else {
                if (subSensorInfo.getData() != null) {
                    for (S1CloudSubSensorInfoEntity.DataInfo info : subSensorInfo.getData()) {
                        if (Integer.parseInt(info.getValue()) == value) {
                            state = info.getName();
                            break;
                        }
                    }
                }
            }
            return state;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView sensorTypeView;
        TextView sensorStateView;
        ImageView sensorIcon;
    }

    /**
     * Keeps the entries whose master flag is anything but 1, in their original order.
     */
    private List<S1SubSensorInfo> getNotMasterSensorInfoList(List<S1SubSensorInfo> s1SubSensorInfoList) {
        List<S1SubSensorInfo> returnlist = new ArrayList<S1SubSensorInfo>();
        for (S1SubSensorInfo s1SubSensorInfo : s1SubSensorInfoList) {
            if (s1SubSensorInfo.getMaster() != 1) {
                returnlist.add(s1SubSensorInfo);
            }
        }
        return returnlist;
    }

    /**
     * Applies the same filter to cloud entries, whose master flag is a string parsed as an
     * integer. A non-numeric flag throws NumberFormatException out of this method.
     */
    private List<S1CloudSubSensorInfoEntity> getNotMasterCloudSensorInfoList(List<S1CloudSubSensorInfoEntity> s1CloudSubSensorInfoEntityList) {
        List<S1CloudSubSensorInfoEntity> returnlist = new ArrayList<S1CloudSubSensorInfoEntity>();
        for (S1CloudSubSensorInfoEntity s1CloudSubSensorInfoEntity : s1CloudSubSensorInfoEntityList) {
            if (Integer.parseInt(s1CloudSubSensorInfoEntity.getMaster()) != 1) {
                returnlist.add(s1CloudSubSensorInfoEntity);
            }
        }
        return returnlist;
    }

    private class SubSensorListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mS1CloudSensorInfoList.size();
        }

        @Override
        public S1CloudSubSensorInfoEntity getItem(int position) {
            return mS1CloudSensorInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.s1_sensor_list_item_layout, null);
                viewHolder.sensorTypeView = (TextView) convertView.findViewById(R.id.sensor_type);
                viewHolder.sensorStateView = (TextView) convertView.findViewById(R.id.sensor_state);
                viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.sensor_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The icon is hidden on every bind, so no row shows one, recycled or not.
            viewHolder.sensorIcon.setVisibility(View.GONE);
            S1CloudSubSensorInfoEntity subSensorInfoEntity = getItem(position);
            viewHolder.sensorTypeView.setText(subSensorInfoEntity.getSub_name());

            // Rows are paired by position: row i reads the i-th local non-master sub-sensor. Both
            // filtered lists must therefore hold the same sensors in the same order, and the local
            // list must be at least as long as the cloud list.
            int value = mS1SubSensorInfolist.get(position).getValue();
            viewHolder.sensorStateView.setText(getNotMasterSensorState(getItem(position), value));

            // Drawables are cleared and the colour is set to green on every bind, so each row
            // looks the same whatever view it reuses.
            viewHolder.sensorStateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.sensorStateView.setTextColor(getResources().getColor(R.color.color_green));
            return convertView;
        }
    }


}
