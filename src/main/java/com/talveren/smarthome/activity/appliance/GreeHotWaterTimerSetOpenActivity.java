/*
 * Lets the user pick a start and end time for the hot-water on-timer with one shared pair of hour
 * and minute wheels, then passes the four values to GreeHotWaterTimerSetPresenter. onCreate takes
 * the device from the application-wide GreeApplaction.mControlDevice and fills the start and end
 * fields from its stored minute-of-day values. It then wires the views and listeners and asks the
 * presenter to query the device timer. The mSelectStartTime flag decides whether wheel changes go
 * into the start fields or the end fields. The nested task reads the device clock and offers to
 * set it from the phone when the two differ by more than three minutes.
 */
package com.talveren.smarthome.activity.appliance;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.protocol.entity.PackInfoParamEntity;
import com.talveren.common.protocol.entity.PackInfoResultEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateParamEntity;
import com.talveren.common.protocol.entity.QueryDeviceStateResultEntity;
import com.talveren.common.protocol.util.DecryptUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.presenter.ac.GreeHotWaterTimerSetPresenter;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.OnWheelChangedListener;
import com.talveren.smarthome.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 开机定时
 */
public class GreeHotWaterTimerSetOpenActivity extends TitleActivity implements ICommonView {

    /**
     * One pair of wheels edits both times; mSelectStartTime decides which fields a wheel change
     * writes, and initView moves the wheels to the selected pair.
     */
    private WheelView mHourWheelView;
    private WheelView mMinWheelView;
    private TextView mSetTimeView;
    private Button mStartButton;
    private Button mEndButton;
    private TextView mDeviceName;
    /**
     * onCreate replaces these defaults in both branches of its off-minute check, so 23:59 is never
     * shown.
     */
    private int mEndHour = 23;
    private int mEndMin = 59;
    
    /**
     * True while the start tab is selected; both wheel listeners and initView branch on it.
     */
    private boolean mSelectStartTime = true;
    
    /**
     * These stay 0, showing 00:00, when the stored on-minute is 0.
     */
    private int mStartHour ;
    private int mStartMin ;
    private GreeHotWaterTimerSetPresenter mGreeHotWaterTimerSetPresenter;
    
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    // 控制类
    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    
    private ManageDeviceEntity mSubDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_hotwater_timer_set_open);
        setTitle(R.string.hotwater_timer_open_name);
        setBackVisible();
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        // The cast does not copy, so this changes the shared object held in
        // GreeApplaction.mControlDevice.
        mSubDevice.lockInfo = false;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeHotWaterTimerSetPresenter = new GreeHotWaterTimerSetPresenter(this, mSubDevice, mGreeAcInfo, this);
        // Stored values are minutes since midnight: 450 gives 450/60 = 7 and 450%60 = 30, so the
        // start shows 07:30.
        if(mGreeAcInfo.getWschOnMin() != 0){
            mStartHour = (mGreeAcInfo.getWschOnMin())/60;
            mStartMin = (mGreeAcInfo.getWschOnMin())%60;
        }
        if(mGreeAcInfo.getWschOffMin() != 0){
            mEndHour = (mGreeAcInfo.getWschOffMin())/60;
            mEndMin = (mGreeAcInfo.getWschOffMin())%60;
        }else{
            mEndHour = 0;
            mEndMin = 0;
        }
        // The views must be found before the listeners and adapters use them, and initView
        // positions the wheels, so it runs after initWeelView attaches the adapters.
        findView();
        setListener();
        initWeelView();
        initView();
        mGreeHotWaterTimerSetPresenter.QueryDeviceTimer();
    }

    private void findView() {
        mHourWheelView = (WheelView) findViewById(R.id.wheel_hour);
        mMinWheelView = (WheelView) findViewById(R.id.wheel_min);
        mStartButton = (Button) findViewById(R.id.btn_start);
        mEndButton = (Button) findViewById(R.id.btn_end);
        mSetTimeView = (TextView) findViewById(R.id.set_time_view);
        mDeviceName = (TextView) findViewById(R.id.device_name);

    }

    private void initWeelView() {
        // Both adapters start at 0, so a wheel index equals its hour or minute. This lets initView
        // pass stored values straight to setCurrentItem and lets the listeners store newValue as
        // the time.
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
                // Tapping the tab that is already selected does nothing; switching flips the flag
                // and redraws the tabs and wheels for the other pair.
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
        mHourWheelView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the wheel index, which is the hour. With start 07:30 and end 22:05,
                // turning the wheel to 8 on the start tab shows "08:30-22:05".
                if (mSelectStartTime) {
                    mStartHour = newValue;
                } 
                else {
                    mEndHour = newValue;
                }
                mSetTimeView.setText(String.format("%02d:%02d-%02d:%02d", mStartHour, mStartMin, mEndHour, mEndMin));
            }
        });

        mMinWheelView.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Same routing as the hour wheel, but for minutes. The summary is rebuilt from all
                // four fields, so the pair not being edited still shows.
                if (mSelectStartTime) {
                    mStartMin = newValue;
                } 
                else {
                    mEndMin = newValue;
                }
                mSetTimeView.setText(String.format("%02d:%02d-%02d:%02d", mStartHour, mStartMin, mEndHour, mEndMin));
            }
        });
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View view) {
                // Wtmr1 of 1 conflicts with this timer (hotwater_timer_mutex), so the user must
                // confirm with button 0; both paths send the picked times.
                if(mGreeAcInfo.getWtmr1() == 1){       
                    BLAlert.showAlert(GreeHotWaterTimerSetOpenActivity.this, R.string.hotwater_timer_mutex, new BLAlert.OnAlertSelectId() {
                        
                        @Override
                        public void onClick(int whichButton) {
                            // Any button other than 0 closes the alert without sending anything.
                            if(whichButton == 0){
                                mGreeHotWaterTimerSetPresenter.SetTimeOnAtWaterOn(mStartHour, mStartMin, mEndHour, mEndMin);
                            }                         
                        }
                    });  
                }
                else {
                    // The non-conflicting path uses timerSetRightButton; the confirmed path above
                    // calls SetTimeOnAtWaterOn instead.
                    mGreeHotWaterTimerSetPresenter.timerSetRightButton(mStartHour, mStartMin, mEndHour, mEndMin);
                }                          
            }
        });
    }

    /**
     * Writes the phone's current time to the device's deviceTime field as "yyyy-MM-dd HH:mm:ss" in
     * the phone's default time zone. accesserDialog sends it with a progress text; success shows a
     * toast and failure is ignored.
     */
    private void setDevicePhoneTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String phoneTime = df.format(new Date(System.currentTimeMillis()));
        DeviceControlParamEntity<String> param = new DeviceControlParamEntity<String>();
        param.setSub(mSubDevice.getMac());
        param.getOpt().add(GreeAcFieldInfoEntity.deviceTime);
        param.getP().add(phoneTime);
        GreeNewProtocolPackControlUtil controlUnit = new GreeNewProtocolPackControlUtil(this);
        controlUnit.accesserDialog(mSubDevice, getString(R.string.synchroing), param, null, new GreeNewProtocolPackControlUtil.ControlLister() {

            @Override
            public <T> void success(T t) {
                CommonUtil.toastShow(GreeHotWaterTimerSetOpenActivity.this, R.string.synchro_success);
            }

            @Override
            public void fail() {

            }
        });
    }
    class QueryDeviceTimerTask extends AsyncTask<Void, Void, PackInfoResultEntity> {
        @Override
        protected PackInfoResultEntity doInBackground(Void... params) {
            QueryDeviceStateParamEntity param = new QueryDeviceStateParamEntity();
            param.setMac(mSubDevice.getMac());
            param.getCols().add(GreeAcFieldInfoEntity.deviceTime);
            String pack = DecryptUtil.Encrypt(JSON.toJSONString(param), mSubDevice.getPublicKey());
            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            return GreeApplaction.mGreeNetWorkUtil.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResultEntity.class);
        }

        @Override
        protected void onPostExecute(PackInfoResultEntity result) {
            super.onPostExecute(result);
            // A time string that does not fit the pattern makes df.parse throw, and the catch ends
            // handling with no alert.
            try {
                // Skips all work if the activity is closing, the reply is missing, or its pack is
                // empty.
                if (!isFinishing() && result != null && !TextUtils.isEmpty(result.getPack())) {
                    String data;
                    if (result.getI() == 0) {
                        data = DecryptUtil.Decrypt(result.getPack(), mSubDevice.getPublicKey());
                    }
                    else {
                        data = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
                    }
                    if (data != null) {
                        QueryDeviceStateResultEntity<String> stateResult = JSON.parseObject(data, QueryDeviceStateResultEntity.class);
                        if (stateResult != null) {
                            // Only the first dat entry is read, matching the single column
                            // requested.
                            String time = stateResult.getDat().get(0);
                            LogUtil.i("device time", "" + time);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            java.util.Date sd = df.parse(time);
                            // The limit is 3*60*1000 = 180000 ms. A device at 10:00:00 against a
                            // phone at 10:04:00 differs by 240000 ms and triggers the alert; a
                            // two-minute gap does not. The abs makes the device being ahead or
                            // behind count the same.
                            if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 3 * 60 * 1000) {
                                BLAlert.showAlert(GreeHotWaterTimerSetOpenActivity.this, getString(R.string.hint), getString(R.string.device_time_diff_hint, time),
                                        getString(R.string.synchro), getString(R.string.not_synchro), new BLAlert.OnAlertSelectId() {

                                            @Override
                                            public void onClick(int whichButton) {
                                                // Button 0 is the "synchro" choice and pushes the
                                                // phone time; the other button only closes.
                                                if (whichButton == 0) {
                                                    setDevicePhoneTime();
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Highlights the selected tab, moves the wheels to that tab's stored pair, and refreshes the
     * summary and device name. The presenter is given this activity as its ICommonView, so it may
     * call this too.
     */
    @Override
    public void initView() {
        if (mSelectStartTime) {
            mStartButton.setBackgroundResource(R.drawable.input_left_pre);
            // A resource id of 0 removes the background from the unselected tab.
            mEndButton.setBackgroundResource(0);
            mStartButton.setTextColor(getResources().getColor(R.color.white));
            mEndButton.setTextColor(getResources().getColor(R.color.eair_text_black));
            mHourWheelView.setCurrentItem(mStartHour);
            mMinWheelView.setCurrentItem(mStartMin);
        } 
        else {
            mStartButton.setBackgroundResource(0);
            mEndButton.setBackgroundResource(R.drawable.input_right_pre);
            mStartButton.setTextColor(getResources().getColor(R.color.eair_text_black));
            mEndButton.setTextColor(getResources().getColor(R.color.white));
            mHourWheelView.setCurrentItem(mEndHour);
            mMinWheelView.setCurrentItem(mEndMin);
        }
        
        mSetTimeView.setText(String.format("%02d:%02d-%02d:%02d", mStartHour, mStartMin, mEndHour, mEndMin));
        mDeviceName.setText(mSubDevice.getDeviceName());
    }
    
    @Override
    public void backActivity() {
        // ICommonView callback; leaves the screen through the base class back().
        back();            
    }

    @Override
    public void toActivity() {
        
    }
}
