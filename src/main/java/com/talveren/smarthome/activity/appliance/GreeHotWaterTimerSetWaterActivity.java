/*
 * Sets a one-shot "take water now" time with hour and minute wheels that start at the phone's
 * current time; save sends the chosen values to GreeHotWaterTimerSetPresenter. onCreate takes the
 * shared device and its info, builds the presenter, and sets up the views and wheels in order. It
 * then asks the presenter to query the device timer. Save reads the wheels directly and, when
 * getWschOn() is 1, first shows the hotwater_timer_mutex alert. setDevicePhoneTime and the nested
 * clock-check task work as on the on-timer screen.
 */
package com.talveren.smarthome.activity.appliance;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.talveren.smarthome.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 立即取水定时
 */
public class GreeHotWaterTimerSetWaterActivity extends TitleActivity implements ICommonView{
    
    /**
     * Only the starting wheel position, taken from the phone clock; saving reads the wheels, not
     * these fields.
     */
    private int mHour ;
    private int mMin;
    private WheelView mHourWheelView;
    private WheelView mMinWheelView;
    private TextView mDeviceName;
    private GreeHotWaterTimerSetPresenter mGreeHotWaterTimerSetPresenter;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    // 控制类
    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    private ManageDeviceEntity mSubDevice;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_hotwater_timer_set_water);
        setTitle(R.string.hotwater_timer_water_name);
        setBackVisible();
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice; 
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        // Seeds the wheels with the phone's current hour and minute, so the default choice is now.
        mHour = CommonUtil.getPhoneHour();
        mMin = CommonUtil.getPhoneMin();
        mGreeHotWaterTimerSetPresenter = new GreeHotWaterTimerSetPresenter(this, mSubDevice, mGreeAcInfo, this);
        // The views are found before anything touches them, and initWeelView attaches the 0-based
        // adapters before initItemWeelView selects items by value.
        findView();
        setListener();
        initWeelView();
        initView();
        initNameView();
        initItemWeelView();
        mGreeHotWaterTimerSetPresenter.QueryDeviceTimer();
    }
    
    
    private void findView() {
        mHourWheelView = (WheelView) findViewById(R.id.wheel_hour);
        mMinWheelView = (WheelView) findViewById(R.id.wheel_min);
        mDeviceName = (TextView) findViewById(R.id.device_name);
    }


    private void initItemWeelView() {
        // Each index equals its value because both adapters start at 0: a phone time of 14:05
        // selects hour item 14 and minute item 5.
        mHourWheelView.setCurrentItem(mHour);
        mMinWheelView.setCurrentItem(mMin);
    }
    
    private void initNameView() {
        mDeviceName.setText(mSubDevice.getDeviceName());
    }
    
    private void initWeelView() {
        // Cyclic wheels let 23 roll over to 0 and 59 to 0 while scrolling.
        mHourWheelView.setCyclic(true);
        mMinWheelView.setCyclic(true);
        mHourWheelView.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        mMinWheelView.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        mHourWheelView.setVisibleItems(3);
        mMinWheelView.setVisibleItems(3);
    }
    /**
     * Pushes the phone's clock, formatted as "yyyy-MM-dd HH:mm:ss", to the device's deviceTime
     * field through accesserDialog. Success shows a toast and failure is ignored.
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
                CommonUtil.toastShow(GreeHotWaterTimerSetWaterActivity.this, R.string.synchro_success);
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
            try {
                // Nothing runs if the activity is closing or the reply has no pack.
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
                            // The first dat entry is the single requested column. A string that
                            // does not parse throws into the catch, so no alert is shown.
                            String time = stateResult.getDat().get(0);
                            LogUtil.i("device time", "" + time);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            java.util.Date sd = df.parse(time);
                            // Alerts only when the clocks differ by more than 180000 ms (three
                            // minutes) either way. For example, 10:00 against 10:02 passes
                            // silently, but 10:00 against 10:04 alerts.
                            if (Math.abs(sd.getTime() - System.currentTimeMillis()) > 3 * 60 * 1000) {
                                BLAlert.showAlert(GreeHotWaterTimerSetWaterActivity.this, getString(R.string.hint), getString(R.string.device_time_diff_hint, time),
                                        getString(R.string.synchro), getString(R.string.not_synchro), new BLAlert.OnAlertSelectId() {

                                            @Override
                                            public void onClick(int whichButton) {
                                                // Button 0 syncs the device clock to the phone; any
                                                // other button just closes.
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
    
    private void setListener() {
        setRightButtonOnClick(R.string.save, new OnSingleClickListener() {

            @Override
            public void doOnClick(View view) {
                // The wheel positions are read at tap time into finals, so the alert callback
                // sends the values from when save was pressed even if the wheels move before the
                // user confirms.
                final int hourWheelView = mHourWheelView.getCurrentItem();
                final int minWheelView = mMinWheelView.getCurrentItem();
                
                // When getWschOn() is 1 the user must confirm with button 0; any other button
                // sends nothing. Otherwise the values go straight to waterSetRightButton.
                if(mGreeAcInfo.getWschOn() == 1){
                    BLAlert.showAlert(GreeHotWaterTimerSetWaterActivity.this, R.string.hotwater_timer_mutex, new BLAlert.OnAlertSelectId() {
                        
                        @Override
                        public void onClick(int whichButton) {
                            if(whichButton == 0){
                                mGreeHotWaterTimerSetPresenter.waterSetRightButton(hourWheelView, minWheelView);
                            }
                        }
                    });
                }
                else {
                    mGreeHotWaterTimerSetPresenter.waterSetRightButton(hourWheelView, minWheelView);
                }        
            }
        });
    }
    
    /**
     * Empty here: initWeelView, initItemWeelView and initNameView set up this screen, so a
     * presenter call to initView changes nothing.
     */
    @Override
    public void initView() {
        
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
