/*
 * Switches either the LED and mode pair or the PM2.5 state of one air box entry of the controlled
 * sub-device to always open or always closed. The constructor takes the sub-device from the
 * application's current control device and picks out one entry of its air box list. Callers must
 * set whichUI, GasN and the base values GasMod, GasLED and PM2P5Sta before calling setOpenLayout
 * or setCloseLayout. The base value sent for an entry gets 2^GasN added. Each method switches the
 * three buttons' visibility first, then sends the command. On success it clears the
 * APPOINTMENT_SUCCESS preference and updates the local air box entry; on failure it asks the view
 * to reload.
 */
package com.talveren.smarthome.presenter.ac;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.DeviceControlXFJParamEntity;
import com.talveren.smarthome.entity.GreeAirBoxFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDoAirBoxInfoEntity;
import com.talveren.smarthome.entity.GreeDomestiTimerInfoEntity;
import com.talveren.smarthome.entity.GreeXFJDoAcInfoEntity;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

import java.util.ArrayList;

/**
 * 组合设置灯光和PM2.5，Presenter
 */

public class GreeXFJLEDAndPM2P5SetPresenter {

    /**
     * Name of the private preferences file that holds the APPOINTMENT_SUCCESS flag.
     */
    public static final String PREFS_SETTINGS = "SettingsInfo";

    /**
     * Value 1 selects the gasMod and gasLED fields; any other value selects the pm2P5Sta field.
     */
    public int whichUI;
    /**
     * Bit position of the entry being changed; both methods use 2^GasN as its weight.
     */
    public int GasN;

    /**
     * Values supplied by the caller that the new field values are built from; they are not read
     * from the device here.
     */
    public int GasMod = 0;
    public int GasLED = 0;
    public int PM2P5Sta = 0;
    public boolean mFinished = false;
    private volatile ArrayList<GreeDomestiTimerInfoEntity> mAllTimerList = new ArrayList<>();
    private volatile ArrayList<GreeDomestiTimerInfoEntity> mTimerList = new ArrayList<>();

    Context mContext;
    IGreeCommonView mGreeXFJCommonView;

    private SubDeviceEntity mSubDeviceEntity;
    private GreeXFJDoAcInfoEntity mGreeDoXFJInfoEntity;
    public GreeDoAirBoxInfoEntity mAirBoxInfo;
    private GreeNewProtocolPackControlUtil mControlUnit;
    private SharedPreferences setingsPreferences;

    public GreeXFJLEDAndPM2P5SetPresenter(Context context, IGreeCommonView greeXFJCommonView) {

        mContext = context;
        mGreeXFJCommonView = greeXFJCommonView;
        // Throws ClassCastException unless the application's current control device is a
        // SubDeviceEntity.
        mSubDeviceEntity = (SubDeviceEntity)GreeApplaction.mControlDevice;
        mGreeDoXFJInfoEntity = mSubDeviceEntity.getGreeXfjInfo();
        // GasN has not been assigned at this point and is still 0, so the entry at index 0 is
        // taken, and setting GasN later does not change mAirBoxInfo.
        mAirBoxInfo = mGreeDoXFJInfoEntity.getmAirInfoList().get(GasN);

        mControlUnit = new GreeNewProtocolPackControlUtil(mContext);
        setingsPreferences = context.getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE);

    }


    /**
     * 设置灯光和pm2.5常开状态
     */
    public void setOpenLayout(){

        int newGasMod ;
        int newGasLed;

        if(whichUI ==1) {

            // The buttons change before the command is sent; fail() calls initView so the view can
            // restore them if the device rejects it.
            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_always_open_btn, View.VISIBLE);
            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_always_close_btn, View.GONE);
            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_appointment_open_btn, View.GONE);

            DeviceControlXFJParamEntity<Integer> param = new DeviceControlXFJParamEntity<Integer>();
            param.setSub(mSubDeviceEntity.getSubMac());

            // The mode value is sent unchanged, and the LED value gains 2^GasN. For example, with
            // GasN = 2 and GasLED = 1 the LED value sent is 1 + 4 = 5. That sets bit 2 only when
            // it was clear in GasLED.
            newGasMod = (int)(GasMod + 0 * Math.pow(2, GasN));
            newGasLed = (int)(GasLED + Math.pow(2, GasN) * 1);
            param.getOpt().add(GreeAirBoxFieldInfoEntity.gasMod);
            param.getP().add(newGasMod);
            param.getOpt().add(GreeAirBoxFieldInfoEntity.gasLED);
            param.getP().add(newGasLed);
            // The command goes to the main device, with the sub-device's MAC set as the sub
            // target.
            mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null,
                    new GreeNewProtocolPackControlUtil.ControlLister() {
                @Override
                public <T> void success(T t) {

                    // commit writes synchronously, so the flag is stored before the local entry
                    // changes.
                    SharedPreferences.Editor editor = setingsPreferences.edit();
                    editor.putBoolean("APPOINTMENT_SUCCESS", false);
                    editor.commit();

                    // Locally the entry keeps plain 0 or 1 flags, not the combined values sent to
                    // the device.
                    mAirBoxInfo.setGasMod(0);
                    mAirBoxInfo.setGasLED(1);

                }

                @Override
                public void fail() {

                    mGreeXFJCommonView.initView();
                }
            });
        }else {

            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_always_open_btn, View.VISIBLE);
            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_always_close_btn, View.GONE);
            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_appointment_open_btn, View.GONE);

            DeviceControlXFJParamEntity<Integer> param = new DeviceControlXFJParamEntity<Integer>();
            param.setSub(mSubDeviceEntity.getSubMac());
            param.getOpt().add(GreeAirBoxFieldInfoEntity.pm2P5Sta);
            // PM2P5Sta gains 2^GasN, so with GasN = 1 and PM2P5Sta = 0 the value sent is 2.
            newGasLed = (int)(PM2P5Sta + Math.pow(2, GasN) * 1);
            param.getP().add(newGasLed);
            mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null,
                    new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {

                            SharedPreferences.Editor editor = setingsPreferences.edit();
                            editor.putBoolean("APPOINTMENT_SUCCESS", false);
                            editor.commit();

                            // As with the LED branch, the entry stores a 1 flag rather than the
                            // combined value sent.
                            mAirBoxInfo.setPm2P5Sta(1);

                        }

                        @Override
                        public void fail() {

                            mGreeXFJCommonView.initView();
                        }
                    });

        }

    }


    /**
     * 设置灯光和pm2.5关闭状态
     */
    public void setCloseLayout(){

        int newGasMod ;
        int newGasLed;

        if(whichUI ==1) {

            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_always_open_btn, View.GONE);
            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_always_close_btn, View.VISIBLE);
            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_appointment_open_btn, View.GONE);

            DeviceControlXFJParamEntity<Integer> param = new DeviceControlXFJParamEntity<Integer>();
            param.setSub(mSubDeviceEntity.getSubMac());

            // Mirror of setOpenLayout: now the mode value gains 2^GasN. For example, GasN = 3 and
            // GasMod = 0 gives 8, and the LED value is sent unchanged.
            newGasMod = (int)(GasMod + 1 * Math.pow(2, GasN));
            newGasLed = (int)(GasLED + Math.pow(2, GasN) * 0);
            param.getOpt().add(GreeAirBoxFieldInfoEntity.gasMod);
            param.getP().add(newGasMod);
            param.getOpt().add(GreeAirBoxFieldInfoEntity.gasLED);
            param.getP().add(newGasLed);
            mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null,
                    new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {

                            SharedPreferences.Editor editor = setingsPreferences.edit();
                            editor.putBoolean("APPOINTMENT_SUCCESS", false);
                            editor.commit();

                            mAirBoxInfo.setGasMod(1);
                            mAirBoxInfo.setGasLED(0);

                        }

                        @Override
                        public void fail() {

                            mGreeXFJCommonView.initView();
                        }
                    });
        }else {

            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_always_open_btn, View.GONE);
            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_always_close_btn, View.VISIBLE);
            mGreeXFJCommonView.setViewVisible(R.id.gree_xfj_appointment_open_btn, View.GONE);

            DeviceControlXFJParamEntity<Integer> param = new DeviceControlXFJParamEntity<Integer>();
            param.setSub(mSubDeviceEntity.getSubMac());
            param.getOpt().add(GreeAirBoxFieldInfoEntity.pm2P5Sta);
            // Adding 0 sends PM2P5Sta exactly as the caller set it, so the caller's value must
            // already have this entry's bit clear.
            newGasLed = (int)(PM2P5Sta + Math.pow(2, GasN) * 0);
            param.getP().add(newGasLed);
            mControlUnit.accesserDialog(mSubDeviceEntity.getMainDevice(), param, null,
                    new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {

                            SharedPreferences.Editor editor = setingsPreferences.edit();
                            editor.putBoolean("APPOINTMENT_SUCCESS", false);
                            editor.commit();

                            // The local entry is set to 0 whatever value the device received.
                            mAirBoxInfo.setPm2P5Sta(0);

                        }

                        @Override
                        public void fail() {

                            mGreeXFJCommonView.initView();
                        }
                    });

        }

    }

}
