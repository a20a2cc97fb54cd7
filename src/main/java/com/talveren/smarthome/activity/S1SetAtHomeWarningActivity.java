/*
 * Lets the user choose, for one hub device, which sensors give warnings at home and away from
 * home, and how long the warning is delayed, then writes that choice back to the device. onCreate
 * starts two device queries. The system config fills mS1ConfigArray, of which slots 0, 4 and 5 are
 * used. The sensor list fills mS1SensorInfoList and a parallel mS1SensorProtectList. Both list
 * adapters draw from one shared protect value per sensor: 1 means at-home, 2 means out-home and 3
 * means both. A tap in either list rewrites that value and refreshes the other list. Save sends
 * the map only after the config has loaded, and a success closes the screen.
 */
package com.talveren.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtect;
import cn.com.broadlink.blnetworkdataparse.S1SensorProtectMap;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.udp.AsyncTaskCallBack;
import com.talveren.smarthome.udp.ErrCodeParseUnit;
import com.talveren.smarthome.udp.NewModuleNetUnit;
import com.talveren.smarthome.view.BLTimerAlert;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class S1SetAtHomeWarningActivity extends TitleActivity {

    private Button mBtnSetDelayTime;
    /**
     * Mirrors whether slots 4 and 5 hold a non-zero delay; initView re-derives it from those slots
     * after every change.
     */
    private boolean isSetDelay;
    private RelativeLayout mSetDelayTimeLayout;
    private TextView mDelayTimeView;
    private ListView mOutHomeSensorListView;
    private ListView mAtHomeSensorListView;
    private NewModuleNetUnit mNewModuleNetUnit;
    private BLNetworkDataParse mBlNetworkDataParse;
    private ManageDevice mDevice;
    private AtHomeSensorListAdapter mAtHomeSensorListAdapter;
    private OutHomeSensorListAdapter mOutHomeSensorListAdapter;
    /**
     * Sensors shown in both lists, in the same order as mS1SensorProtectList, so a list position
     * indexes both lists.
     */
    private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<>();
    /**
     * Device system config as parsed; before the query returns it holds 32 zeros, so the picker
     * and the toggle always have slots 0, 4 and 5 to read.
     */
    private int mS1ConfigArray[];
    /**
     * One entry per listed sensor, holding its index and protect attribute; this is the map sent
     * on save.
     */
    private ArrayList<S1SensorProtect> mS1SensorProtectList = new ArrayList<>();
    private String mMinArray[] = {"5", "10", "15", "30", "60", "120"};
    /**
     * Set only when a config reply parsed to a non-null array; the save button checks it.
     */
    private boolean mConfigLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_set_warning_layout);
        setBackVisible();
        setTitle(R.string.set_at_home_warning, R.color.white);
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        // Zeroed default so the delay views can be driven before the device answers.
        mS1ConfigArray=new int[32];
        mNewModuleNetUnit = new NewModuleNetUnit();
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        // The device being edited comes from the application-wide control device; its MAC
        // addresses the save.
        mDevice = (ManageDevice) GreeApplaction.mControlDevice;
        findView();
        setListener();
        // Started before the adapters exist; its callback only calls initView, which needs just
        // the delay views from findView.
        queryCautionConfigTask();
        mAtHomeSensorListAdapter = new AtHomeSensorListAdapter();
        mAtHomeSensorListView.setAdapter(mAtHomeSensorListAdapter);
        mOutHomeSensorListAdapter = new OutHomeSensorListAdapter();
        mOutHomeSensorListView.setAdapter(mOutHomeSensorListAdapter);
        // Queried after both adapters are attached, because its callback notifies both of them.
        querySensorListInfo();
    }

    private void findView() {
        mBtnSetDelayTime = (Button) findViewById(R.id.btn_s1_warning_delay);
        mSetDelayTimeLayout = (RelativeLayout) findViewById(R.id.set_delay_time_layout);
        mDelayTimeView = (TextView) findViewById(R.id.delay_time_view);
        mOutHomeSensorListView = (ListView) findViewById(R.id.out_home_sensor_list);
        mAtHomeSensorListView = (ListView) findViewById(R.id.at_home_sensor_list);
    }

    private void setListener() {
        mBtnSetDelayTime.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Switching off writes a delay of 0:00, and switching on writes a default of 5
                // minutes 0 seconds. initView then draws the switch and the text from the slots,
                // so turning on shows CommonUnit.toTime(5, 0).
                if (isSetDelay) {
                    isSetDelay = false;
                    if(mS1ConfigArray!=null){
                        mS1ConfigArray[4]=0;
                        mS1ConfigArray[5]=0;
                    }
                    mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_off);
                } else {
                    isSetDelay = true;
                    if(mS1ConfigArray!=null){
                        mS1ConfigArray[4]=5;
                        mS1ConfigArray[5]=0;
                    }
                    mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on);
                }
                initView();
            }
        });
        mSetDelayTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The picker opens at the currently stored minutes and seconds. Its result is
                // written straight into slots 4 and 5, and initView redraws the switch and text.
                BLTimerAlert.showMinAlert(S1SetAtHomeWarningActivity.this,
                        getString(R.string.select_space_time),
                        mS1ConfigArray[4],
                        mS1ConfigArray[5],
                        new BLTimerAlert.OnMinAlertClick() {
                            @Override
                            public void onClick(int min, int second) {
                                if(mS1ConfigArray!=null){
                                    mS1ConfigArray[4]=min;
                                    mS1ConfigArray[5]=second;
                                }
                                initView();
                            }
                        });
            }
        });
        // Save is the title bar's right button.
        setRightButtonOnClick(R.string.save, R.color.white, new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // With no config loaded yet, a tap re-runs the config query instead of sending the
                // zeroed default type and delay; a later tap saves once the query has succeeded.
                if (!mConfigLoaded) {
                    queryCautionConfigTask();
                    return;
                }
                new SaveDataTask().execute();
            }
        });
    }

    /**
     * Shows a progress dialog, builds and sends the protect map on a worker thread, and reports
     * the reply on the UI thread.
     */
    private class SaveDataTask extends AsyncTask<Void, Void, SendDataResultInfo> {
        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(S1SetAtHomeWarningActivity.this);
            myProgressDialog.setMessage(R.string.setting);
            myProgressDialog.show();
        }

        @Override
        protected SendDataResultInfo doInBackground(Void... voids) {
            S1SensorProtectMap s1SensorProtectMap=new S1SensorProtectMap();
            // Index 4 holds the delay minutes and index 5 the delay seconds; index 0 is sent back
            // as the type. All three come from the device's system config, which must have been
            // read before a save is started.
            s1SensorProtectMap.setDelayMin(mS1ConfigArray[4]);
            s1SensorProtectMap.setDelaySec(mS1ConfigArray[5]);
            s1SensorProtectMap.setMap(mS1SensorProtectList);
            s1SensorProtectMap.setType(mS1ConfigArray[0]);
            // sendData returns the device reply directly, so it is called here rather than on the
            // UI thread; the packet is built from the map by the parser.
            return GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), mBlNetworkDataParse.s1SetQuerySensorPritectMap(s1SensorProtectMap), 2, 3, 2);
        }

        @Override
        protected void onPostExecute(SendDataResultInfo resultData) {
            super.onPostExecute(resultData);
            myProgressDialog.dismiss();
            // Result code 0 closes the screen; a non-zero code shows its parsed message; a null
            // reply is shown as a network error and the screen stays open.
            if (resultData != null && resultData.resultCode == 0) {
                finish();
            } else if (resultData != null && resultData.resultCode != 0) {
                CommonUnit.toastShow(S1SetAtHomeWarningActivity.this, ErrCodeParseUnit.parser(S1SetAtHomeWarningActivity.this, resultData.resultCode));
            } else {
                CommonUnit.toastShow(S1SetAtHomeWarningActivity.this, R.string.err_network);
            }
        }
    }

    /**
     * Requests the sensor list through NewModuleNetUnit, which calls onPreExecute before the
     * request and onPostExecute with the reply; a progress dialog covers the wait.
     */
    private void querySensorListInfo() {
        mNewModuleNetUnit.sendData(mDevice, mBlNetworkDataParse.s1GetSensorList(), new AsyncTaskCallBack() {
            MyProgressDialog myProgressDialog;
            @Override
            public void onPreExecute() {
                myProgressDialog = MyProgressDialog.createDialog(S1SetAtHomeWarningActivity.this);
                myProgressDialog.setMessage(R.string.querying);
                myProgressDialog.show();
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                myProgressDialog.dismiss();
                if (resultData == null) {
                    CommonUnit.toastShow(S1SetAtHomeWarningActivity.this, R.string.err_network);
                } else if (resultData.resultCode != 0) {
                    CommonUnit.toastShow(S1SetAtHomeWarningActivity.this, ErrCodeParseUnit.parser(S1SetAtHomeWarningActivity.this, resultData.resultCode));
                } else {
                    // A null parse leaves both lists and adapters as they were.
                    ArrayList<S1SensorInfo> list = mBlNetworkDataParse.s1ParseSensorList(resultData.data);
                    if (list != null) {
                        // The sensor list is refilled first, and protect entries are then added in
                        // the same order, so that position i matches in both lists.
                        mS1SensorInfoList.clear();
                        // Sensors with product id 0x91 or 0x51 are not listed here
                        for (S1SensorInfo s1SensorInfo : list) {
                            if(s1SensorInfo.getProduct_id()!=0x91&&s1SensorInfo.getProduct_id()!=0x51)
                                mS1SensorInfoList.add(s1SensorInfo);
                        }
                        // Build the protect entries from each sensor's current protect state
                        for (S1SensorInfo s1SensorInfo:mS1SensorInfoList){
                            S1SensorProtect s1SensorProtect=new S1SensorProtect();
                            // Each entry copies the sensor's index and its protect value as
                            // reported by the device, so an unchanged save sends back the current
                            // state.
                            s1SensorProtect.setIndex((int)s1SensorInfo.getIndex());
                            s1SensorProtect.setAttr(s1SensorInfo.getProtect());
                            mS1SensorProtectList.add(s1SensorProtect);
                        }
                        // Both lists draw from the same sensors, so both must redraw.
                        mAtHomeSensorListAdapter.notifyDataSetChanged();
                        mOutHomeSensorListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Reads the system config without a dialog; it runs at start and again from the save button
     * while no config is loaded.
     */
    private void queryCautionConfigTask() {
        mNewModuleNetUnit.sendData(mDevice, mBlNetworkDataParse.s1GetSystemConfig(), new AsyncTaskCallBack() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(SendDataResultInfo resultData) {
                // A failed config query shows a message. The screen then keeps the zeroed
                // default, the delay switch stays as last drawn, and saving queries again.
                if (resultData != null && resultData.resultCode == 0) {
                    // The parsed array replaces the default as a whole, so its length is whatever
                    // the parser returns.
                    int[] s1ConfigArray = mBlNetworkDataParse.s1parseSystemConfig(resultData.data);
                    if (s1ConfigArray != null) {
                        mS1ConfigArray = s1ConfigArray;
                        mConfigLoaded = true;
                    }
                    // Called even when parsing returned null, which redraws from the array still
                    // held.
                    initView();
                } else if (resultData != null) {
                    CommonUnit.toastShow(S1SetAtHomeWarningActivity.this, ErrCodeParseUnit.parser(S1SetAtHomeWarningActivity.this, resultData.resultCode));
                } else {
                    CommonUnit.toastShow(S1SetAtHomeWarningActivity.this, R.string.err_network);
                }
            }
        });
    }

    /**
     * The delay counts as off only when both minutes and seconds are zero; for example 0 minutes
     * 30 seconds shows the switch on with CommonUnit.toTime(0, 30), while 0 and 0 clear the text.
     */
    private void initView() {
        if(mS1ConfigArray!=null){
            if(mS1ConfigArray[4]==0 && mS1ConfigArray[5]==0){
                isSetDelay=false;
                mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_off);
                mDelayTimeView.setText("");
            }else {
                isSetDelay=true;
                mBtnSetDelayTime.setBackgroundResource(R.drawable.switch_on);
                mDelayTimeView.setText(CommonUnit.toTime(mS1ConfigArray[4],mS1ConfigArray[5]));
            }
        }
    }

    /**
     * Draws the at-home switch for each sensor; each tap changes the shared protect value that the
     * out-home list also reads.
     */
    private class AtHomeSensorListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mS1SensorInfoList.size();
        }

        @Override
        public S1SensorInfo getItem(int i) {
            return mS1SensorInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through the ViewHolder kept in the view tag, so the text, the switch
         * image and the click listener are set again on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.select_switch_on_off_item_layout, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.btnSwitch = (ImageButton) convertView.findViewById(R.id.btn_switch);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.btnSwitch.setVisibility(View.VISIBLE);
            S1SensorInfo mS1SensorInfo = getItem(position);
            try {
                // Sensor names are bytes and are decoded as UTF-8; if decoding failed, the
                // recycled row would keep its previous text.
                viewHolder.textView.setText(new String(getItem(position).getName(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // At-home is on when the protect entry is 1 or the sensor value is 3; taps keep both
            // values equal, so either test reflects the same state.
            if (mS1SensorProtectList.get(position).getAttr() == 1||mS1SensorInfo.getProtect()==0x03) {
                viewHolder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
            } else {
                viewHolder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
            }
            // The listener captures this holder and the sensor of this bind; a later bind of the
            // same row replaces the listener, so a tap acts on the position currently shown.
            ViewHolder holder = viewHolder;
            viewHolder.btnSwitch.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // A tap moves the shared protect value 3→2, 1→0, 2→3, and anything else (0
                    // included) to 1. The protect entry and the sensor info are always written
                    // together so that both lists keep reading the same state.
                    if(mS1SensorInfo.getProtect()==0x03){
                        holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
                        mS1SensorProtectList.get(position).setAttr(2);
                        mS1SensorInfo.setProtect(2);
                    }else if (mS1SensorInfo.getProtect()==1){
                        holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
                        mS1SensorProtectList.get(position).setAttr(0);
                        mS1SensorInfo.setProtect(0);
                    }else if (mS1SensorInfo.getProtect()==2){
                        holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
                        mS1SensorProtectList.get(position).setAttr(3);
                        mS1SensorInfo.setProtect(3);
                    }else {
                        holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
                        mS1SensorProtectList.get(position).setAttr(1);
                        mS1SensorInfo.setProtect(1);
                    }
                    // Both lists render from the same protect value, so a tap here can change the
                    // other list's switch too. For example, 3→2 leaves out-home on, so the
                    // other adapter must redraw.
                    mOutHomeSensorListAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView textView;
            ImageButton btnSwitch;
        }
    }

    /**
     * Mirrors the at-home adapter for the out-home switch, with value 2 taking the place of 1.
     */
    private class OutHomeSensorListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mS1SensorInfoList.size();
        }

        @Override
        public S1SensorInfo getItem(int i) {
            return mS1SensorInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.select_switch_on_off_item_layout, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.btnSwitch = (ImageButton) convertView.findViewById(R.id.btn_switch);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.btnSwitch.setVisibility(View.VISIBLE);
            final S1SensorInfo mS1SensorInfo = getItem(position);
            try {
                viewHolder.textView.setText(new String(mS1SensorInfo.getName(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Out-home is on when the protect entry is 2 or the sensor value is 3, so a sensor in
            // both modes shows on in both lists.
            if (mS1SensorProtectList.get(position).getAttr() == 2||mS1SensorInfo.getProtect()==0x03) {
                viewHolder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
            } else {
                viewHolder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
            }
            // Made final so the click listener can capture it and redraw the row that was tapped.
            final ViewHolder holder = viewHolder;
            viewHolder.btnSwitch.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void doOnClick(View v) {
                    // A tap moves the shared protect value 3→1, 2→0, 1→3, and anything else (0
                    // included) to 2. Leaving out-home keeps at-home when the value was 3.
                    if(mS1SensorInfo.getProtect()==0x03){
                        holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
                        mS1SensorProtectList.get(position).setAttr(1);
                        mS1SensorInfo.setProtect(1);
                    }else if (mS1SensorInfo.getProtect()==2){
                        holder.btnSwitch.setBackgroundResource(R.drawable.switch_off);
                        mS1SensorProtectList.get(position).setAttr(0);
                        mS1SensorInfo.setProtect(0);
                    }else if (mS1SensorInfo.getProtect()==1){
                        holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
                        mS1SensorProtectList.get(position).setAttr(3);
                        mS1SensorInfo.setProtect(3);
                    }else {
                        holder.btnSwitch.setBackgroundResource(R.drawable.switch_on);
                        mS1SensorProtectList.get(position).setAttr(2);
                        mS1SensorInfo.setProtect(2);
                    }
                    // The at-home list must redraw as well; for example 1→3 keeps at-home on, and
                    // 3→1 leaves it on while out-home turns off.
                    mAtHomeSensorListAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView textView;
            ImageButton btnSwitch;
        }
    }

}
