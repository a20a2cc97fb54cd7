/*
 * Runs a settings screen for the device stored in GreeApplaction.mControlDevice. It shows the
 * device's name, icon and lock state, and opens the edit, firmware-update and warning-setting
 * screens. Toggling the lock builds a device-info packet with the flipped lock value and the UTF-8
 * name, then sends it through NewModuleNetUtil. Only a non-null result with code 0 writes the new
 * value to the entity and the local database before redrawing. Both onResume and that success path
 * call initView, so the switch, label, name and icon always reflect the entity's current fields.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.AsyncTaskCallBack;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.util.ErrCodeParseUtil;
import com.talveren.common.net.util.NewModuleNetUtil;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.activity.common.EditDeviceActivity;
import com.talveren.smarthome.activity.systemmanage.FirmwareUpdateActivity;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.dao.ManageDeviceDao;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.view.MyProgressDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import net.tsz.afinal.FinalBitmap;

public class S1SettingActivity extends TitleActivity {

    private RelativeLayout mDeviceInfoLayout;
    private RelativeLayout mFirmwareUpdateLayout;

    private RelativeLayout mSetOutHomeWarningLayout;
    private RelativeLayout mSetAtHomeWarningLayout;
    private RelativeLayout mSetWarningTimeLayout;
    private ImageView mDeviceLockEnable;
    private ImageView mDeviceIconView;
    private TextView mDeviceNameText;
    private ImageView mPushView;
    private FinalBitmap mBitmapUtils;

    /**
     * Read once in onCreate, so a later reassignment of the application field is not seen here.
     * Changes made through this reference affect the same object the application field held.
     */
    private ManageDeviceEntity mControlDevice;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s1_set_layout);
        setTitle(R.string.common_setting, R.color.white);
        setBackVisible();
        setTitleBackgroundColor(getResources().getColor(R.color.sp_mini_title_bg));
        mBitmapUtils = BitMapHelpUtil.getBitmapUtils(this);
        // The cast throws ClassCastException if the shared device is not a ManageDeviceEntity.
        mControlDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        // findView must run before setListener, because the listeners are attached to the views it
        // looks up.
        findView();
        setListener();
    }

    private void findView(){
        mDeviceInfoLayout = (RelativeLayout) findViewById(R.id.device_info_layout);
        mFirmwareUpdateLayout = (RelativeLayout) findViewById(R.id.set_firmware_update_layout);
        mSetOutHomeWarningLayout = (RelativeLayout) findViewById(R.id.set_out_home_warning_layout);
        mSetAtHomeWarningLayout = (RelativeLayout) findViewById(R.id.set_at_home_warning_layout);
        mSetWarningTimeLayout = (RelativeLayout) findViewById(R.id.set_warning_time_layout);
        mDeviceLockEnable = (ImageView) findViewById(R.id.btn_device_lock_enable);
        mDeviceIconView = (ImageView) findViewById(R.id.device_icon);
        mPushView = (ImageView) findViewById(R.id.s1_push);
        mDeviceNameText = (TextView) findViewById(R.id.device_name);
    }

    private void setListener(){
        mDeviceLockEnable.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                deviceLock();
            }
        });
        mDeviceInfoLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                toActivity(EditDeviceActivity.class);
            }
        });
        mPushView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Tapping the push icon only shows the network-error message; no request is sent
                // and nothing changes.
                CommonUtil.toastShow(S1SettingActivity.this, R.string.err_network);
            }
        });
        mFirmwareUpdateLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                Intent intent = new Intent();
                // The entity goes in under the key "INTENT_DEVICE". For putExtra to accept it, the
                // entity must be Serializable or Parcelable.
                intent.putExtra("INTENT_DEVICE", mControlDevice);
                intent.setClass(S1SettingActivity.this, FirmwareUpdateActivity.class);
                startActivity(intent);
            }
        });
        mSetOutHomeWarningLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                toActivity(S1SetOutHomeWarningActivity.class);
            }
        });
        mSetAtHomeWarningLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                toActivity(S1SetAtHomeWarningActivity.class);
            }
        });
        mSetWarningTimeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                toActivity(S1SetWarningTimeActivity.class);
            }
        });
    }

    /**
     * Starts the given screen with no extras, unlike the firmware-update path, which passes the
     * device.
     */
    private <T> void toActivity(Class<T> clazz){
        Intent intent = new Intent();
        intent.setClass(S1SettingActivity.this, clazz);
        startActivity(intent);
    }

    private void deviceLock(){
        BLNetworkDataParse blNetworkDataParse = BLNetworkDataParse.getInstance();
        final NewModuleNetUtil netUnit = new NewModuleNetUtil();
        final BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
        // Flips the stored lock value. For example, 1 becomes 0, while 0 or any other value
        // becomes 1.
        if (mControlDevice.getDeviceLock() == 1){
            blDeviceInfo.deviceLock = 0;
        }else{
            blDeviceInfo.deviceLock = 1;
        }
        try {
            // UTF-8 is always supported, so the catch is effectively unreachable. A null device
            // name would throw a NullPointerException here instead.
            blDeviceInfo.deviceName = mControlDevice.getDeviceName().getBytes("utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Only deviceLock and deviceName are set; every other field keeps the default of a freshly
        // built BLDeviceInfo.
        byte[] sendData = blNetworkDataParse.BLSetV2DeviceInfoBytes(blDeviceInfo);
        netUnit.sendData(GreeCommonApplication.mBlNetworkUnit, mControlDevice
                , sendData, new AsyncTaskCallBack() {
                    // Created in onPreExecute and dismissed in onPostExecute, so it depends on
                    // that call order.
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog.createDialog(S1SettingActivity.this);
                        myProgressDialog.setMessage(R.string.saving);
                        myProgressDialog.show();
                    }
                    /**
                     * onPostExecute:
                     * 
                     * @param resultData 数据发送结果
                     */
                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        myProgressDialog.dismiss();
                        // The entity changes only on success. On a failed send the switch stays as
                        // it was, because initView is not called.
                        if (resultData != null && resultData.resultCode == 0) {
                            mControlDevice.setDeviceLock(blDeviceInfo.deviceLock);
                            try {
                                // A SQLException is only printed. The in-memory entity already
                                // holds the new value, so the screen shows the new state even if
                                // the database write fails.
                                ManageDeviceDao dao = new ManageDeviceDao(getHelper());
                                dao.createOrUpdate(mControlDevice);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            initView();
                        } else if(resultData != null) {
                            CommonUtil.toastShow(S1SettingActivity.this
                                    , ErrCodeParseUtil.parser(S1SettingActivity.this
                                    , resultData.resultCode));
                        } else {
                            CommonUtil.toastShow(S1SettingActivity.this, R.string.err_network);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the screen each time it returns to the foreground, including the first time
        // after onCreate, since the views are filled only here and after a successful lock change.
        initView();
    }

    private void initView() {
        // A value of 1 shows the "on" switch with the label offering to turn the lock off. Any
        // other value shows "off" with the label offering to turn it on.
        if (mControlDevice.getDeviceLock() == 1){
            mDeviceLockEnable.setImageResource(R.drawable.switch_on);
            ((TextView) findViewById(R.id.device_lock_word)).setText(R.string.label_device_lock_turn_off);
        }else{
            mDeviceLockEnable.setImageResource(R.drawable.switch_off);
            ((TextView) findViewById(R.id.device_lock_word)).setText(R.string.label_device_lock_turn_on);
        }
        mDeviceNameText.setText(mControlDevice.getDeviceName());
        // The icon is loaded from DEVICE_ICON_PATH, a separator, then the MAC plus ".png". For
        // example, MAC "aa" gives DEVICE_ICON_PATH + "/aa.png" on Android.
        mBitmapUtils.display(mDeviceIconView,SettingsEntity.DEVICE_ICON_PATH + File.separator
                + mControlDevice.getMac() + ".png");
    }
}
