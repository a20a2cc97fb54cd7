/*
 * Shows the home screen of an S1 security gateway, with its protection mode, an alarm indicator
 * with animations, and the list of attached sensors. On resume, a one-off background pass and then
 * a repeating timer ask the gateway for alarm states, the system config and the sensor list, and
 * fetch cloud details for each sensor. Results are posted to the UI thread, where they drive the
 * sensor adapter and the indicator images. Picking a mode writes it into config slot 0 and sends
 * the whole config array back to the gateway. A scanned QR string starts a download of sensor
 * descriptions; sensors that are already attached are filtered out, and the rest are added one by
 * one in a dialog that shows progress for each row.
 */
package com.talveren.smarthome.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.S1AlarmState;
import cn.com.broadlink.blnetworkdataparse.S1SensorAlarmState;
import cn.com.broadlink.blnetworkdataparse.S1SensorInfo;
import cn.com.broadlink.blnetworkdataparse.S1SubSensorInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.ImageLoaderUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.net.util.PicImageLoaderUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.S1AllSensorHistoryActivity;
import com.talveren.smarthome.activity.thirdpart.S1PartsInfoActivity;
import com.talveren.smarthome.activity.thirdpart.S1QrScanActivity;
import com.talveren.smarthome.activity.thirdpart.S1SingleSensorHistoryActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.S1CloudSensorInfoEntity;
import com.talveren.smarthome.entity.S1CloudSubSensorInfoEntity;
import com.talveren.smarthome.entity.S1GetSensorInfoResultEntity;
import com.talveren.smarthome.util.S1SensorUtil;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * S1安防主页面
 * 
 */
public class S1HomeFragment extends BaseFragment {

    /** S1安防参数项 */
    private int[] mS1ConfigArray = new int[32];

    /** S1防护配置选项 */
    private String[] mS1ConfigProtectStringArray;

    /** S1防护配置是否选中状态 */
    private boolean[] mS1ConfigProtectArray = new boolean[3];

    /** 设置报警模式 */
    private TextView mSetWarnTypeView;

    /** 网关设备实体 */
    private ManageDeviceEntity mDevice;

    /** 部件列表 */
    private ListView mSensorListView;

    /** sensor list adapter */
    private SensorListAdapter mSensorListAdapter;

    /** s1 parts list */
    private ArrayList<S1SensorInfo> mS1SensorInfoList = new ArrayList<S1SensorInfo>();

    /** s1 cloud parts info list */
    private ArrayList<S1CloudSensorInfoEntity> mS1CloudSensorInfoList = new ArrayList<S1CloudSensorInfoEntity>();

    /** S1 alarm state */
    private S1AlarmState mS1AlarmState;

    /**
     * Central image. A tap either clears an active alarm or opens the full history. Its background
     * reflects the protection mode, and it carries the shake and scale animations.
     */
    private ImageView mCheckSaftDataView;

    /**
     * Rotation started on the scan image by initAnim. It is loaded from the same resource as
     * mRedRotateAnim, but it is a separate instance so the alarm rotation can be started
     * independently.
     */
    private Animation mWhiteRotateAnim;

    private Animation mRedRotateAnim;

    /**
     * Shake played on the central image while an alarm is active. Fill-after keeps its last frame
     * once it ends.
     */
    private Animation mShakeAnim;

    /**
     * Scale on the central image whose end shows the next score. It alternates with
     * mScoreScaleAnim; see loadAnim.
     */
    private Animation mScaleAnim;

    private Animation mScoreScaleAnim;

    /**
     * Shake shared by every sensor row whose alarm status is 1, so all alarming icons run the same
     * animation instance.
     */
    private Animation mSmallShakeAnim;

    /**
     * Scan image whose colour follows the sensor count: none gives light red, one or two give
     * yellow, three or more give green. It turns red during an alarm.
     */
    private ImageView mScanWarningImg;

    private View mDiviDerView;

    /**
     * Shown only while the sensor list is empty; refreshView toggles it against the list and the
     * divider.
     */
    private ImageView mAddSensorButton;

    /**
     * Copy of the latest per-sensor alarm states. It is filled on the UI thread and read by
     * SensorListAdapter to shake alarming rows.
     */
    private ArrayList<S1SensorAlarmState> mS1SensorAlarmStateList = new ArrayList<S1SensorAlarmState>();

    /**
     * True when any sensor reported status 1 in the last poll. Only a successful
     * eliminateSystemAlarm clears it directly. It decides what the central image does on a tap and
     * whether initView may recolour the scan image.
     */
    private boolean isAlarm;

    /**
     * Non-null only between onResume and onPause, so at most one polling timer exists at a time.
     */
    private Timer mGetSensorInfoTimer;

    /**
     * Stays true until the first timer tick. Until then, a poll with no alarm does not call
     * stopAlarmAnim, so the start-up animations keep running.
     */
    private boolean isFirstCome = true;

    private TextView mScoreView;

    /**
     * Score steps shown in order by the scale loop. Reaching the last entry, "100", ends the
     * count-up; see loadAnim.
     */
    private String[] mScores = {"0", "50", "70", "90", "100"};

    private NewModuleNetUtil mNewModuleNetUnit;

    private S1SensorUtil mS1DowLoadSensorUnit;

    /**
     * Cloud entry of the most recent sensor added successfully. It is passed to
     * S1PartsInfoActivity and is not reset when a new add dialog opens.
     */
    private S1CloudSensorInfoEntity mAddS1CloudSensorInfo;

    /**
     * Gateway-side record of the most recently added sensor, taken from the gateway's reply. It
     * keeps its earlier value if the reply has no matching device id.
     */
    private S1SensorInfo mAddSensorInfo;

    private BLNetworkDataParse mBlNetworkDataParse;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.s1_home_layout, container, false);
        // The device comes from a static on the application object. It must be set before this
        // fragment is built, because its sensor list is read a few lines below.
        this.mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mNewModuleNetUnit = new NewModuleNetUtil();
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        mS1DowLoadSensorUnit = new S1SensorUtil(getActivity());
        // 网关防护配置选项
        mS1ConfigProtectStringArray = getResources().getStringArray(R.array.s1_config_protect_array);
        // 网关设备安防列表
        mS1SensorInfoList.addAll(mDevice.getS1SensorInfoList());

        // The calls run in a fixed order: views are found before listeners and animations use
        // them, loadAnim creates the animations that initAnim starts, and the adapter exists
        // before refreshView toggles the list.
        findView(view);
        setListener();
        loadAnim();
        // Starting mScaleAnim here begins the score count-up loop that is wired up in loadAnim.
        initAnim();
        mSensorListAdapter = new SensorListAdapter();
        mSensorListView.setAdapter(mSensorListAdapter);
        refreshView();
        return view;
    }

    /**
     * findView
     */
    private void findView(View view) {
        mCheckSaftDataView = (ImageView) view.findViewById(R.id.check_safe_data_img);
        mScanWarningImg = (ImageView) view.findViewById(R.id.scan_warning_img);
        mScoreView = (TextView) view.findViewById(R.id.score);
        mSetWarnTypeView = (TextView) view.findViewById(R.id.set_s1_warning_type_view);
        mDiviDerView = view.findViewById(R.id.divider_view);
        mSensorListView = (ListView) view.findViewById(R.id.sensor_listview);
        mAddSensorButton = (ImageView) view.findViewById(R.id.btn_add_sensor);
    }

    /**
     * set listener
     */
    private void setListener() {
        mCheckSaftDataView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // While an alarm is active, a tap tries to silence it instead of navigating.
                if (isAlarm) {
                    // 解除报警
                    eliminateSystemAlarm();
                } else {
                    // With no sensors attached, a tap outside an alarm does nothing.
                    if (!mS1SensorInfoList.isEmpty()) {
                        // 进入全部部件历史界面
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), S1AllSensorHistoryActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        mSetWarnTypeView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // mS1ConfigProtectArray marks the current mode with a tick in the sheet. It is
                // kept in step with config slot 0 by initView.
                showAlert(getActivity(), null, mS1ConfigProtectStringArray, mS1ConfigProtectArray, new OnSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // 按 whichButton 不同设置外出保护、在家保护、撤防三种模式
                        switch (whichButton) {
                        // Row 0 stores mode 2, row 1 stores mode 1 and row 2 stores mode 0 in slot
                        // 0. initView maps these values back to the same rows.
                        case 0:
                            if (mS1ConfigArray != null) {
                                mS1ConfigArray[0] = 2;
                            }
                            break;
                        case 1:
                            if (mS1ConfigArray != null) {
                                mS1ConfigArray[0] = 1;
                            }
                            break;
                        case 2:
                            if (mS1ConfigArray != null) {
                                mS1ConfigArray[0] = 0;
                            }
                            break;
                        default:
                            break;
                        }
                        // The config is sent for every pick. An index outside 0 to 2 leaves slot 0
                        // unchanged but still resends the array.
                        setCautionConfigTask();
                    }
                });
            }
        });

        mSensorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // 传递部件信息到单个部件历史界面
                intent.putExtra("INTENT_ACTION", (Serializable) mS1SensorInfoList.get(position));
                intent.setClass(getActivity(), S1SingleSensorHistoryActivity.class);
                startActivity(intent);
            }
        });

        mAddSensorButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // 扫描二维码添加部件页面
                Intent intent = new Intent();
                intent.setClass(getActivity(), S1QrScanActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * eliminate system alarm
     */
    private void eliminateSystemAlarm() {
        // Sends the gateway its silence-alarm command. Only resultCode 0 clears the flag and the
        // alarm animation. Any other outcome leaves the alarm view as it is, and the next poll may
        // set isAlarm again in any case.
        mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, this.mDevice, mBlNetworkDataParse.s1EliminateSystemAlarm(),
                new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        // 解除系统报警
                        if (resultData != null && resultData.resultCode == 0) {
                            isAlarm = false;
                            stopAlarmAnim();
                        }
                    }
                });
    }

    /**
     * 扫描成功后的处理
     * @param qrInfo
     */
    public void scanQrResult(String qrInfo) {
        // Takes the raw QR text. Splitting it and downloading the sensor data both happen off the
        // UI thread in DownLoadSensorTask.
        new DownLoadSensorTask().execute(qrInfo);
    }

    /**
     * Downloads the sensor descriptions that a QR code points to, with a progress dialog open
     * while it runs. It then either reports why nothing can be added or opens the add dialog.
     */
    private class DownLoadSensorTask extends AsyncTask<String, Void, S1GetSensorInfoResultEntity> {

        MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(getActivity());
            myProgressDialog.setMessage(R.string.down_data);
            myProgressDialog.show();
        }

        @Override
        protected S1GetSensorInfoResultEntity doInBackground(String... params) {
            // The QR text is split by S1SensorUtil first, and the pieces are used to query the
            // cloud.
            return mS1DowLoadSensorUnit.downloadSensorInfo(S1SensorUtil.splitQrcodeInfo(params[0]));
        }

        @Override
        protected void onPostExecute(S1GetSensorInfoResultEntity result) {
            super.onPostExecute(result);
            myProgressDialog.dismiss();
            try {
                // Anything other than a non-null result with a list and code 200 is reported as a
                // network error.
                if (result == null || result.getList() == null || result.getCode() != 200) {
                    CommonUtil.toastShow(getActivity(), R.string.err_network);
                } else {
                    // 待添加的部件
                    List<S1CloudSensorInfoEntity> addList = new ArrayList<S1CloudSensorInfoEntity>();
                    // 过滤已经添加的部件
                    for (S1CloudSensorInfoEntity s1CloudSensorInfo : result.getList()) {
                        // Drops sensors whose product, vendor and device ids already appear in the
                        // gateway's list, so they are not added twice.
                        if (!checkIsAlreadyAddToS1(s1CloudSensorInfo)) {
                            addList.add(s1CloudSensorInfo);
                        }
                    }

                    // The hint appears only when the server returned sensors and every one of them
                    // is already attached. An empty server list falls through and opens the dialog
                    // with no rows; its task then finishes at once and turns the button into the
                    // confirm label.
                    if (!result.getList().isEmpty() && addList.isEmpty()) {
                        CommonUtil.toastShow(getActivity(), R.string.s1_add_sensor_hint);
                    } else {
                        showAlert(addList);
                    }

                }
            } catch (Exception e) {
                // A malformed id that makes checkIsAlreadyAddToS1 throw is only logged here, so
                // the user sees no toast and no dialog.
                LogUtil.e("s1 DownLoadSensorTask", e.getMessage(), e);
            }
        }
    }

    /**
     * check sensor is already connected
     * @param s1CloudSensorInfo
     * @return
     */
    private boolean checkIsAlreadyAddToS1(S1CloudSensorInfoEntity s1CloudSensorInfo) {
        // Compares the three ids of the cloud entry, parsed as decimal longs, with each attached
        // sensor. For example, a cloud product id "145" matches a sensor whose product id is 145.
        // A non-numeric id throws NumberFormatException to the caller.
        for (S1SensorInfo s1SensorInfo : mS1SensorInfoList) {
            if (s1SensorInfo.getProduct_id() == Long.parseLong(s1CloudSensorInfo.getProduct_id()) &&
                    s1SensorInfo.getVendor_id() == Long.parseLong(s1CloudSensorInfo.getVendor_id()) &&
                    s1SensorInfo.getDevice_id() == Long.parseLong(s1CloudSensorInfo.getDevice_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * show add sensor alert
     * @param list
     * @return
     */
    private Dialog showAlert(List<S1CloudSensorInfoEntity> list) {

        // Builds the dialog that lists the sensors to add and shows the outcome of each one as
        // AddSensorTask works through them.
        final Dialog dlg = new Dialog(getActivity(), R.style.BLTheme_Dialog);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.s1_alert_add_sensor_layout, null);
        final Button cancelButton = (Button) layout.findViewById(R.id.alert_cancle_button);
        ListView listView = (ListView) layout.findViewById(R.id.content_list);

        AddSensorAdapter adapter = new AddSensorAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // The task starts as soon as the dialog is built. It updates the list rows through this
        // adapter and flips the button label when it is done.
        final AddSensorTask addSensorTask = new AddSensorTask(cancelButton, adapter);
        addSensorTask.execute(list);
        cancelButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The label equals the yes string only after AddSensorTask has finished. Only then
                // does the button open the parts screen with the most recent successful add.
                if (cancelButton.getText().toString().equals(getString(R.string.yes))) {
                    // 传递数据
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_ACTION", mAddSensorInfo);
                    intent.putExtra("INTENT_INDEX", mAddS1CloudSensorInfo);
                    intent.setClass(getActivity(), S1PartsInfoActivity.class);
                    startActivity(intent);
                }
                // If adding is still running, the loop stops at the next entity. After it has
                // finished, the flag has no effect.
                addSensorTask.exitAdd();
                dlg.cancel();
            }
        });

        // Asks for a width far beyond any screen, so the content takes the full width the dialog
        // window allows.
        layout.setMinimumWidth(10000);
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(false);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;

    }

    /**
     * Renders one row per cloud sensor in the add dialog. The name, vendor and an icon or spinner
     * show each entry's add state.
     */
    class AddSensorAdapter extends ArrayAdapter<S1CloudSensorInfoEntity> {

        /**
         * These values mirror what AddSensorTask writes with setAddState: 0 while sending, 1 on
         * success, 2 on failure. WATING_ADD (-1) is not written anywhere in this fragment.
         */
        private static final int ADDING = 0;

        private static final int WATING_ADD = -1;

        private static final int ADD_SUCCESS = 1;

        private static final int ADD_FAIL = 2;

        public AddSensorAdapter(Context context, List<S1CloudSensorInfoEntity> objects) {
            // The layout resource passed is 0. Rows are inflated in getView instead, which is
            // overridden, so the resource is never used.
            super(context, 0, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.s1_add_sensor_list_item_layout, null);
                viewHolder.sensorInfo = (TextView) convertView.findViewById(R.id.sensor_info);
                viewHolder.vendorInfo = (TextView) convertView.findViewById(R.id.vendor_info);
                viewHolder.addState = (ImageView) convertView.findViewById(R.id.add_state);
                viewHolder.addProgress = (ProgressBar) convertView.findViewById(R.id.executing_progress);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.sensorInfo.setText(getItem(position).getProduct_name());

            viewHolder.vendorInfo.setText(getItem(position).getVendor_name());
            // Waiting hides both indicators, adding shows only the spinner, success shows the
            // select icon, and failure shows the offline icon. Any other value leaves a reused
            // row's indicators as they were.
            if (getItem(position).getAddState() == WATING_ADD) {
                viewHolder.addState.setVisibility(View.GONE);
                viewHolder.addProgress.setVisibility(View.GONE);
            } else if (getItem(position).getAddState() == ADDING) {
                viewHolder.addState.setVisibility(View.GONE);
                viewHolder.addProgress.setVisibility(View.VISIBLE);
            } else if (getItem(position).getAddState() == ADD_SUCCESS) {
                viewHolder.addState.setVisibility(View.VISIBLE);
                viewHolder.addProgress.setVisibility(View.GONE);
                viewHolder.addState.setImageResource(R.drawable.select);
            } else if (getItem(position).getAddState() == ADD_FAIL) {
                viewHolder.addState.setVisibility(View.VISIBLE);
                viewHolder.addState.setImageResource(R.drawable.s_off_line);
                viewHolder.addProgress.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView sensorInfo;

            TextView vendorInfo;

            ImageView addState;

            ProgressBar addProgress;
        }
    }

    /**
     * Adds each cloud sensor to the gateway in turn on a background thread. It updates each
     * entry's add state, refreshes the dialog's rows on the UI thread, and finally turns the
     * cancel button into a confirm button.
     */
    private class AddSensorTask extends AsyncTask<List<S1CloudSensorInfoEntity>, Void, Void> {

        private Button cancelButton;

        private AddSensorAdapter adapter;

        /**
         * Set on the UI thread by exitAdd and read between entities by doInBackground.
         */
        private boolean exitAdd = false;

        public AddSensorTask(Button cancelButton, AddSensorAdapter adapter) {
            this.cancelButton = cancelButton;
            this.adapter = adapter;
        }

        public void exitAdd() {
            exitAdd = true;
        }

        @Override
        protected Void doInBackground(final List<S1CloudSensorInfoEntity>... params) {
            try {
                for (final S1CloudSensorInfoEntity s1CloudSensorInfo : params[0]) {
                    // The entry is marked as adding, and the rows are refreshed, before the send,
                    // so the spinner appears while the blocking call runs.
                    s1CloudSensorInfo.setAddState(0);
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // The flag is checked after the entity is marked, so the entity at which the
                    // stop is seen is shown as failed. The loop then ends without sending,
                    // refreshing or saving that entity.
                    if (exitAdd) {
                        s1CloudSensorInfo.setAddState(2);
                        break;
                    }
                    try {
                        S1SensorInfo sensorInfo = new S1SensorInfo();
                        sensorInfo.setDevice_id(Long.parseLong(s1CloudSensorInfo.getDevice_id()));
                        // The name is stored as UTF-8 bytes. SensorListAdapter decodes it with the
                        // same charset.
                        sensorInfo.setName(s1CloudSensorInfo.getProduct_name().getBytes("utf-8"));
                        // The key is parsed as hexadecimal, so "ff" becomes 255. A value that is
                        // not hex throws, and the entry is marked failed.
                        sensorInfo.setPrivate_key(Long.parseLong(s1CloudSensorInfo.getS1_pwd(),16));
                        sensorInfo.setProduct_id(Long.parseLong(s1CloudSensorInfo.getProduct_id()));
                        sensorInfo.setVendor_id(Long.parseLong(s1CloudSensorInfo.getVendor_id()));
                        // The sensor-level alarm setting comes from the first sub sensor's
                        // protect_set. An empty sub-sensor list throws here and marks the entry
                        // failed.
                        sensorInfo.setAlarm(Integer.parseInt(s1CloudSensorInfo.getSensor().get(0).getProtect_set()));
                        sensorInfo.setProtect(2);
                        ArrayList<S1SubSensorInfo> subSensorList = new ArrayList<S1SubSensorInfo>();
                        for (S1CloudSubSensorInfoEntity s1CloudSubSensorInfo : s1CloudSensorInfo.getSensor()) {
                            S1SubSensorInfo s1SubSensorInfo = new S1SubSensorInfo();
                            // Alarm, alarm trend, alarm value and delay default to 0 when empty.
                            // Len, master and offset have no default, so an empty or non-numeric
                            // value throws and the entry is marked failed.
                            s1SubSensorInfo.setAlarm(TextUtils.isEmpty(s1CloudSubSensorInfo.getS1_alarm()) ? 0 : Integer
                                    .parseInt(s1CloudSubSensorInfo.getS1_alarm()));
                            s1SubSensorInfo.setAlarm_tread(TextUtils.isEmpty(s1CloudSubSensorInfo.getS1_alarm_trend()) ? 0
                                    : Integer.parseInt(s1CloudSubSensorInfo.getS1_alarm_trend()));
                            s1SubSensorInfo.setAlarm_value(TextUtils.isEmpty(s1CloudSubSensorInfo.getS1_alarm_value()) ? 0
                                    : Integer.parseInt(s1CloudSubSensorInfo.getS1_alarm_value()));
                            s1SubSensorInfo.setDelay(TextUtils.isEmpty(s1CloudSubSensorInfo.getS1_delay()) ? 0
                                    : Integer.parseInt(s1CloudSubSensorInfo.getS1_delay()));
                            s1SubSensorInfo.setLen(Integer.parseInt(s1CloudSubSensorInfo.getS1_len()));
                            s1SubSensorInfo.setMaster(Integer.parseInt(s1CloudSubSensorInfo.getMaster()));
                            s1SubSensorInfo.setOffset(Integer.parseInt(s1CloudSubSensorInfo.getS1_offset()));
                            subSensorList.add(s1SubSensorInfo);
                        }
                        sensorInfo.setSub(subSensorList);
                        byte[] data = mBlNetworkDataParse.s1AddNewSensor(sensorInfo);
                        // This blocking send runs on the task's background thread and goes to the
                        // gateway's MAC address.
                        SendDataResultInfo sendDataResultInfo = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), data, 2, 3, 2);
                        if (sendDataResultInfo == null || sendDataResultInfo.resultCode != 0) {
                            s1CloudSensorInfo.setAddState(2);
                        } else {
                            // The reply carries the gateway's sensor list. The entry with the new
                            // device id becomes mAddSensorInfo, and the loop stops at the first
                            // match.
                            List<S1SensorInfo> list = mBlNetworkDataParse.s1ParseSensorList(sendDataResultInfo.data);
                            if (list != null) {
                                for (S1SensorInfo s1SensorInfo : list) {
                                    if (s1SensorInfo.getDevice_id() == sensorInfo.getDevice_id()) {
                                        mAddSensorInfo = s1SensorInfo;
                                        break;
                                    }
                                }
                            }
                            // Success is marked even when the reply list is null or has no match.
                            // In that case mAddSensorInfo keeps its previous value.
                            s1CloudSensorInfo.setAddState(1);
                            mAddS1CloudSensorInfo = s1CloudSensorInfo;
                        }
                    } catch (Exception e) {
                        s1CloudSensorInfo.setAddState(2);
                    }
                    // The rows are refreshed again so each entry shows its final tick or failure
                    // icon.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Every entity that gets this far is saved to the local file, whether the add
                    // succeeded or failed.
                    mS1DowLoadSensorUnit.saveSensorInfoToLoaclFile(s1CloudSensorInfo);
                }
            } catch (Exception e) {
                // A failure outside the per-sensor try, such as a call on a detached fragment,
                // ends the whole loop. onPostExecute still relabels the button.
                LogUtil.e("Broadlink Add Sensor err", e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread once the loop ends or stops. This label is what the dialog's
            // button click checks for.
            cancelButton.setText(R.string.yes);
        }
    }

    /**
     * query caution config
     */
    private void queryCautionConfigTask() {
        // Reads the gateway's system config. If the reply cannot be parsed, the previous array is
        // kept. initView runs after every successful reply so the mode image and ticks follow slot
        // 0.
        mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, this.mDevice, mBlNetworkDataParse.s1GetSystemConfig(),
                new AsyncTaskCallBack() {

                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        if (resultData != null && resultData.resultCode == 0) {
                            int[] s1ConfigArray = mBlNetworkDataParse.s1parseSystemConfig(resultData.data);
                            if (s1ConfigArray != null) {
                                mS1ConfigArray = s1ConfigArray;
                            }
                            initView();
                        }
                    }
                });
    }

    /**
     * set caution config
     */
    private void setCautionConfigTask() {
        // Sends the whole config array, including the slot 0 mode chosen in the sheet. On success,
        // the array is replaced with the gateway's parsed reply.
        mNewModuleNetUnit.sendData(GreeCommonApplication.mBlNetworkUnit, this.mDevice, mBlNetworkDataParse.s1SetSystemConfig(mS1ConfigArray),
                new AsyncTaskCallBack() {
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog.createDialog(getActivity());
                        myProgressDialog.setMessage(R.string.setting);
                        myProgressDialog.show();
                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        myProgressDialog.dismiss();
                        try {
                            if (resultData != null && resultData.resultCode == 0) {
                                // If the parse returns null, the array becomes null. initView then
                                // skips the mode section, and the sheet's handlers stop writing
                                // slot 0.
                                mS1ConfigArray = mBlNetworkDataParse.s1parseSystemConfig(resultData.data);
                                initView();
                            } else if (resultData != null && resultData.resultCode != 0) {
                                CommonUtil.toastShow(getActivity(), ErrCodeParseUtil.parser(getActivity(), resultData.resultCode));
                            } else {
                                CommonUtil.toastShow(getActivity(), R.string.err_network);
                            }
                        } catch (Exception e) {
                            LogUtil.i("s1 Home setCautionConfigTask", e.getMessage(), e);
                        }
                    }
                });
    }

    /**
     * init view
     */
    private void initView() {
        // While an alarm is active, the scan image is left red. Otherwise the colour follows the
        // sensor count: 0 sensors give light red, 2 give yellow, and 3 give green.
        if (!isAlarm) {
            if (mS1SensorInfoList.isEmpty()) {
                mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_light_red);
            } else if (mS1SensorInfoList.size() <= 2) {
                mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_yellow);

            } else {
                mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_green);
            }
        }

        // Maps mode 2, 1 and 0 to a tick on sheet rows 0, 1 and 2 and sets the matching central
        // image. Any other value clears all three ticks.
        if (mS1ConfigArray != null) {
            if (mS1ConfigArray[0] == 2) {
                mS1ConfigProtectArray[0] = true;
                mS1ConfigProtectArray[1] = false;
                mS1ConfigProtectArray[2] = false;
                mCheckSaftDataView.setBackgroundResource(R.drawable.s1_warning_out);

            } else if (mS1ConfigArray[0] == 1) {
                mS1ConfigProtectArray[0] = false;
                mS1ConfigProtectArray[1] = true;
                mS1ConfigProtectArray[2] = false;
                mCheckSaftDataView.setBackgroundResource(R.drawable.s1_warning_in);
            } else if (mS1ConfigArray[0] == 0) {
                mS1ConfigProtectArray[0] = false;
                mS1ConfigProtectArray[1] = false;
                mS1ConfigProtectArray[2] = true;
                mCheckSaftDataView.setBackgroundResource(R.drawable.check_s1_safe_data);
            } else {
                mS1ConfigProtectArray[0] = false;
                mS1ConfigProtectArray[1] = false;
                mS1ConfigProtectArray[2] = false;
                mCheckSaftDataView.setBackgroundResource(R.drawable.check_s1_safe_data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The immediate first pass runs on its own thread because the gateway calls inside block.
        // The timer then takes over the repeating polls.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 请求报警状态
                querySensorAlarmState();
                queryCautionConfigTask();
                querySensorListInfo(mBlNetworkDataParse.s1GetSensorList());
                queryCloudSensorInfo();
            }
        }).start();

        // Only one timer is created per resume. The first tick comes after 7 seconds, and later
        // ticks every 3 seconds, each repeating the first pass.
        if (mGetSensorInfoTimer == null) {
            mGetSensorInfoTimer = new Timer();
            mGetSensorInfoTimer.schedule(new TimerTask() {
                // The sensor-list request bytes are built once per timer and reused on every tick.
                byte[] data = mBlNetworkDataParse.s1GetSensorList();

                @Override
                public void run() {
                    // After the first tick, a poll that finds no alarm may stop the alarm
                    // animation; see querySensorAlarmState.
                    isFirstCome = false;
                    // 请求报警状态
                    querySensorAlarmState();
                    queryCautionConfigTask();
                    querySensorListInfo(data);
                    queryCloudSensorInfo();
                }
            }, 7000, 3000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling and clearing the timer lets the next onResume create a fresh one. The one-off
        // thread started by onResume is not stopped here.
        if (mGetSensorInfoTimer != null) {
            mGetSensorInfoTimer.cancel();
            mGetSensorInfoTimer = null;
        }
    }

    /**
     * query sensor list
     * @param data
     */
    private void querySensorListInfo(byte[] data) {
        // 请求获取 S1 安防配件列表
        SendDataResultInfo result = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), data, 2, 3, 2);

        if (result != null && result.resultCode == 0) {
            final ArrayList<S1SensorInfo> list = mBlNetworkDataParse.s1ParseSensorList(result.data);

            // 返回部件列表信息
            if (list != null) {
                try {
                    // The device's list and this fragment's list are both replaced on the UI
                    // thread, so the adapter's count and getItem always see the same list.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mDevice.getS1SensorInfoList().clear();
                            mDevice.getS1SensorInfoList().addAll(list);
                            mS1SensorInfoList.clear();
                            mS1SensorInfoList.addAll(list);
                            mSensorListAdapter.notifyDataSetChanged();

                            refreshView();
                        }
                    });
                } catch (Exception e) {
                    // A fragment without an activity makes the call above throw. The error is
                    // logged and this poll's result is discarded.
                    LogUtil.i("s1 Home querySensorListInfo", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * query sensor alarm status
     */
    private void querySensorAlarmState() {
        // Blocking request for each sensor's alarm status. It runs on the polling thread.
        byte[] data = mBlNetworkDataParse.s1GetSensorAlarmState();
        SendDataResultInfo result = GreeApplaction.mBlNetworkUnit.sendData(mDevice.getMac(), data, 2, 3, 2);
        if (result != null && result.resultCode == 0) {
            final S1AlarmState s1AlarmState = mBlNetworkDataParse.s1ParseGetSensorAlarmState(result.data);
            if (s1AlarmState != null) {
                mS1AlarmState = s1AlarmState;
                // 报警判断
                for (S1SensorAlarmState s1SensorAlarmState : mS1AlarmState.getStatusList()) {
                    if (s1SensorAlarmState.getStatus() == 1) {
                        isAlarm = true;
                        break;
                    } else {
                        isAlarm = false;
                    }
                }
                try {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The states are copied for the adapter on the UI thread, where the
                            // list rows read them.
                            mS1SensorAlarmStateList.clear();
                            mS1SensorAlarmStateList.addAll(s1AlarmState.getStatusList());
                            if (isAlarm) {
                                setAlarmView();
                            } else if (!isFirstCome) {
                                stopAlarmAnim();
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.i("s1 Home querySensorAlarmState", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * query cloud data
     */
    private void queryCloudSensorInfo() {
        // Iterates a copy, so a list replaced by querySensorListInfo during the loop does not
        // disturb the iteration.
        ArrayList<S1SensorInfo> list = new ArrayList<S1SensorInfo>();
        list.addAll(mS1SensorInfoList);
        for (S1SensorInfo s1SensorInfo : list) {

            mS1DowLoadSensorUnit.getS1CloudSensorInfo(s1SensorInfo, new S1SensorUtil.OnLoadSensorInfoListener() {

                @Override
                public void onLoad(final S1CloudSensorInfoEntity s1CloudSensorInfo) {
                    if (s1CloudSensorInfo != null) {
                        // Replaces the cached entry with the same device, vendor and product ids,
                        // or appends the new one. With two non-matching entries, i=0 and i=1 fail,
                        // i=1 is the last index, so the entry is appended. The list grows to
                        // three, and i=2 then matches the appended entry, which is set in place
                        // before the loop breaks.
                        if (!mS1CloudSensorInfoList.isEmpty()) {
                            for (int i = 0; i < mS1CloudSensorInfoList.size(); i++) {
                                if (mS1CloudSensorInfoList.get(i).getDevice_id().equals(s1CloudSensorInfo.getDevice_id())
                                        && mS1CloudSensorInfoList.get(i).getVendor_id().equals(s1CloudSensorInfo.getVendor_id())
                                        && mS1CloudSensorInfoList.get(i).getProduct_id().equals(s1CloudSensorInfo.getProduct_id())) {
                                    mS1CloudSensorInfoList.set(i, s1CloudSensorInfo);
                                    break;
                                }
                                if (i == mS1CloudSensorInfoList.size() - 1) {
                                    mS1CloudSensorInfoList.add(s1CloudSensorInfo);
                                }
                            }
                        } else {
                            mS1CloudSensorInfoList.add(s1CloudSensorInfo);
                        }
                        try {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Redraws the rows so the new cloud photo and state text
                                    // appear.
                                    mSensorListAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.i("s1 Home queryCloudSensorInfo", e.getMessage(), e);
                        }

                    }
                }
            });
        }
    }

    /**
     * query isMustAlarm
     * @param s1SensorAlarmState
     * @return
     */
    private boolean queryIsMustAlarm(S1SensorAlarmState s1SensorAlarmState) {
        // Returns false only when a sensor with the same index has alarm 0. A state with no
        // matching sensor gives true.
        List<S1SensorInfo> list = new ArrayList<S1SensorInfo>();
        list.addAll(mS1SensorInfoList);
        for (S1SensorInfo s1SensorInfo : list) {
            if (s1SensorInfo.getIndex() == s1SensorAlarmState.getIndex() && s1SensorInfo.getAlarm() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * set alarm view
     */
    private void setAlarmView() {
        // Nothing happens until a poll has stored an alarm state.
        if (mS1AlarmState != null) {
            mCheckSaftDataView.startAnimation(mShakeAnim);

            mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_red);
            mScanWarningImg.startAnimation(mRedRotateAnim);
        }
    }

    /**
     * stop alarm anim
     */
    private void stopAlarmAnim() {

        // Restores the count-based colour (none, one or two, or more than two sensors) and clears
        // both animations, including the ones initAnim started.
        if (mS1SensorInfoList.isEmpty()) {
            mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_light_red);
        } else if (mS1SensorInfoList.size() <= 2) {
            mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_yellow);

        } else {
            mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_green);
        }
        mCheckSaftDataView.clearAnimation();
        mScanWarningImg.clearAnimation();
    }

    /**
     * load animation
     */
    private void loadAnim() {
        try {
            // A linear interpolator keeps the rotation at a constant speed across each turn.
            LinearInterpolator lin = new LinearInterpolator();
            mWhiteRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.s1_rotate_anim);
            mWhiteRotateAnim.setInterpolator(lin);

            mRedRotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.s1_rotate_anim);
            mRedRotateAnim.setInterpolator(lin);

            mShakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shakes_anim);
            mShakeAnim.reset();
            // Fill-after leaves the view in its final shaken position when the animation ends.
            mShakeAnim.setFillAfter(true);

            mSmallShakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shakes_anim);
            mSmallShakeAnim.reset();
            mSmallShakeAnim.setFillAfter(true);

            mScaleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_check_anim);
            // Both scale animations run for 600 ms each, so one full step of the count-up takes
            // about 1.2 seconds.
            mScaleAnim.setDuration(600);
            mScoreScaleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_check_anim);
            mScoreScaleAnim.setDuration(600);
            mScaleAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // At the end of the central scale, the score is shown and the text moves to
                    // the next step: "0" to "50", "50" to "70", "70" to "90", and "90" to "100".
                    mCheckSaftDataView.setVisibility(View.GONE);
                    mScoreView.setVisibility(View.VISIBLE);
                    if (mScoreView.getText().toString().equals(mScores[0])) {
                        mScoreView.setText(mScores[1]);
                    } else if (mScoreView.getText().toString().equals(mScores[1])) {
                        mScoreView.setText(mScores[2]);
                    } else if (mScoreView.getText().toString().equals(mScores[2])) {
                        mScoreView.setText(mScores[3]);
                    } else if (mScoreView.getText().toString().equals(mScores[3])) {
                        mScoreView.setText(mScores[4]);
                    }
                    // The score scale starts here, and its end listener swaps the views back and
                    // restarts mScaleAnim, so the two animations alternate.
                    mScoreView.startAnimation(mScoreScaleAnim);
                    // When "100" is reached, the text becomes a rating based on the sensor count:
                    // 0 gives "50" plus bad, 1 to 3 give "70" plus good, and 4 or more give "90"
                    // plus best. The new text matches no step, so later cycles no longer change
                    // it.
                    if (mScoreView.getText().toString().equals(mScores[4])) {
                        mScoreView.clearAnimation();
                        mScanWarningImg.clearAnimation();
                        mScoreView.setTextSize(17);
                        switch (mS1SensorInfoList.size()) {
                        case 0:
                            mScoreView.setText(mScores[1] + getString(R.string.s1_security_level_bad));
                            break;
                        case 1:
                        case 2:
                        case 3:
                            mScoreView.setText(mScores[2] + getString(R.string.s1_security_level_good));
                            break;
                        default:
                            mScoreView.setText(mScores[3] + getString(R.string.s1_security_level_best));
                            break;
                        }

                        // After one second, the central image returns and the score is hidden.
                        new Timer().schedule(new TimerTask() {

                            @Override
                            public void run() {
                                try {
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mCheckSaftDataView.setVisibility(View.VISIBLE);
                                            mScoreView.setVisibility(View.GONE);
                                        }
                                    });
                                } catch (Exception e) {

                                }
                            }
                        }, 1000);

                    }
                }
            });

            mScoreScaleAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Swaps back to the central image and restarts its scale, which closes the
                    // loop with mScaleAnim.
                    mScoreView.setVisibility(View.GONE);
                    mCheckSaftDataView.setVisibility(View.VISIBLE);
                    mCheckSaftDataView.startAnimation(mScaleAnim);
                }
            });

        } catch (Exception e) {
            LogUtil.i("s1 load anim", e.getMessage());
        }
    }

    /**
     * init animation
     */
    private void initAnim() {
        // Uses the same colour rule as initView and stopAlarmAnim: light red for none, yellow for
        // one or two, green for more.
        if (mS1SensorInfoList.isEmpty()) {
            mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_light_red);
        } else if (mS1SensorInfoList.size() <= 2) {
            mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_yellow);

        } else {
            mScanWarningImg.setBackgroundResource(R.drawable.s1_scanning_warning_green);
        }
        mScanWarningImg.startAnimation(mWhiteRotateAnim);
        mCheckSaftDataView.startAnimation(mScaleAnim);
    }

    /**
     * refresh view according to sensor list
     */
    private void refreshView() {

        // An empty sensor list hides the list and the divider and offers the add button instead.
        // Any sensor reverses this.
        if (mS1SensorInfoList.isEmpty()) {
            mDiviDerView.setVisibility(View.GONE);
            mSensorListView.setVisibility(View.GONE);
            mAddSensorButton.setVisibility(View.VISIBLE);
        } else {
            mDiviDerView.setVisibility(View.VISIBLE);
            mSensorListView.setVisibility(View.VISIBLE);
            mAddSensorButton.setVisibility(View.GONE);

        }

    }

    /**
     * sensor list adapter
     * 
     */
    private class SensorListAdapter extends BaseAdapter {
        /**
         * Rows mirror mS1SensorInfoList. Each row adds the cloud photo and state text of its
         * sensor and shakes the icon while that sensor is alarming.
         */
        private PicImageLoaderUtil mPicImageLoader = new PicImageLoaderUtil(getActivity());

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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.s1_sensor_list_item_layout, null);
                viewHolder.sensorTypeView = (TextView) convertView.findViewById(R.id.sensor_type);
                viewHolder.sensorStateView = (TextView) convertView.findViewById(R.id.sensor_state);
                viewHolder.sensorIcon = (ImageView) convertView.findViewById(R.id.sensor_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Iterates a copy, because queryCloudSensorInfo may append to the cached cloud list
            // while rows are being drawn.
            ArrayList<S1CloudSensorInfoEntity> mS1CloudSensorInfoListTemp = new ArrayList<S1CloudSensorInfoEntity>();
            mS1CloudSensorInfoListTemp.addAll(mS1CloudSensorInfoList);

            for (S1CloudSensorInfoEntity s1CloudSensorInfo : mS1CloudSensorInfoListTemp) {

                // Cloud ids are strings and are parsed as decimal longs to compare with the
                // gateway record. All three ids must match.
                if (Long.parseLong(s1CloudSensorInfo.getDevice_id()) == getItem(position).getDevice_id()
                        && Long.parseLong(s1CloudSensorInfo.getVendor_id()) == getItem(position).getVendor_id()
                        && Long.parseLong(s1CloudSensorInfo.getProduct_id()) == getItem(position).getProduct_id()) {
                    // The icon is shown once its bitmap loads and set invisible if the load fails.
                    mPicImageLoader.loadImage(s1CloudSensorInfo.getPhoto(), viewHolder.sensorIcon, new ImageLoaderUtil.OnLoadListener() {

                        @Override
                        public void onLoad(Bitmap bitmap, View targetView) {
                            ((ImageView) targetView).setVisibility(View.VISIBLE);
                            ((ImageView) targetView).setImageBitmap(bitmap);
                        }

                        @Override
                        public void loadFail(View targetView) {
                            ((ImageView) targetView).setVisibility(View.INVISIBLE);
                        }
                    });

                    // The state text comes from the master sub sensor's value, interpreted against
                    // the cloud sub-sensor definitions.
                    S1SubSensorInfo s1SubSensorInfo = getMasterSensorInfo(getItem(position).getSub());
                    if (s1SubSensorInfo != null) {
                        // 这里根据主传感器类型和主传感器的值得到主传感器对应的说明
                        viewHolder.sensorStateView.setText(mS1DowLoadSensorUnit.getMasterSensorState(s1CloudSensorInfo.getSensor(),
                                s1SubSensorInfo.getValue()));
                    } else {
                        // Clears text a reused row may still carry from another sensor.
                        viewHolder.sensorStateView.setText("");
                    }
                }
            }
            try {
                // Decodes the name bytes with the same UTF-8 charset used when the sensor was
                // added.
                viewHolder.sensorTypeView.setText(new String(getItem(position).getName(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The first alarm state with the row's index decides the outcome. Status 1 shakes the
            // icon; any other status stops it.
            for (S1SensorAlarmState s1SensorAlarmState : mS1SensorAlarmStateList) {
                if (s1SensorAlarmState.getIndex() == getItem(position).getIndex()) {
                    if (s1SensorAlarmState.getStatus() == 1) {
                        // For product id 0x91, an alarming row also changes the shared central
                        // image's background.
                        if (getItem(position).getProduct_id() == 0x91) {
                            mCheckSaftDataView.setBackgroundResource(R.drawable.s1_remote_sos);
                        }
                        viewHolder.sensorIcon.startAnimation(mSmallShakeAnim);
                    } else {
                        viewHolder.sensorIcon.clearAnimation();
                    }
                    break;
                }
            }
            return convertView;
        }

        /**
         * Returns the first sub sensor flagged master == 1, or null if there is none. A null list
         * throws.
         */
        private S1SubSensorInfo getMasterSensorInfo(List<S1SubSensorInfo> list) {
            for (S1SubSensorInfo s1SubSensorInfo : list) {
                if (s1SubSensorInfo.getMaster() == 1) {
                    return s1SubSensorInfo;
                }
            }
            return null;
        }

        class ViewHolder {
            TextView sensorTypeView;

            TextView sensorStateView;

            ImageView sensorIcon;
        }
    }

    /**
     * Receives the chosen row index of the option sheet.
     */
    private interface OnSelectId {
        public void onClick(int whichButton);
    }

    private Dialog showAlert(Context context, final String title, String[] items, boolean[] s1ConfigProtectArray, final OnSelectId alertDo) {
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.alert_add_spmini_time_dialog_menu_layout, null);
        layout.setMinimumWidth(10000);
        final ListView list = (ListView) layout.findViewById(R.id.content_list);
        AlertAdapter adapter = new AlertAdapter(context, title, items, s1ConfigProtectArray);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a non-empty title, the index is reduced by one when the result stays
                // non-negative. A null or empty title, as setListener passes, hands the row index
                // through unchanged.
                if (title != null && !title.equals("") && (position - 1) >= 0) {
                    alertDo.onClick(position - 1);
                    dlg.dismiss();
                    list.requestFocus();
                } else {
                    alertDo.onClick(position);
                    dlg.dismiss();
                    list.requestFocus();
                }
            }
        });
        // Dismisses the sheet without calling alertDo, so nothing is sent to the gateway.
        TextView cancelText = (TextView) layout.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Anchors the sheet to the bottom of the screen.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }

    /**
     * Lists the mode options with a tick for each set flag. It holds the fragment's flag array, so
     * ticks reflect the state initView last wrote.
     */
    private class AlertAdapter extends BaseAdapter {
        private String[] items;

        private boolean[] s1ConfigProtectArray;

        public AlertAdapter(Context context, String title, String[] items, boolean[] s1ConfigProtectArray) {
            this.items = items;
            this.s1ConfigProtectArray = s1ConfigProtectArray;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            String textString = (String) getItem(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.selected_item_layout, null);
                viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.selected = (ImageView) convertView.findViewById(R.id.select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.itemName.setText(textString);
            // Each row reads the flag at its own index, so there must be at least as many flags as
            // items, or this throws.
            if (s1ConfigProtectArray[position]) {
                viewHolder.selected.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selected.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView itemName;

            ImageView selected;

        }

    }
}
