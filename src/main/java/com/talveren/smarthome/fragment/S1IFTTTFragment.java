/*
 * Lists the rule entries held by the device in GreeApplaction.mControlDevice and lets the user
 * add, open or delete them. GetIFTTTListTask fetches the list on each resume or pull-to-refresh,
 * parses it with BLNetworkDataParse into mIftttList and resets mCloudIftttInfoList to one blank
 * entry per rule. IFTTTAdapter then downloads each row's details as it is drawn and stores them in
 * mCloudIftttInfoList at the same position, which a row click hands to S1AddIFTTTActivity together
 * with the raw rule. A long-press delete sends a delete command and swaps mIftttList for the list
 * parsed from the device's reply. mOnRefresh makes sure only one list fetch runs at a time.
 */
package com.talveren.smarthome.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1IFTTT;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.S1AddIFTTTActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.S1CloudIftttInfoEntity;
import com.talveren.smarthome.entity.S1CloudSensorInfoEntity;
import com.talveren.smarthome.entity.S1CommandDevicelInfoEntity;
import com.talveren.smarthome.entity.S1CommandSceneInfoEntity;
import com.talveren.smarthome.entity.S1GetIftttInfoResultEntity;
import com.talveren.smarthome.entity.S1IftttSensorInfoEntity;
import com.talveren.smarthome.util.S1GetIftttInfoUtil;
import com.talveren.smarthome.util.S1SensorUtil;
import com.talveren.smarthome.util.thirdpart.ConvertWeekUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Fragment body; the three ArrayLists below are shared by the listeners, the async task and the
 * adapters, and all of them are changed only on the UI thread.
 */
public class S1IFTTTFragment extends BaseFragment {

    /**
     * Sensors attached to the controlled device, copied from mControlDevice; the row adapter uses
     * them to look up sensor names and indexes.
     */
    private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<S1SensorInfo>();
    /**
     * Backing list of mIFTTTAdapter itself, so a clear/addAll followed by notifyDataSetChanged is
     * enough to redraw the list.
     */
    private ArrayList<S1IFTTT> mIftttList = new ArrayList<S1IFTTT>();
    /**
     * Kept parallel to mIftttList by position: each fetch fills it with blank entries, and getView
     * replaces them with downloaded details.
     */
    private ArrayList<S1CloudIftttInfoEntity> mCloudIftttInfoList = new ArrayList<S1CloudIftttInfoEntity>();
    private IFTTTAdapter mIFTTTAdapter;
    private LinearLayout mBodyLayout;
    private RelativeLayout mTitleLayout;
    private TextView mTitleView;
    private ListView mIftttListView;
    private ImageButton mAddIftttButton;
    private BLNetworkDataParse mBlEairDataParse;
    private NewModuleNetUtil mNewModuleNetUnit;
    private ManageDeviceEntity mControlDevice;
    private S1SensorUtil mS1DowLoadSensorUnit;
    private FinalBitmap mBitmapUtils;
    
    private PullToRefreshScrollView mPullToRefreshScrollView;
    /**
     * True from GetIFTTTListTask.onPreExecute until its onPostExecute, so neither onResume nor a
     * pull starts a second fetch while one is running.
     */
    private boolean mOnRefresh = false;
    
    /**
     * Inflates the layout and wires collaborators. The field setup and the sensor copy run before
     * the adapter exists, and findView must run before setListener and initView because both use
     * the found views.
     */
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a1_ifttt_list_layout, container, false);
        
        mBlEairDataParse = BLNetworkDataParse.getInstance();
        mNewModuleNetUnit = new NewModuleNetUtil();
        mControlDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mBitmapUtils = BitMapHelpUtil.getBitmapUtils(getActivity());
        mS1DowLoadSensorUnit = new S1SensorUtil(getActivity());
        
        // Starts from the sensors of the device selected at creation; GetIFTTTListTask refreshes
        // this copy after each successful fetch.
        mS1SensorInfoList.addAll(mControlDevice.getS1SensorInfoList());
        
        findView(view);
        setListener();
        initView();
        
        // The adapter wraps mIftttList directly, so it is empty until the first fetch started from
        // onResume completes.
        mIFTTTAdapter = new IFTTTAdapter(getActivity(), mIftttList);
        mIftttListView.setAdapter(mIFTTTAdapter);
        
        return view;
    }
    
    private void findView(View view) {
        mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mBodyLayout = (LinearLayout) view.findViewById(R.id.body_layout);
        mTitleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
        mIftttListView = (ListView) view.findViewById(R.id.ifttt_list);
        mAddIftttButton = (ImageButton) view.findViewById(R.id.btn_add);
    }
    
    private void initView() {
        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.s1_ifttt_title_color));
        mBodyLayout.setBackgroundColor(getResources().getColor(R.color.s1_ifttt_body_color));
        mAddIftttButton.setImageResource(R.drawable.add_btn_white_selector);
        mTitleView.setTextColor(Color.WHITE);
    }
    
    /**
     * Registers the add button, row click, row long-press and pull-to-refresh handlers; they read
     * mIftttList and mCloudIftttInfoList only when triggered, not at registration.
     */
    private void setListener() {
        
        mAddIftttButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // At most 16 rules are allowed here; once the list holds 16 or more, only a toast
                // is shown and no editor opens.
                if (mIftttList.size() >= 16) {
                    CommonUtil.toastShow(getActivity(), R.string.error_s1_max_time_list);
                }else{
                    Intent intent = new Intent();
                    // The current count becomes the index for the new rule; with 3 rules listed,
                    // the editor receives INTENT_INDEX 3.
                    intent.putExtra("INTENT_INDEX", mIftttList.size());
                    intent.setClass(getActivity(), S1AddIFTTTActivity.class);
                    startActivity(intent);
                }
            }
        });
        
        mIftttListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), S1AddIFTTTActivity.class);
                // Opening a rule passes both lists at the same position, so the details entry is
                // either downloaded data or the blank placeholder if that row was never drawn.
                intent.putExtra("INTENT_ACTION", (Serializable) mCloudIftttInfoList.get(position));
                intent.putExtra("INTENT_IFTTT", (Serializable) mIftttList.get(position));
                startActivity(intent);
            }
        });
        
        mIftttListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Asks for confirmation first; only button 0 of the alert deletes, and any other
                // choice just closes it.
                BLAlert.showAlert(getActivity(), R.string.delete_task_hint, new BLAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton){
                        switch (whichButton){
                            case 0:
                                DeleteIFTTTTask(mIftttList.get(position));
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Returning true consumes the long-press, so the normal item click does not also
                // fire.
                return true;
            }
        });
        
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull while a fetch is running only stops the refresh indicator; the running
                // task will stop it again when it finishes.
                if (!mOnRefresh) {
                    new GetIFTTTListTask().execute();
                } else {
                    mPullToRefreshScrollView.onRefreshComplete();
                }
            }
        });
        
    }
    
    /**
     * Deletes one rule on the device by its device-side index and replaces the whole list with the
     * rule list the device sends back.
     */
    private void DeleteIFTTTTask(S1IFTTT s1Iftte) {
        // The command carries getIndex(), not the list position, so it targets the slot the device
        // itself assigned.
        byte[] deleteData = mBlEairDataParse.s1DeleteIfttt(s1Iftte.getIndex());
        // NewModuleNetUtil runs the send and calls back onPreExecute before it and onPostExecute
        // with the result; the dialog field lives in this callback so both can reach it.
        mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mControlDevice, deleteData, new AsyncTaskCallBack() {
            
            MyProgressDialog myProgressDialog;
            
            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(getActivity());
                myProgressDialog.setMessage(R.string.deleting);
                myProgressDialog.show();
            }
            
            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // The dialog is dismissed before the checks, so it closes on a null result, a
                // nonzero resultCode or an unparseable reply too.
                myProgressDialog.dismiss();
                if (resultData != null) {
                    if (resultData.resultCode == 0) {
                        // A successful reply is parsed as a full rule list; if parsing returns
                        // null the displayed list is left unchanged.
                        ArrayList<S1IFTTT> iftttResult = mBlEairDataParse.s1ParseIftttList(resultData.data);
                        if (iftttResult != null) {
                            mIftttList.clear();
                            mIftttList.addAll(iftttResult);
                            mIFTTTAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Runs on first display and every time the user returns, for example after adding or editing a
     * rule in S1AddIFTTTActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the selected device because it may have changed while the fragment was in the
        // background.
        mControlDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        if (!mOnRefresh) {
            new GetIFTTTListTask().execute();
        }
    }
    
    /**
     * Fetches the device's rule list off the UI thread and rebuilds the fragment's lists on it;
     * onPreExecute and onPostExecute bracket the mOnRefresh flag.
     */
    class GetIFTTTListTask extends AsyncTask<Void, Void, SendDataResultInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before doInBackground starts, so a pull or resume arriving in
            // between sees the fetch as running.
            mOnRefresh = true;
        }

        /**
         * Builds the "get rules" command and sends it to the device's MAC through the shared
         * network unit, blocking this worker thread until a result or null arrives.
         */
        @Override
        protected SendDataResultInfo doInBackground(Void... params) {
            byte[] refreshData = mBlEairDataParse.s1GetIfttt();
            return GreeApplaction.mBlNetworkUnit.sendData(mControlDevice.getMac(), refreshData, 1, 3, 2);
        }

        @Override
        protected void onPostExecute(SendDataResultInfo resultData) {
            // Cleared before any checks so that a failed or null result does not block later
            // refreshes.
            mOnRefresh = false;
            if (resultData != null) {
                if (resultData.resultCode == 0) {
                    ArrayList<S1IFTTT> s1iftttList = mBlEairDataParse.s1ParseIftttList(resultData.data);
                    if (s1iftttList != null) {
                        mIftttList.clear();
                        mIftttList.addAll(s1iftttList);
                        // One blank details entry per rule keeps the two lists the same length;
                        // getView later overwrites each one with the downloaded data for its
                        // position.
                        mCloudIftttInfoList.clear();
                        for (int i = 0; i < mIftttList.size(); i++) {
                            S1CloudIftttInfoEntity s1CloudIftttInfo = new S1CloudIftttInfoEntity();
                            mCloudIftttInfoList.add(s1CloudIftttInfo);
                        }
                        // Also refreshes the sensor copy from the current device so that row text
                        // uses up-to-date names.
                        mS1SensorInfoList.clear();
                        mS1SensorInfoList.addAll(mControlDevice.getS1SensorInfoList());
                        mIFTTTAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Always stops the pull indicator, whether the fetch succeeded, failed or parsed to
            // null.
            mPullToRefreshScrollView.onRefreshComplete();
        }
        
    }
    
    /**
     * Draws one rule per row: the "if" sensors, the "then" devices and scenes, the optional time
     * window with weekdays and the optional keep time, all filled in asynchronously from
     * downloaded details.
     */
    public class IFTTTAdapter extends ArrayAdapter<S1IFTTT> {
        
        private LayoutInflater mInflater;
        private String[] mWeeksDay;
        private S1GetIftttInfoUtil mS1GetIftttInfoUnit;

        public IFTTTAdapter(Context context, List<S1IFTTT> objects) {
            super(context, 0, 0, objects);
            mInflater = LayoutInflater.from(context);
            mS1GetIftttInfoUnit = new S1GetIftttInfoUtil(getActivity());
            // Weekday labels indexed the same way as the week arrays passed to getweeks, so index
            // i of both means the same day.
            mWeeksDay = getResources().getStringArray(R.array.week_array);
        }
        
        /**
         * Reuses row views through S1IftttViewHolder and starts a details download for the rule at
         * this position; the listener fills the holder it is handed and records the result in
         * mCloudIftttInfoList.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            S1GetIftttInfoUtil.S1IftttViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new S1GetIftttInfoUtil.S1IftttViewHolder();
                convertView = mInflater.inflate(R.layout.s1_ifttt_list_item_layout, null);
                viewHolder.ifAllValue = (TextView) convertView.findViewById(R.id.iftt_all);
                viewHolder.thenAllValue = (TextView) convertView.findViewById(R.id.then_all);
                viewHolder.deviceIconGridView = (GridView) convertView.findViewById(R.id.device_icon_grid_view);
                viewHolder.sensorIconGridView = (GridView) convertView.findViewById(R.id.s1_sensor_grid_view);
                viewHolder.exectueTime = (TextView) convertView.findViewById(R.id.exectue_time);
                viewHolder.theNextDayView = (TextView) convertView.findViewById(R.id.the_next_day_view);
                viewHolder.exectueWeek = (TextView) convertView.findViewById(R.id.exectue_week);
                viewHolder.keepTime = (TextView) convertView.findViewById(R.id.keep_time);
                viewHolder.enableButton = (Button) convertView.findViewById(R.id.btn_enable);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (S1GetIftttInfoUtil.S1IftttViewHolder) convertView.getTag();
            }
            
            // The icon grids only display icons: they are disabled and set not clickable or
            // pressed, so they do not react to touches themselves.
            viewHolder.deviceIconGridView.setClickable(false); 
            viewHolder.deviceIconGridView.setPressed(false);
            viewHolder.deviceIconGridView.setEnabled(false);
            
            viewHolder.sensorIconGridView.setClickable(false);
            viewHolder.sensorIconGridView.setPressed(false);
            viewHolder.sensorIconGridView.setEnabled(false);
            
            // The rule id goes through CommonUtil.parseData before the lookup; the listener gets
            // back the holder it was given, so the callback writes to that holder.
            mS1GetIftttInfoUnit.downLoadIftttInfo(CommonUtil.parseData(getItem(position).getId()), viewHolder, new S1GetIftttInfoUtil.OnLoadIftttInfoListener() {
                
                @Override
                public void onLoad(final S1GetIftttInfoUtil.S1IftttViewHolder viewHolder, S1GetIftttInfoResultEntity s1GetIftttInfoResult) {
                    try{
                        if (s1GetIftttInfoResult != null) {
                            // Only code 200 fills the row; any other code hides every detail view,
                            // and a null result leaves the row as it was.
                            if (s1GetIftttInfoResult.getCode() == 200) {
                                viewHolder.ifAllValue.setVisibility(View.VISIBLE);
                                viewHolder.thenAllValue.setVisibility(View.VISIBLE);
                                viewHolder.deviceIconGridView.setVisibility(View.VISIBLE);
                                viewHolder.sensorIconGridView.setVisibility(View.VISIBLE);
                                final S1CloudIftttInfoEntity iftttInfo = s1GetIftttInfoResult.getData();
                                // Stores the downloaded details at this row's position so a later
                                // click on the row passes them to the editor.
                                mCloudIftttInfoList.set(position, iftttInfo);
                                
                                // With timer enabled the device's start/end times are shifted by
                                // GreeApplaction.mTimeDiff before display; otherwise all time and
                                // weekday views are hidden.
                                if (iftttInfo.getTimerEnable() == 1) {
                                    viewHolder.exectueTime.setVisibility(View.VISIBLE);
                                    viewHolder.exectueWeek.setVisibility(View.VISIBLE);
                                    // Both times go to milliseconds, the shift
                                    // GreeApplaction.mTimeDiff is subtracted, and hour and minute
                                    // are read back from the shifted value for display.
                                    long onTime = CommonUtil.changeDataToMill(iftttInfo.getStartTimerHour(), iftttInfo.getStartTimerMin()) - GreeApplaction.mTimeDiff;
                                    long endTime = CommonUtil.changeDataToMill(iftttInfo.getEndTimerHour(), iftttInfo.getEndTimerMin()) - GreeApplaction.mTimeDiff;
                                    int startHour = CommonUtil.getHourByMill(onTime);
                                    int startMin = CommonUtil.getMinByMill(onTime);
                                    int endHour = CommonUtil.getHourByMill(endTime);
                                    int endMin = CommonUtil.getMinByMill(endTime);
                                    viewHolder.exectueTime.setText(formatTime(startHour, startMin, endHour, endMin));
                                    // Compares minutes of the day; 22:00-06:00 gives 1320 >= 360,
                                    // so the next-day marker shows, and equal start and end times
                                    // also show it.
                                    if (startHour * 60 + startMin >= endHour * 60  + endMin) {
                                        viewHolder.theNextDayView.setVisibility(View.VISIBLE);
                                    } else {
                                        viewHolder.theNextDayView.setVisibility(View.GONE);
                                    }
                                    // The day offset between the unshifted and shifted start times
                                    // is used to move the device's weekday flags to the phone's
                                    // days before they are turned into text.
                                    int diffDay = ConvertWeekUtil.getDiffDay(CommonUtil.changeDataToMill(iftttInfo.getStartTimerHour(), iftttInfo.getStartTimerMin()), onTime);
                                    int[] weeksArray = ConvertWeekUtil.getNewWeeksFromDeviceToPhone(iftttInfo.getWeek(), diffDay);
                                    viewHolder.exectueWeek.setText(getweeks(weeksArray));
                                }else{
                                    viewHolder.exectueTime.setVisibility(View.GONE);
                                    viewHolder.theNextDayView.setVisibility(View.GONE);
                                    viewHolder.exectueWeek.setVisibility(View.GONE);
                                }
                                
                                // With keep enabled, the keep hour and minute fill the
                                // format_delay_time string; otherwise the keep text is hidden.
                                if (iftttInfo.getKeepEnable() == 1) {
                                    viewHolder.keepTime.setText(getString(R.string.format_delay_time, iftttInfo.getKeepHour(), iftttInfo.getKeepMin()));
                                    viewHolder.keepTime.setVisibility(View.VISIBLE);
                                } else {
                                    viewHolder.keepTime.setVisibility(View.GONE);
                                }
                                
                                // Builds the "if" text and icon list from the rule's sensor
                                // conditions in their listed order.
                                List<S1IftttSensorInfoEntity> mSensorList = iftttInfo.getSensorList();
                                final StringBuffer ifValue = new StringBuffer();
                                ArrayList<Integer> sensorIconList = new ArrayList<Integer>();
                                for (final S1IftttSensorInfoEntity s1IftttSensorInfo : mSensorList) {
                                    // A condition whose sensor value is 64 adds the caution string
                                    // and the s1_warning_on icon and needs no cloud lookup.
                                    if (s1IftttSensorInfo.getSensor() == 64) {
                                        ifValue.append(getString(R.string.caution) + ",");
                                        sensorIconList.add(R.drawable.s1_warning_on);
                                    } else {
                                        final S1SensorInfo s1SensorInfo = new S1SensorInfo();
                                        s1SensorInfo.setDevice_id(s1IftttSensorInfo.getDevice_id());
                                        s1SensorInfo.setVendor_id(s1IftttSensorInfo.getVendor_id());
                                        s1SensorInfo.setProduct_id(s1IftttSensorInfo.getProduct_id());
                                        // Other conditions pick an icon by product id: 49, 33 or
                                        // 35, 81, and 0x91 map to the door, infrared, smoke and
                                        // remote drawables; any other id adds no icon.
                                        if (s1IftttSensorInfo.getProduct_id() == 49) {
                                            sensorIconList.add(R.drawable.s1_sensor_door);
                                        } else if (s1IftttSensorInfo.getProduct_id() == 33 || s1IftttSensorInfo.getProduct_id() == 35) {
                                            sensorIconList.add(R.drawable.s1_sensor_infrared);
                                        } else if (s1IftttSensorInfo.getProduct_id() == 81) {
                                            sensorIconList.add(R.drawable.s1_sensor_smoke);
                                        } else if (s1IftttSensorInfo.getProduct_id() == 0x91) {
                                            sensorIconList.add(R.drawable.s1_sensor_remote);
                                        }
                                        // The name and state text is added only when this lookup
                                        // reports back with non-null data; the listener appends to
                                        // the same ifValue buffer.
                                        mS1DowLoadSensorUnit.getS1CloudSensorInfo(s1SensorInfo, new S1SensorUtil.OnLoadSensorInfoListener() {
                                            
                                            @Override
                                            public void onLoad(S1CloudSensorInfoEntity s1CloudSensorInfo) {
                                                if (s1CloudSensorInfo != null) {
                                                    // Integer and decimal parts are joined as tenths;
                                                    // integer 2 and decimal 5 give 25.
                                                    int value = s1IftttSensorInfo.getInteger() * 10 + s1IftttSensorInfo.getDecimal();
                                                    String name = mS1DowLoadSensorUnit.getSensroName(s1SensorInfo, mS1SensorInfoList) + " " + mS1DowLoadSensorUnit.getSensorState(s1CloudSensorInfo.getSensor(), value, s1IftttSensorInfo.getSensor(), mS1DowLoadSensorUnit.getSensorIndex(s1SensorInfo, mS1SensorInfoList)); 
                                                    ifValue.append(name + ",");
                                                }
                                            }
                                        });
                                    }
                                }
                                // Drops the trailing comma: "A,B," becomes "A,B", and text without
                                // a comma is shown as it is, including an empty string.
                                viewHolder.ifAllValue.setText(ifValue.toString().contains(",") ? ifValue.toString().substring(0, ifValue.toString().lastIndexOf(",")) : ifValue.toString());
                                SensorIconAdapter sensorIconAdapter = new SensorIconAdapter(sensorIconList);
                                viewHolder.sensorIconGridView.setAdapter(sensorIconAdapter);
                                
                                StringBuffer thenValue = new StringBuffer();
                                ArrayList<String> deviceMacList = new ArrayList<String>();
                                // Each device command adds its name to the "then" text and its MAC
                                // to the list that the device icon grid resolves.
                                for (S1CommandDevicelInfoEntity s1CommandDevicelInfo : iftttInfo.getCommandInfo().getDeviceCommandList()) {
                                    thenValue.append(s1CommandDevicelInfo.getCommandName());
                                    thenValue.append(",");
                                    deviceMacList.add(s1CommandDevicelInfo.getMac());
                                }
                                // Scene commands add only their names; they contribute no icons.
                                for (S1CommandSceneInfoEntity entity : iftttInfo.getCommandInfo().getSceneCommandList()) {
                                    thenValue.append(entity.getName());
                                    thenValue.append(",");
                                }
                                
                                // Same trailing-comma trim as the "if" text, applied to the joined
                                // device and scene names.
                                viewHolder.thenAllValue.setText(thenValue.toString().contains(",") ? thenValue.toString().substring(0, thenValue.toString().lastIndexOf(",")) : thenValue.toString());
                                DeviceIconAdapter deviceIconAdapter = new DeviceIconAdapter(deviceMacList);
                                viewHolder.deviceIconGridView.setAdapter(deviceIconAdapter);
                            } else {
                                // A non-200 code hides every detail view so that a recycled row
                                // does not keep another rule's content.
                                viewHolder.ifAllValue.setVisibility(View.GONE);
                                viewHolder.thenAllValue.setVisibility(View.GONE);
                                viewHolder.deviceIconGridView.setVisibility(View.GONE);
                                viewHolder.sensorIconGridView.setVisibility(View.GONE);
                                viewHolder.exectueTime.setVisibility(View.GONE);
                                viewHolder.theNextDayView.setVisibility(View.GONE);
                                viewHolder.exectueWeek.setVisibility(View.GONE);
                                viewHolder.keepTime.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while filling the row is printed and the row falls back to
                        // the same hidden state as a non-200 result.
                        e.printStackTrace();
                        viewHolder.ifAllValue.setVisibility(View.GONE);
                        viewHolder.thenAllValue.setVisibility(View.GONE);
                        viewHolder.deviceIconGridView.setVisibility(View.GONE);
                        viewHolder.sensorIconGridView.setVisibility(View.GONE);
                        viewHolder.exectueTime.setVisibility(View.GONE);
                        viewHolder.theNextDayView.setVisibility(View.GONE);
                        viewHolder.exectueWeek.setVisibility(View.GONE);
                        viewHolder.keepTime.setVisibility(View.GONE);
                        
                    }
                }
            });
            
            return convertView;
        }
        
        /**
         * Zero-pads each part; 7, 5, 22, 30 gives "07:05-22:30".
         */
        public String formatTime(int startHour, int startMin, int endHour, int endMin) {
          return String.format("%02d:%02d-%02d:%02d", startHour, startMin, endHour, endMin);
        }
        
        /**
         * Turns the weekday flags into text: no set flags gives the excute_current_day string, all
         * flags set gives the every_day string, otherwise the chosen labels joined by commas.
         */
        private String getweeks(int[] week) {
            StringBuffer weekDay = new StringBuffer();
            boolean all = true;
            for (int i = 0; i < week.length; i++) {
                // Only the value 1 counts as set; any other value clears the all flag. For
                // example, {1,0,1} gives the first and third week_array labels separated by a
                // comma.
                if (week[i] == 1) {
                    weekDay.append(mWeeksDay[i]).append(",");
                } else {
                    all = false;
                }
            }
            String weeks;
            // This check comes before the all flag, so a zero-length array, where all stays true
            // and nothing is appended, still yields excute_current_day.
            if (TextUtils.isEmpty(weekDay)) {
                weeks = getString(R.string.excute_current_day);
            } else {
                if (all) {
                    weeks = getString(R.string.every_day);
                } else {
                    weeks = weekDay.toString().substring(0, weekDay.toString().lastIndexOf(","));
                }
            }
            return weeks;
        }
    }
    
    /**
     * Shows the sensor icon resource ids collected for one rule, one grid cell per id, in
     * collection order.
     */
    class SensorIconAdapter extends BaseAdapter {
        
        private List<Integer> mS1SensorIconList;
        
        public SensorIconAdapter(List<Integer> s1SensorIconList) {
            mS1SensorIconList = s1SensorIconList;
        }

        @Override
        public int getCount() {
            return mS1SensorIconList.size();
        }

        @Override
        public Integer getItem(int position) {
            return mS1SensorIconList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.s1_ifttt_sensor_gridview_item_layout, null);
                viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each item is a drawable resource id, set directly on the recycled cell's ImageView.
            viewHolder.sensorIcon.setImageResource(mS1SensorIconList.get(position));
            return convertView;
        }
        
        class ViewHolder {
            ImageView sensorIcon;
        }
    }
    
    /**
     * Shows one icon per device MAC in a rule's "then" list, resolving each MAC through the device
     * table.
     */
    private class DeviceIconAdapter extends BaseAdapter {
        
        private ArrayList<String> maclist;
        private ManageDeviceDao manageDeviceDao;
        
        public DeviceIconAdapter(ArrayList<String> maclist) {
            this.maclist = maclist;
            // The DAO is opened once per adapter, and a new adapter is created for every row bind;
            // a SQLException here is only printed.
            try {
                manageDeviceDao = new ManageDeviceDao(getHelper());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public int getCount() {
            return maclist.size();
        }

        @Override
        public Object getItem(int position) {
            return maclist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.s1_ifttt_gridview_item_layout, null);
                viewHolder.deviceIcon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                // The MAC is the table's id; if no row is found nothing is loaded, so the cell
                // keeps whatever image it already had.
                ManageDeviceEntity device = manageDeviceDao.queryForId(maclist.get(position));
                if (device != null) {
                    // FinalBitmap loads the icon from DEVICE_ICON_PATH/<mac>.png, using the MAC
                    // stored in the found device row.
                    mBitmapUtils.display(viewHolder.deviceIcon, SettingsEntity.DEVICE_ICON_PATH + File.separator + device.getMac() + ".png");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return convertView;
        }
        
        class ViewHolder {
            ImageView deviceIcon;
        }
    }
    
}
