/*
 * Lets the user pick a daily switch-on and switch-off time for a hot-water device and sends both
 * to it, then checks whether the device clock has drifted from the phone's. Two wheels edit either
 * the start or the end pair of hour and minute fields, and mSelectStartTime decides which pair
 * they edit. initView redraws the buttons, the wheels and the summary text from those fields. Save
 * sends the times as minutes since midnight through GreeNewProtocolPackControlUnit and updates the
 * cached device info only when the call succeeds. QueryDeviceTimerTask reads the device time in
 * the background and offers a sync through setDevicePhoneTime when the drift exceeds three
 * minutes.
 */
package com.talveren.smarthome.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.NumericWheelAdapter;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.OnWheelChangedListener;
import com.talveren.smarthome.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 每天定时开机时间设置界面
 */
public class GreeHotWaterTimerSetOpenActivity extends TitleActivity {

    private WheelView mHourWheelView;
    private WheelView mMinWheelView;
    private Button mStartButton;
    private Button mEndButton;
    private TextView mSetTimeView;
    private TextView mDeviceName;

    /**
     * Both branches in onCreate overwrite these, so this 23:59 default never reaches the screen.
     */
    private int mEndHour = 23;
    private int mEndMin = 59;

    /**
     * When true, the wheels and their listeners read and write mStartHour and mStartMin; when
     * false, mEndHour and mEndMin.
     */
    private boolean mSelectStartTime = true;
    /**
     * Stays 00:00 when the stored on-minute is zero, because onCreate treats zero as unset.
     */
    private int mStartHour = 0;
    private int mStartMin = 0;

    private GreeDomesticDoAcInfo mGreeAcInfo;

    private ManageDevice mSubDevice;


    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_hotwater_timer_set_open);

        setTitle(R.string.hotwater_timer_open_name);
        setBackVisible();
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        // The device comes from an application-wide field set elsewhere, and the cast requires it
        // to be a ManageDevice.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mSubDevice.lockInfo = false;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        // Stored values are minutes since midnight, so 450 splits into hour 7 and minute 30.
        if (mGreeAcInfo.getWschOnMin() != 0) {
            mStartHour = mGreeAcInfo.getWschOnMin() / 60;
            mStartMin = mGreeAcInfo.getWschOnMin() % 60;
        }

        if (mGreeAcInfo.getWschOffMin() != 0) {
            mEndHour = mGreeAcInfo.getWschOffMin() / 60;
            mEndMin = mGreeAcInfo.getWschOffMin() % 60;
        } else {
            mEndHour = 0;
            mEndMin = 0;
        }

        // initWeelView installs the adapters before initView positions the wheels with
        // setCurrentItem, and the query starts only after the screen is built because its result
        // may show an alert.
        findView();
        setListener();
        initWeelView();
        initView();
        QueryDeviceTimerTask task = new QueryDeviceTimerTask();
        task.execute();
    }

    private void findView() {
        mHourWheelView = (WheelView) findViewById(R.id.wheel_hour);
        mMinWheelView = (WheelView) findViewById(R.id.wheel_min);
        mStartButton = (Button) findViewById(R.id.btn_start);
        mEndButton = (Button) findViewById(R.id.btn_end);
        mSetTimeView = (TextView) findViewById(R.id.set_time_view);

        mDeviceName = (TextView) findViewById(R.id.device_name);
    }

    /**
     * Shared by first display, the two toggle buttons and a failed save; it always redraws from
     * the current fields, so the wheels show whichever pair is selected.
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
        // Start 7:05 and end 22:30 render as "07:05-22:30".
        mSetTimeView.setText(String.format("%02d:%02d-%02d:%02d", mStartHour, mStartMin, mEndHour, mEndMin));

        mDeviceName.setText(mSubDevice.getDeviceName());
    }

    /**
     * Both adapters start at 0, so a wheel's item index equals the hour or minute it shows, which
     * the change listeners rely on. Cyclic wheels wrap from 23 back to 00 and from 59 back to 00.
     */
    private void initWeelView() {
        mHourWheelView.setCyclic(true);
        mMinWheelView.setCyclic(true);

        mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mHourWheelView.setVisibleItems(3);
        mMinWheelView.setVisibleItems(3);
    }

    private void setListener() {

        mStartButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Tapping the button that is already selected changes nothing and skips the
                // redraw.
                if (!mSelectStartTime) {
                    mSelectStartTime = true;
                    initView();
                }
            }
        });
        mEndButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mSelectStartTime) {
                    mSelectStartTime = false;
                    initView();
                }
            }
        });

        // newValue is the item index, which is the hour itself because the adapter starts at 0.
        mHourWheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (mSelectStartTime) {
                    mStartHour = newValue;
                } else {
                    mEndHour = newValue;
                }
                // The summary text refreshes on each wheel step, not only when the wheel stops.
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

        // opt and p are parallel lists, so each field name must be added right before its value to
        // keep the two at the same index.
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                param.getOpt().add(GreeAcFieldInfo.WschOn);
                // A value of 1 accompanies WschOn, the same value the success handler stores in
                // the cache.
                param.getP().add(1);

                param.getOpt().add(GreeAcFieldInfo.WschOnMin);
                // 07:30 is sent as 7 * 60 + 30 = 450.
                param.getP().add(mStartHour * 60 + mStartMin);

                param.getOpt().add(GreeAcFieldInfo.WschOff);
                param.getP().add(1);

                param.getOpt().add(GreeAcFieldInfo.WschOffMin);
                param.getP().add(mEndHour * 60 + mEndMin);
                mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

                    @Override
                    public <T> void success(T t) {
                        // The cache is updated only on success, so the next time this screen opens
                        // it starts from the saved times.
                        mGreeAcInfo.setWschOn(1);
                        mGreeAcInfo.setWschOnMin(mStartHour * 60 + mStartMin);
                        mGreeAcInfo.setWschOff(1);
                        mGreeAcInfo.setWschOffMin(mEndHour * 60 + mEndMin);
                        back();
                    }

                    @Override
                    public void fail() {
                        // On failure the edited fields are kept and only redrawn, so the user can
                        // retry without re-entering them.
                        initView();
                    }
                });
            }
        });

    }

    /**
     * 同步设备时间
     */
    private void setDevicePhoneTime() {
        // This pattern must match the one used to parse the device time in onPostExecute.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String phoneTime = df.format(new Date(System.currentTimeMillis()));
        DeviceControlParam<String> param = new DeviceControlParam<String>();
        param.setSub(mSubDevice.getMac());
        param.getOpt().add(GreeAcFieldInfo.deviceTime);
        param.getP().add(phoneTime);
        GreeNewProtocolPackControlUnit controlUnit = new GreeNewProtocolPackControlUnit(this);
        // The dialog variant shows the synchronising text while the request runs. A failure shows
        // nothing.
        controlUnit.accesserDialog(mSubDevice, getString(R.string.synchroing), param, null, new GreeNewProtocolPackControlUnit.ControlLister() {

            @Override
            public <T> void success(T t) {
                CommonUnit.toastShow(GreeHotWaterTimerSetOpenActivity.this, R.string.synchro_success);
            }

            @Override
            public void fail() {
            }
        });

    }

    /**
     * doInBackground performs the network call off the main thread, and onPostExecute handles the
     * reply on the main thread, where dialogs can be shown.
     */
    class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResult> {

        @Override
        protected PackInfoResult doInBackground(Void... params) {
            QueryDeviceStateParam param = new QueryDeviceStateParam();
            param.setMac(mSubDevice.getMac());
            // Only the deviceTime column is requested, so index 0 of the reply's dat list holds
            // that time.
            param.getCols().add(GreeAcFieldInfo.deviceTime);

            // The query is serialized to JSON and then encrypted with the device's public key
            // before it is wrapped in the outer packet.
            String pack = JSON.toJSONString(param);
            // 加密
            pack = DecryptUnit.Encrypt(pack, mSubDevice.getPublicKey());

            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

            PackInfoResult infoResult = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
            return infoResult;
        }

        @Override
        protected void onPostExecute(PackInfoResult result) {
            super.onPostExecute(result);
            // Any exception, such as an unparseable time or an empty dat list, ends here with no
            // alert and no message.
            try {
                // The activity may have closed while the query ran, and a dialog must not be shown
                // on a finishing activity.
                if (isFinishing()) {
                    return;
                }

                if (result == null || TextUtils.isEmpty(result.getPack())) {
                    return;
                }

                String data;
                if (result.getI() == 0) {
                    // 解密
                    data = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
                } else {
                    data = DecryptUnit.Decrypt(result.getPack(), "YOUR_GENERIC_PACK_KEY");
                }

                if (data == null) {
                    return;
                } else {
                    QueryDeviceStateResult<String> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
                    if (stateResult == null) {
                        return;
                    }

                    String time = stateResult.getDat().get(0);
                    LogUnit.i("device time", time + "");
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date sd = df.parse(time);
                    // The threshold is 3 * 60 * 1000 = 180000 ms, so a device clock four minutes
                    // off (240000 ms) shows the alert, whether it is ahead or behind.
                    if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 3 * 60 * 1000) {
                        BLAlert.showAlert(GreeHotWaterTimerSetOpenActivity.this, getString(R.string.hint), getString(R
                                .string.device_time_diff_hint, time), getString(R.string.synchro), getString(R
                                .string.not_synchro), new BLAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                // Button index 0 is the synchronise choice; the other button only
                                // closes the alert.
                                if (whichButton == 0) {
                                    setDevicePhoneTime();
                                }
                            }
                        });

                    }
                }

            } catch (Exception e) {

            }
        }
    }
}
