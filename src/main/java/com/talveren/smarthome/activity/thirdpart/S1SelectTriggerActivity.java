/*
 * Lets the user pick the sensor conditions for an IFTTT rule on the device held in
 * GreeApplaction.mControlDevice, starting from the rule passed in under the "INTENT_ACTION" extra.
 * Each sensor's cloud description is fetched asynchronously. Tapping a loaded sensor opens a value
 * dialog, and the chosen condition moves that sensor from the available list into the selected
 * list; long-pressing a selected row moves it back. Available and selected data are kept as
 * parallel lists that must stay index-aligned, and one fixed warning condition can be added
 * alongside them. Selected conditions plus the warning are capped at six, and saving returns the
 * updated rule and the chosen value names as the activity result.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ImageLoaderUtil;
import com.talveren.common.net.util.PicImageLoaderUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.S1CloudIftttInfoEntity;
import com.talveren.smarthome.entity.S1CloudSensorInfoEntity;
import com.talveren.smarthome.entity.S1CloudSubSensorInfoEntity;
import com.talveren.smarthome.entity.S1IftttSensorInfoEntity;
import com.talveren.smarthome.util.S1SensorUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.BLListAlert;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * IFTTT场景逻辑参数选择页
 */
public class S1SelectTriggerActivity extends TitleActivity {
    /**
     * Sensors still available to pick, index-aligned with mS1CloudSensorInfoList; both lists
     * shrink and grow together in addSensorListener and removeSensorListener.
     */
    private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<S1SensorInfo>();
    /**
     * Cloud description for the available sensor at the same index, or null until its download
     * callback arrives; taps on rows that are still null are ignored.
     */
    private ArrayList<S1CloudSensorInfoEntity> mS1CloudSensorInfoList = new ArrayList<S1CloudSensorInfoEntity>();
    /**
     * Picked sensors, index-aligned with mS1SelectedCloudSensorInfoList, mS1SelectedValueNameList
     * and mSensorList, so one position removes the same pick from all four.
     */
    private ArrayList<S1SensorInfo> mS1SelectedSensorInfoList = new ArrayList<S1SensorInfo>();
    private ArrayList<S1CloudSensorInfoEntity> mS1SelectedCloudSensorInfoList = new ArrayList<S1CloudSensorInfoEntity>();
    /**
     * Display name of the value chosen for each picked sensor; shown as the row's state text and
     * sent back as "INTENT_S1_IF_VALUE".
     */
    private ArrayList<String> mS1SelectedValueNameList = new ArrayList<String>();
    /**
     * Raw values behind the current product-145 dialog, rebuilt by getRemoteControlSensorName so
     * each index matches the dialog option at the same index.
     */
    private ArrayList<String> mRemoteControlValueList = new ArrayList<String>();
    private S1SensorUtil mS1DowLoadSensorUnit;
    private ListView mSelectSenorListView;//选中参数列表
    private ListView mSensorListView;//场景参数
    private ManageDeviceEntity mDevice;
    private LinearLayout mSelectWarningLayout;//已选中默认参数布局
    private LinearLayout mWarningLayout;//默认参数警告布局
    private SensorListAdapter mSensorListAdapter;
    private SelectedSensorListAdapter mSelectedSensorListAdapter;
    private S1CloudIftttInfoEntity mIfttt;
    /**
     * Trigger conditions written into mIfttt; every add or remove replaces the rule's sensor list
     * with this list.
     */
    private List<S1IftttSensorInfoEntity> mSensorList = new ArrayList<S1IftttSensorInfoEntity>();
    /**
     * Sub-sensor slot passed to getSensor. It is set from the dialog choice for product 145 or
     * from the master sub-sensor otherwise, and it keeps the previous tap's value if no master is
     * found.
     */
    private int pos = 0;
    /**
     * Holds at most one fixed warning condition, since its entry layout is hidden once one is
     * added. It counts toward the six-condition cap and is appended to mSensorList only on save.
     */
    private ArrayList<S1IftttSensorInfoEntity> mWarningS1IftttSensorInfoList = new ArrayList<S1IftttSensorInfoEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_select_trigger_layout);
        setTitle(R.string.select_enviromental_param, R.color.white);
        setBackVisible();
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        // The rule being edited; it is changed in place and handed back in the result intent.
        mIfttt = (S1CloudIftttInfoEntity)getIntent().getSerializableExtra(
                "INTENT_ACTION");
        mS1DowLoadSensorUnit = new S1SensorUtil(S1SelectTriggerActivity.this);
        // findView must run before setListener and init, which use the views it looks up.
        findView();
        setListener();
        init();
        // Adapters are created after init, so they read the already filled sensor lists. The
        // download callback only fills the list and does not notify the adapters.
        mSensorListAdapter = new SensorListAdapter();
        mSensorListView.setAdapter(mSensorListAdapter);
        mSelectedSensorListAdapter = new SelectedSensorListAdapter();
        mSelectSenorListView.setAdapter(mSelectedSensorListAdapter);
    }
    
    private void init(){
        mDevice = (ManageDeviceEntity)GreeApplaction.mControlDevice;
        mS1SensorInfoList.addAll(mDevice.getS1SensorInfoList());
        // One null placeholder per sensor keeps the two lists the same size, so set(index, ...) in
        // the callback stays within bounds.
        for(int i=0;i<mS1SensorInfoList.size();i++){
            mS1CloudSensorInfoList.add(null);
        }
        for(int i=0;i<mS1SensorInfoList.size();i++){
            final S1SensorInfo s1SensorInfo = mS1SensorInfoList.get(i);
            // Cloud info is stored from the callback at its sensor's current position; a sensor
            // whose info never arrives keeps null there.
            mS1DowLoadSensorUnit.getS1CloudSensorInfo(s1SensorInfo, new S1SensorUtil.OnLoadSensorInfoListener() {
                
                @Override
                public void onLoad(S1CloudSensorInfoEntity sensorInfo) {
                    // A sensor already moved to the selected list gives -1 here, so info that
                    // arrives after a pick is dropped.
                    int index = mS1SensorInfoList.indexOf(s1SensorInfo);
                    if(index >= 0){
                        mS1CloudSensorInfoList.set(index, sensorInfo);
                    }
                    
                }
            });
        }
        // The warning entry is offered only when the device has at least one sensor.
        if(mS1SensorInfoList.size()>0){
            mWarningLayout.setVisibility(View.VISIBLE);
        }
    }
    /**获取界面控件id*/
    private void findView() {
        mSelectSenorListView = (ListView)findViewById(R.id.select_environment_lsit);
        mSensorListView = (ListView)findViewById(R.id.environment_lsit);
        mSelectWarningLayout = (LinearLayout)findViewById(R.id.selected_warning_layout);
        mWarningLayout = (LinearLayout)findViewById(R.id.warning_layout);
    }
/**事件监听*/
    private void setListener() {
        setRightButtonOnClick(R.string.save2, R.color.black, new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // The warning condition is appended only at save time, after every sensor pick, so
                // it ends up last in the rule's list. No name is added for it, so mSensorList can
                // end up one longer than mS1SelectedValueNameList.
                if(!mWarningS1IftttSensorInfoList.isEmpty()){
                    mSensorList.add(mWarningS1IftttSensorInfoList.get(0));
                    mIfttt.setSensorList(mSensorList);
                }
                
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", mIfttt);
                intent.putExtra("INTENT_S1_IF_VALUE", mS1SelectedValueNameList);
                intent.setClass(S1SelectTriggerActivity.this, S1AddIFTTTActivity.class);
                setResult(RESULT_OK, intent);
                back();
            }
        });
        mWarningLayout.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Selected sensors and the warning both count toward the limit. For example, five
                // picks plus the warning block any further add.
                if(mS1SelectedSensorInfoList.size()+mWarningS1IftttSensorInfoList.size() >= 6){
                    CommonUtil.toastShow(S1SelectTriggerActivity.this, R.string.error_s1_max_params);
                }else{
                    // The warning condition uses fixed field values and carries no device, vendor
                    // or product id, unlike the entries built in addSensorListener.
                    S1IftttSensorInfoEntity sensorEntity = new S1IftttSensorInfoEntity();
                    sensorEntity.setSensor(64);
                    sensorEntity.setTrigger(0);
                    sensorEntity.setInteger(0);
                    sensorEntity.setDecimal(1);
                    sensorEntity.setValid(1);
                    mWarningS1IftttSensorInfoList.add(sensorEntity);
                    // Hiding the entry layout prevents a second warning condition until the
                    // current one is deleted.
                    mWarningLayout.setVisibility(View.GONE);
                    mSelectWarningLayout.setVisibility(View.VISIBLE);
                }
                
            }
        });
        mSelectWarningLayout.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                BLAlert.showAlert(S1SelectTriggerActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                    
                    @Override
                    public void onClick(int whichButton) {
                        switch(whichButton){
                        // Option 0 confirms the delete; any other button leaves the warning in
                        // place.
                        case 0:
                            mWarningS1IftttSensorInfoList.clear();
                            mWarningLayout.setVisibility(View.VISIBLE);
                            mSelectWarningLayout.setVisibility(View.GONE);
                            break;
                        }
                        
                    }
                });
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mSensorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // Taps on sensors whose cloud description has not arrived do nothing, since both
                // dialog branches need its sub-sensor list.
                if(mS1CloudSensorInfoList.get(position)!=null){
                    final S1SensorInfo s1SensorInfo = mS1SensorInfoList.get(position);
                    if(mS1SelectedSensorInfoList.size()+mWarningS1IftttSensorInfoList.size() >= 6){
                        CommonUtil.toastShow(S1SelectTriggerActivity.this, R.string.error_s1_max_params);
                    }else{
                        // Product id 145 offers every value of every sub-sensor in one dialog;
                        // other products offer only the master sub-sensor's values.
                        if(s1SensorInfo.getProduct_id() == 145L){
                            final String nameArray[] = getRemoteControlSensorName(mS1CloudSensorInfoList.get(position).getSensor());
                            BLListAlert.showAlert(S1SelectTriggerActivity.this, getString(R.string.select_change_trend), nameArray,
                                    "", new BLListAlert.OnAlertSelectId() {
                                        
                                        @Override
                                        public void onClick(int whichButton) {
                                            // The dialog index is used as the sub-sensor slot, and
                                            // getSensor reduces it modulo 4. For example, option 6
                                            // on the sensor with index 1 gives sensor 2.
                                            pos = whichButton;
                                            // The value is read from mRemoteControlValueList,
                                            // which was filled in dialog order, and split into
                                            // tens and units. For example, 23 gives integer 2,
                                            // decimal 3 and trigger 1, while the value 1 gives
                                            // integer 0, decimal 1 and trigger 0.
                                            int value = Integer.parseInt(mRemoteControlValueList.get(whichButton));
                                            int integer = value/10;
                                            int decimal = value%10;
                                            addSensorListener(getSensor(s1SensorInfo, pos), value==1?0:1, integer, decimal, position, nameArray[whichButton]);
                                        }

                                    }, null);
                            
                        }else{
                            // Uses the first sub-sensor flagged master in the device-side sensor
                            // info as the slot; if there is none, pos keeps its last value.
                            for(int i=0;i<s1SensorInfo.getSub().size();i++){
                                if(s1SensorInfo.getSub().get(i).getMaster() == 1){
                                    pos = i;
                                    break;
                                }
                            }
                            
                            final S1CloudSubSensorInfoEntity subSensor = getMasterSensor(mS1CloudSensorInfoList.get(position).getSensor());
                            final String nameArray[] = getMasterSensorNameArray(subSensor);
                            // The dialog opens only for a non-continuous master sub-sensor with
                            // exactly two options. Any other case, including a missing master,
                            // ignores the tap.
                            if(subSensor != null && nameArray != null && !subSensor.getType().equals("cont")&&nameArray.length == 2){
                                BLListAlert.showAlert(S1SelectTriggerActivity.this, getString(R.string.select_change_trend), nameArray,
                                        "", new BLListAlert.OnAlertSelectId() {
                                            
                                            @Override
                                            public void onClick(int whichButton) {
                                                // The chosen option's value is split as in the
                                                // product-145 branch. For example, value 1 gives
                                                // trigger 0, integer 0 and decimal 1, and value 10
                                                // gives trigger 1, integer 1 and decimal 0.
                                                int value = Integer.parseInt(subSensor.getData().get(whichButton).getValue());
                                                int integer = value/10;
                                                int decimal = value%10;
                                                addSensorListener(getSensor(s1SensorInfo, pos), value==1?0:1, integer, decimal, position, nameArray[whichButton]);
                                            }
                
                                        }, null);
                            }
                        }
                    }
                }
            }
        });
        mSelectSenorListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                BLAlert.showAlert(S1SelectTriggerActivity.this, R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                    
                    @Override
                    public void onClick(int whichButton) {
                        switch(whichButton){
                        case 0:
                            // One position is enough because mSensorList and the three selected
                            // lists stay aligned.
                            removeSensorListener(position);
                            break;
                        }
                        
                    }
                });
                return false;
            }
            
        });
    }
    
    /** 每个传感器占4个子传感器位置 */
    private int getSensor(S1SensorInfo s1SensorInfo,int pos){
        // For example, a sensor with index 3 and pos 5 gives (3-1)*4 + 1 = 9. pos%4 keeps the slot
        // within 0..3, so a sensor never spills into the next sensor's block of four; the int cast
        // applies after the arithmetic.
        return (int)((s1SensorInfo.getIndex()-1)*4+pos%4);
    }
    
    /**
     * Builds one condition for the sensor at position in the available list and records it in
     * mIfttt. It then moves the sensor and its cloud info to the end of the selected lists and
     * redraws both lists. The ids are read before the removes, since position refers to the
     * available list as it was when tapped.
     */
    private void addSensorListener(int sensor, int value, int integer, int decimal, int position, String name){
        S1IftttSensorInfoEntity sensorEntity = new S1IftttSensorInfoEntity();
        sensorEntity.setSensor(sensor);
        sensorEntity.setTrigger(value);
        sensorEntity.setInteger(integer);
        sensorEntity.setDecimal(decimal);
        sensorEntity.setValid(1);
        sensorEntity.setDevice_id(mS1SensorInfoList.get(position).getDevice_id());
        sensorEntity.setVendor_id(mS1SensorInfoList.get(position).getVendor_id());
        sensorEntity.setProduct_id(mS1SensorInfoList.get(position).getProduct_id());
        mSensorList.add(sensorEntity);
        mIfttt.setSensorList(mSensorList);
        mS1SelectedSensorInfoList.add(mS1SensorInfoList.get(position));
        // Each remove follows the add that reads the same position; swapping the order in any pair
        // would move the wrong item.
        mS1SensorInfoList.remove(position);
        mS1SelectedCloudSensorInfoList.add(mS1CloudSensorInfoList.get(position));
        mS1CloudSensorInfoList.remove(position);
        mS1SelectedValueNameList.add(name);
        mSensorListAdapter.notifyDataSetChanged();
        mSelectedSensorListAdapter.notifyDataSetChanged();
        
    }
    
    /**
     * Undoes one pick by dropping the condition at position and returning the sensor and its cloud
     * info to the end of the available lists, so the sensor's earlier place there is not restored.
     * It relies on mSensorList sharing positions with the selected lists so that the matching
     * condition is the one removed.
     */
    private void removeSensorListener(int position){
        mSensorList.remove(position);
        mIfttt.setSensorList(mSensorList);
        mS1SensorInfoList.add(mS1SelectedSensorInfoList.get(position));
        mS1SelectedSensorInfoList.remove(position);
        mS1CloudSensorInfoList.add(mS1SelectedCloudSensorInfoList.get(position));
        mS1SelectedCloudSensorInfoList.remove(position);
        mS1SelectedValueNameList.remove(position);
        mSensorListAdapter.notifyDataSetChanged();
        mSelectedSensorListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the available sensors by name, with an icon once each sensor's cloud info has loaded;
     * the state text is left as inflated.
     */
    private class SensorListAdapter extends BaseAdapter{
        private PicImageLoaderUtil mPicImageLoader = new PicImageLoaderUtil(
                S1SelectTriggerActivity.this);
        @Override
        public int getCount() {
            return mS1SensorInfoList.size();
        }

        @Override
        public S1SensorInfo getItem(int position) {
            return mS1SensorInfoList.get(position);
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
            // No icon is requested for sensors whose info has not arrived.
            if(mS1CloudSensorInfoList.get(position) != null){
                mPicImageLoader.loadImage(mS1CloudSensorInfoList.get(position).getPhoto(),
                        viewHolder.sensorIcon, new ImageLoaderUtil.OnLoadListener() {

                            @Override
                            public void onLoad(Bitmap bm, View view) {
                                ((ImageView)view).setVisibility(View.VISIBLE);
                                ((ImageView)view).setImageBitmap(bm);
                            }
                            @Override
                            public void loadFail(View v) {
                                ((ImageView)v).setVisibility(View.INVISIBLE);
                            }
                });
            }
            try {
                // Sensor names are raw bytes, decoded here as UTF-8.
                viewHolder.sensorTypeView.setText(new String(getItem(position).getName(),"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
            return convertView;
        }

        class ViewHolder {
            ImageView sensorIcon;
            TextView sensorTypeView;
            TextView sensorStateView;
        }

    }
    
    /**
     * Shows the picked sensors, with the chosen value name as each row's state text.
     */
    private class SelectedSensorListAdapter extends BaseAdapter{
        private PicImageLoaderUtil mPicImageLoader = new PicImageLoaderUtil(
                S1SelectTriggerActivity.this);
        @Override
        public int getCount() {
            return mS1SelectedSensorInfoList.size();
        }

        @Override
        public S1SensorInfo getItem(int position) {
            return mS1SelectedSensorInfoList.get(position);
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
            
            // Cloud info here is non-null, because only sensors with loaded info can be picked and
            // moved into this list.
            mPicImageLoader.loadImage(mS1SelectedCloudSensorInfoList.get(position).getPhoto(),
                    viewHolder.sensorIcon, new ImageLoaderUtil.OnLoadListener() {

                        @Override
                        public void onLoad(Bitmap bm, View view) {
                            ((ImageView)view).setVisibility(View.VISIBLE);
                            ((ImageView)view).setImageBitmap(bm);
                           
                        }
                        @Override
                        public void loadFail(View v) {
                            ((ImageView)v).setVisibility(View.INVISIBLE);
                        }
            });
            try {
                viewHolder.sensorTypeView.setText(new String(getItem(position).getName(),"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            viewHolder.sensorStateView.setText(mS1SelectedValueNameList.get(position));
            // Clears any compound drawables the shared item layout puts on the state text.
            viewHolder.sensorStateView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            return convertView;
        }

        class ViewHolder {
            ImageView sensorIcon;
            TextView sensorTypeView;
            TextView sensorStateView;
        }

    }
    
    /**
     * Describes a value using the first master sub-sensor that produces a match. A continuous one
     * returns the value followed by its unit; otherwise it returns the name of the data option
     * whose value equals the given value. Returns null when nothing matches or when any parse
     * throws.
     */
    private String getMasterSensorState(List<S1CloudSubSensorInfoEntity> mS1CloudSubSensorInfoList,int value){
        try{
            for(S1CloudSubSensorInfoEntity sensorInfo:mS1CloudSubSensorInfoList){
                if(Integer.parseInt(sensorInfo.getMaster()) == 1){
                    if(sensorInfo.getType().equals("cont")){
                        return value+sensorInfo.getUnit();
                    }else{
                        if(sensorInfo.getData()!=null){
                            for(S1CloudSubSensorInfoEntity.DataInfo dataInfo:sensorInfo.getData()){
                                if(Integer.parseInt(dataInfo.getValue())==value){
                                    return dataInfo.getName();
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
        
    }
    
    /**
     * Returns the first sub-sensor whose master text parses to 1, or null if none does. A
     * non-numeric master value throws here, because this method has no catch.
     */
    private S1CloudSubSensorInfoEntity getMasterSensor(List<S1CloudSubSensorInfoEntity> mS1CloudSubSensorInfoList){
        S1CloudSubSensorInfoEntity subSensor = null;
        for(S1CloudSubSensorInfoEntity sensorInfo:mS1CloudSubSensorInfoList){
            if(Integer.parseInt(sensorInfo.getMaster()) == 1){
                subSensor = sensorInfo;
                break;
            }
        }
        return subSensor;
        
    }
    
    /**
     * Returns null when subSensor is null or when a non-continuous sub-sensor has no data. A
     * continuous one yields max-min+1 entries, and a non-continuous one yields its option names in
     * data order, which is the only result the item click uses.
     */
    private String[] getMasterSensorNameArray(S1CloudSubSensorInfoEntity subSensor){
        String nameArray[] = null;
        try{
        if(subSensor.getType().equals("cont")){
            nameArray = new String[Integer.parseInt(subSensor.getMax())-Integer.parseInt(subSensor.getMin())+1];
            for(int i=0;i<nameArray.length;i++){
                nameArray[i] = subSensor.getMin()+i;
            }
        }else{
            if(subSensor.getData()!=null){
                nameArray = new String[subSensor.getData().size()];
                for(int i=0;i<nameArray.length;i++){
                    nameArray[i] = subSensor.getData().get(i).getName();
                }
                
            }
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        return nameArray;
        
    }
    /**
     * Each name is added with its value at the same index. Non-continuous options are added
     * only when their value is non-zero. On a parse failure, the names gathered so far are
     * still returned.
     */
    private String[] getRemoteControlSensorName(List<S1CloudSubSensorInfoEntity> mS1CloudSubSensorInfoList){
        // Cleared first so the value list matches only the dialog now being built.
        mRemoteControlValueList.clear();
        List<String> nameList = new ArrayList<String>();
        try{
            for(S1CloudSubSensorInfoEntity sensorInfo:mS1CloudSubSensorInfoList){
                if(sensorInfo.getType().equals("cont")){
                    // Continuous ranges are inclusive; for example, min 16 and max 18 add "16",
                    // "17" and "18" as both names and values.
                    for(int i=0;i<Integer.parseInt(sensorInfo.getMax())-Integer.parseInt(sensorInfo.getMin())+1;i++){
                        nameList.add(Integer.parseInt(sensorInfo.getMin())+i+"");
                        mRemoteControlValueList.add(Integer.parseInt(sensorInfo.getMin())+i+"");
                    }
                }else{
                    if(sensorInfo.getData()!=null){
                        for(int i=0;i<sensorInfo.getData().size();i++){
                            // Because zero-valued options are skipped, dialog indexes can differ
                            // from data indexes, which is why the click handler reads values from
                            // mRemoteControlValueList instead of the data list.
                            if(Integer.parseInt(sensorInfo.getData().get(i).getValue())!=0){
                                nameList.add(sensorInfo.getData().get(i).getName());
                                mRemoteControlValueList.add(sensorInfo.getData().get(i).getValue());
                            }
                        }
                    }
                }
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
        // Names and values stay aligned even after a failure, since each parse that can throw runs
        // before both adds of the same entry.
        String[] nameArray = new String[nameList.size()];
        for(int i=0;i<nameList.size();i++){
            nameArray[i] = nameList.get(i);
        }
        return nameArray;
        
    }
}
