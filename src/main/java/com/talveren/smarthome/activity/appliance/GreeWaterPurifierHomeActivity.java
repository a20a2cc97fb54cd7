/*
 * Shows a water purifier's state and lets the user switch it on or off, toggle water making and
 * open filter reset. The device and its cached info entity come from the shared application
 * control slot. initView redraws every panel from that entity, and each control callback and each
 * poll calls it again. While the screen is resumed, a background thread polls the device every
 * five seconds, merges the answer into the same entity and hands the redraw to the UI thread. A
 * poll skips the merge while the control helper reports a command in flight, so pending changes
 * are not overwritten.
 */
package com.talveren.smarthome.activity.appliance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeDoAcInfoEntity;
import com.talveren.smarthome.entity.GreeElectricalLifeFieldInfoEntity;
import com.talveren.smarthome.manager.PowerManager;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

/**
 * 净水器主界面
 */
public class GreeWaterPurifierHomeActivity extends TitleActivity {

    /**
     * Sends power on and off commands through mGreeControlUnit.
     */
    PowerManager powerManager;

    /**
     * Cached device state, replaced by each poll and read by every redraw and tap handler; while
     * null nothing is drawn and taps are ignored.
     */
    private GreeElectricalLifeDoAcInfoEntity mGreeWaterPurifierInfo;

    private RelativeLayout mPurifier_info_layout;

    private RelativeLayout mSrst_info_layout;

    private RelativeLayout mSwat_err_layout;

    private RelativeLayout mWater_info_layout;

    private TextView mTv_reset;

    private TextView mTv_makewater;

    private TextView mErr_tv;

    private TextView mTips_tv;

    private View mView_null;

    private View err_float_view;

    private View mClose_device_view;

    private TextView mRst_pp;

    private TextView mRst_pf;

    private TextView mRst_cf;

    private TextView mRst_rf;

    private TextView mRst_af;

    private TextView mState;

    private Context mContext;

    /**
     * 当前控制的设备
     */
    private ManageDeviceEntity mSubDevice;

    private GreeNewProtocolPackControlUtil mGreeControlUnit;

    private final int TIME_OUT = 60;
    /**
     * Volatile because the UI thread writes it and the poll loop compares itself against it; null
     * means no poller is registered.
     */
    private volatile RefreshGreePurifierInfoThread mRefreshGreePurifierInfoThread;

    /**
     * Loop flag read by the poll thread; set when polling starts and cleared on pause.
     */
    private volatile boolean mShouldRefresh;
    /**
     * True means the next tap sends Swat=1, and false means it sends Swat=0. The flag and the icon
     * flip before the device answers, and fail() flips them back. Each poll sets the flag from Swat.
     */
    private boolean mIsMakewater = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_waterpurifier_home_layout);
        setTitle(R.string.water_purifier);
        setBackVisible();
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        powerManager = new PowerManager(mGreeControlUnit);
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        //清除设备锁定标识
        mSubDevice.lockInfo = false;
        mGreeWaterPurifierInfo = mSubDevice.getGreeElectricalLifeDoAcInfo();
        // With no cached info, or with Swat other than 1, the first tap starts water making; with
        // Swat 1 it stops it.
        mIsMakewater = mGreeWaterPurifierInfo == null || mGreeWaterPurifierInfo.getSwat() != 1;
        // Application context, used only for string lookups in showSrstInfo.
        mContext = getApplicationContext();
        findView();
        initView();
        setListener();
    }

    private void findView() {
        mTv_reset = (TextView) findViewById(R.id.tv_reset);
        mTv_makewater = (TextView) findViewById(R.id.tv_makewater);
        mState = (TextView) findViewById(R.id.jsj_state_hint);
        mPurifier_info_layout = (RelativeLayout) findViewById(R.id.purifier_info_layout);
        mWater_info_layout = (RelativeLayout) findViewById(R.id.water_info_layout);
        err_float_view = findViewById(R.id.err_float_view);
        mView_null = findViewById(R.id.view_null);
        err_float_view = findViewById(R.id.err_float_view_wp);
        mClose_device_view = findViewById(R.id.close_device_view);
        // The filter and fault panels are looked up inside the purifier info layout rather than in
        // the whole window.
        mSrst_info_layout = (RelativeLayout) mPurifier_info_layout.findViewById(R.id.srst_info_layout);
        mSwat_err_layout = (RelativeLayout) mPurifier_info_layout.findViewById(R.id.swat_err_layout);
        mErr_tv = (TextView) findViewById(R.id.err_tv);
        mTips_tv = (TextView) findViewById(R.id.tips_tv);
        mRst_pp = (TextView) mPurifier_info_layout.findViewById(R.id.rst_pp);

    }

    @SuppressLint("NewApi")
    private void initView() {
        // With null info the views keep their layout defaults.
        if (mGreeWaterPurifierInfo != null) {
            // Pow 1 draws the on state; any other value draws the off state.
            if (mGreeWaterPurifierInfo.getPow() == 1) {
                // a tap switches it off, in a fault too
                mImageRightWord.setText(R.string.switch_off);
                mImageRightButton.setImageResource(R.drawable.btn_open);
                mClose_device_view.setVisibility(View.GONE);
                mState.setVisibility(View.GONE);
                //pow:1，开机状态 ；estate：0无异常
                if (mGreeWaterPurifierInfo.getEstate() == 0) {
                    mImageRightButton.setImageResource(R.drawable.btn_open);
                    mClose_device_view.setVisibility(View.GONE);
                    mSwat_err_layout.setVisibility(View.GONE);
                    mState.setVisibility(View.VISIBLE);
                    // Status priority is water making, then washing, then tank full; with none of
                    // these set the text is hidden and the background is left as it was.
                    if (mGreeWaterPurifierInfo.getSwat() == 1) {//制水
                        mWater_info_layout.setBackground(getResources().getDrawable(R.drawable.jsj_makewater));
                        mState.setText(R.string.makewater);
                    } else if (mGreeWaterPurifierInfo.getSwash() == 1) {//冲洗
                        mWater_info_layout.setBackground(getResources().getDrawable(R.drawable.jsj_wash));
                        mState.setText(R.string.swash);
                    } else if (mGreeWaterPurifierInfo.getDwatFul() == 1) {//水满
                        mWater_info_layout.setBackground(getResources().getDrawable(R.drawable.jsj_waterfull));
                        mState.setText(R.string.water_full);
                    } else {
                        mState.setVisibility(View.GONE);
                    }
                    //pp,pf,rf,cf,af 任何一项为1时，需要显示滤芯信息
                    if (mGreeWaterPurifierInfo.getSrstPP() == 1 || mGreeWaterPurifierInfo.getSrstPF() == 1
                            || mGreeWaterPurifierInfo.getSrstRF() == 1 || mGreeWaterPurifierInfo.getSrstCF() == 1
                            || mGreeWaterPurifierInfo.getSrstAF() == 1) {
                        showSrstInfo();
                    } else {
                        mSrst_info_layout.setVisibility(View.GONE);
                        mTv_makewater.setVisibility(View.GONE);
                        mView_null.setVisibility(View.GONE);
                        mTv_reset.setVisibility(View.VISIBLE);
                    }
                } else if (mGreeWaterPurifierInfo.getEstate() == 1) {//网络故障
                    mSrst_info_layout.setVisibility(View.GONE);
                    mSwat_err_layout.setVisibility(View.VISIBLE);
                    mErr_tv.setText(R.string.conn_err);
                    mTips_tv.setText(R.string.conn_service);
                    mTv_makewater.setVisibility(View.GONE);
                    mView_null.setVisibility(View.GONE);
                    mTv_reset.setVisibility(View.VISIBLE);

                } else if (mGreeWaterPurifierInfo.getEstate() == 4) {//缺水故障

                    // Water shortage is the only fault branch that shows the make-water button and
                    // hides reset.
                    mSrst_info_layout.setVisibility(View.GONE);
                    mSwat_err_layout.setVisibility(View.VISIBLE);
                    mErr_tv.setText(R.string.offwater_err);
                    mTips_tv.setText(R.string.click_makewater_hint);
                    mTv_makewater.setVisibility(View.VISIBLE);
                    mView_null.setVisibility(View.GONE);
                    mTv_reset.setVisibility(View.GONE);
                } else if (mGreeWaterPurifierInfo.getEstate() == 2) { //跳机故障

                    mSrst_info_layout.setVisibility(View.GONE);
                    mSwat_err_layout.setVisibility(View.VISIBLE);
                    mErr_tv.setText(R.string.jump_err);
                    mTips_tv.setText(R.string.conn_service);
                    mTv_makewater.setVisibility(View.GONE);
                    mView_null.setVisibility(View.GONE);
                    mTv_reset.setVisibility(View.VISIBLE);
                }
            } else {//关机状态
                // Off hides the filter and fault panels and shows the closed-device cover instead.
                mImageRightButton.setImageResource(R.drawable.btn_close_white);
                mImageRightWord.setText(R.string.switch_on);
                mSrst_info_layout.setVisibility(View.GONE);
                mSwat_err_layout.setVisibility(View.GONE);
                mClose_device_view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListener() {
        setControlButtonOnClick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Taps before any state is known do nothing.
                if (mGreeWaterPurifierInfo == null) {
                    return;
                }
                // The target is the opposite of the cached Pow, so 1 sends 0 and any other value
                // sends 1.
                powerManager.controlDomesticAcPower(mSubDevice, mGreeWaterPurifierInfo.getPow() == 1 ? 0 : 1, false, new PowerManager.PowerResultListener() {
                    @Override
                    public void onSuccess() {
                        // The cached Pow flips only after the device confirms, and then the screen
                        // redraws; on failure the redraw uses the unchanged cache.
                        mGreeWaterPurifierInfo.setPow(mGreeWaterPurifierInfo.getPow() == 1 ? 0 : 1);
                        initView();
                    }

                    @Override
                    public void onFail() {
                        initView();
                    }
                });
            }
        });
        //复位
        mTv_reset.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Reset acts only while the device is on with no fault; during a wash it shows a
                // toast instead of opening filter selection.
                if (mGreeWaterPurifierInfo != null && mGreeWaterPurifierInfo.getPow() == 1 && mGreeWaterPurifierInfo.getEstate() == 0) {
                    if (mGreeWaterPurifierInfo.getSwash() == 1) {
                        CommonUtil.toastShow(GreeWaterPurifierHomeActivity.this, getApplicationContext().getString(R.string.reset_hint));
                    } else {
                        toActivity(GreeWaterPurifierSrstSelectActivity.class);
                    }
                }
            }
        });
        //制水
        mTv_makewater.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Water-making taps are ignored while the device is off or washing.
                if (mGreeWaterPurifierInfo != null && mGreeWaterPurifierInfo.getPow() == 1 && mGreeWaterPurifierInfo.getSwash() != 1) {
                    DeviceControlParamEntity<Integer> controlAcParam = new DeviceControlParamEntity<>();
                    controlAcParam.getOpt().add(GreeElectricalLifeFieldInfoEntity.Swat);
                    // The icon and flag change before the reply. For example, with mIsMakewater
                    // true the tap sends Swat 1, shows the close icon and sets the flag to false,
                    // so the next tap sends 0.
                    if (mIsMakewater) {
                        mTv_makewater.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsj_water_close, 0, 0);
                        mIsMakewater = false;
                        controlAcParam.getP().add(1);
                    } else {
                        mTv_makewater.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.jsj_water, 0, 0);
                        mIsMakewater = true;
                        controlAcParam.getP().add(0);
                    }
                    mGreeControlUnit.accesser(mSubDevice, controlAcParam, null, new GreeNewProtocolPackControlUtil.ControlLister() {

                        @Override
                        public <T> void success(T t) {
                            // The cache is not changed here; the new Swat value arrives with the
                            // next poll, which also resets mIsMakewater from it.
                            initView();
                        }

                        @Override
                        public void fail() {
                            // Undoes the early flip and restores the icon that matches the
                            // restored flag.
                            mIsMakewater = !mIsMakewater;
                            mTv_makewater.setCompoundDrawablesWithIntrinsicBounds(0, mIsMakewater ? R.drawable.jsj_water : R.drawable.jsj_water_close, 0, 0);
                        }
                    });
                }
            }
        });
    }


    /**
     * Builds one line: the "replace" text followed by every filter flagged for replacement, in the
     * order PP, PF, CF, RF, AF, joined by "、". A filter gets the separator only when the text
     * already differs from the bare prefix, meaning an earlier filter was added. For example, with
     * PF and RF flagged the line is replace + PF name + "、" + RF name. The whole list is written
     * into mRst_pp.
     */
    private void showSrstInfo() {
        mSwat_err_layout.setVisibility(View.GONE);
        mSrst_info_layout.setVisibility(View.VISIBLE);
        String rst_info = mContext.getString(R.string.replace);
        if (mGreeWaterPurifierInfo.getSrstPP() == 1) {
            // mRst_pp is made visible only here, when PP is flagged; otherwise its visibility
            // stays as before.
            mRst_pp.setVisibility(View.VISIBLE);
            rst_info += mContext.getString(R.string.pp_cotton);
        }
        if (mGreeWaterPurifierInfo.getSrstPF() == 1) {
            if (!rst_info.equals(mContext.getString(R.string.replace))) {
                rst_info += "、" + mContext.getString(R.string.pf_filter);
            } else {
                rst_info += mContext.getString(R.string.pf_filter);
            }
        }
        if (mGreeWaterPurifierInfo.getSrstCF() == 1) {
            if (!rst_info.equals(mContext.getString(R.string.replace))) {
                rst_info += "、" + mContext.getString(R.string.cf_filter);
            } else {
                rst_info += mContext.getString(R.string.cf_filter);
            }
        }
        if (mGreeWaterPurifierInfo.getSrstRF() == 1) {
            if (!rst_info.equals(mContext.getString(R.string.replace))) {
                rst_info += "、" + mContext.getString(R.string.rf_filter);
            } else {
                rst_info += mContext.getString(R.string.rf_filter);
            }
        }
        if (mGreeWaterPurifierInfo.getSrstAF() == 1) {
            if (!rst_info.equals(mContext.getString(R.string.replace))) {
                rst_info += "、" + mContext.getString(R.string.af_filter);
            } else {
                rst_info += mContext.getString(R.string.af_filter);
            }
        }
        mRst_pp.setText(rst_info);
        mTv_makewater.setVisibility(View.VISIBLE);
        mView_null.setVisibility(View.VISIBLE);
        mTv_reset.setVisibility(View.VISIBLE);
    }


    /**
     * 启动循环获取净水器状态的定时器
     */
    private void startRefreshGreePurifierInfoTimer() {
        // The null check makes start a no-op while a poller is registered.
        if (mRefreshGreePurifierInfoThread == null) {
            mShouldRefresh = true;
            mRefreshGreePurifierInfoThread = new RefreshGreePurifierInfoThread();
            mRefreshGreePurifierInfoThread.start();
        }
    }

    /**
     * 停止循环获取净水器状态的定时器
     */
    private void stopRefreshGreePurifierInfoTimer() {
        // Clearing the flag, interrupting the thread and dropping the reference together end the
        // loop: the interrupted sleep is caught, and then the loop condition fails.
        if (mRefreshGreePurifierInfoThread != null) {
            mShouldRefresh = false;
            mRefreshGreePurifierInfoThread.interrupt();
            mRefreshGreePurifierInfoThread = null;
        }
    }

    /**
     * Poll thread; it builds and encrypts the query once and resends the same packet on every
     * pass.
     */
    private class RefreshGreePurifierInfoThread extends Thread {

        @Override
        public void run() {
            super.run();
            //查询状态
            QueryDeviceStateParamEntity queryDeviceStateParamEntity = new QueryDeviceStateParamEntity();
            queryDeviceStateParamEntity.setMac(mSubDevice.getMac());
            // Requests power, the filter reset flags, tank full, wash, water making and fault
            // state, which are the fields initView reads.
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.Pow);
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.Srst);
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstPP);
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstPF);
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstCF);
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstRF);
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.SrstAF);
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.DwatFul);
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.Swash);
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.Swat);
            queryDeviceStateParamEntity.getCols().add(GreeElectricalLifeFieldInfoEntity.estate);

            // The JSON query is encrypted with the device's public key before it is wrapped in the
            // outer pack.
            String packJsonString = DecryptUtil.Encrypt(
                    JSON.toJSONString(queryDeviceStateParamEntity),
                    mSubDevice.getPublicKey());

            PackInfoParamEntity packInfoParam = new PackInfoParamEntity();
            packInfoParam.setPack(packJsonString);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

            try {
                // A 300 ms delay comes before the first poll; if it is interrupted, the loop
                // condition is checked right away.
                sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Comparing with the field makes a stopped thread exit even when onResume has already
            // registered a newer poller.
            while (mShouldRefresh && mRefreshGreePurifierInfoThread == this) {
                PackInfoResultEntity result;
                try {
                    result = GreeApplaction.mGreeNetWorkUtil.sendData(mSubDevice.getMac(), mSubDevice.getSvr(),
                            packInfoParam, PackInfoResultEntity.class);
                    if (result != null) {
                        String jsStr = null;
                        // A reply with i equal to 0 is decrypted with the device's public key; any
                        // other i uses the fixed key string.
                        if (result.getI() == 0) {
                            jsStr = DecryptUtil.Decrypt(result.getPack(), mSubDevice.getPublicKey());
                        } else {
                            jsStr = DecryptUtil.Decrypt(result.getPack(), "YOUR_GENERIC_DEVICE_KEY");
                        }
                        Log.i("INFO", "IN" + jsStr);
                        if (jsStr != null) {
                            QueryDeviceStateResultEntity<?> stateResult = JSON.parseObject(
                                    jsStr, QueryDeviceStateResultEntity.class);
                            if (stateResult != null) {
                                // Results are dropped while a control command is in flight. The
                                // second check below catches a command that started during
                                // parsing.
                                if (!mGreeControlUnit.mInControl) {
                                    // Parsing merges the returned columns into the existing
                                    // entity, which is stored back on the device so that other
                                    // screens share it.
                                    mGreeWaterPurifierInfo = GreeElectricalLifeFieldInfoEntity
                                            .parseDataToElectricalLifeInfo(stateResult.getCols(),
                                                    stateResult.getDat(), mGreeWaterPurifierInfo);
                                    mSubDevice.setGreeElectricalLifeDoAcInfo(mGreeWaterPurifierInfo);

                                    if (!mGreeControlUnit.mInControl) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Resyncs the water-making toggle with the device's
                                                // Swat before redrawing.
                                                mIsMakewater = mGreeWaterPurifierInfo.getSwat() != 1;
                                                initView();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                    // Waits five seconds between polls, also after a null result or an empty
                    // decrypt.
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling runs only while the screen is in front: pause stops it, and resume redraws from
        // the cache and then restarts it.
        stopRefreshGreePurifierInfoTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
        startRefreshGreePurifierInfoTimer();
    }

    /**
     * activity跳转
     *
     * @param cls 类
     */
    private <T> void toActivity(Class<T> cls) {
        // Starts the given activity with an explicit intent and no extras.
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }
}
