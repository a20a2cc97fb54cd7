/*
 * Lets the user switch the quiet setting on or off and pick its value on a cyclic number wheel.
 * The wheel's range depends on the cached mode: mode 1 (cool) uses 22 to 38, and every other mode
 * uses 29 to 39. A wheel index maps to the value index + mMinValue. saveNoise always sends
 * NoiseSet, and when the setting is on it also sends CoolNoise or HeatNoise with the wheel value.
 * On success it updates the cached info and goes back.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.WheelView;

/**
 * 功能说明：uzun静音
 */
public class GreeUzunNoiseSetActivity extends GreeAcBottomActivity {

    private WheelView mTempWheelView;
    private ImageView mIvSwitch;
    private View mVClose;

    // 是否是制冷模式
    private boolean mIsModeCool;

    // 滚轮显示的最大最小值
    private int mMinValue;
    private int mMaxValue;
    // 是否设置静音（0为关闭，1为开启）
    private int mSwitch;

    private ManageDeviceEntity mSubDevice;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    private GreeNewProtocolPackControlUtil mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_uzun_noise_set_layout);
        findView();
        init();
        setListener();
        initView();
    }

    private void findView() {
        mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);

        mVClose = findViewById(R.id.v_close);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
    }

    private void init() {
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        // 模式1为制冷
        mIsModeCool = mGreeAcInfo.getMode() == 1;
        mSwitch = mGreeAcInfo.getNoiseSet();

        mGreeControlUnit = new GreeNewProtocolPackControlUtil(GreeUzunNoiseSetActivity.this);

        mTempWheelView.setCyclic(true);
        mTempWheelView.setVisibleItems(5);

        // The cool range 22–38 gives 17 wheel items, and the other range 29–39 gives 11.
        if (mIsModeCool) {
            mMinValue = 22;
            mMaxValue = 38;
        }
        else {
            mMinValue = 29;
            mMaxValue = 39;
        }
        // "%02d" shows each value with at least two digits.
        NumericWheelAdapter adapter = new NumericWheelAdapter(mMinValue, mMaxValue, "%02d");
        mTempWheelView.setAdapter(adapter);
    }

    private void setListener() {

        setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                saveNoise();
            }
        });
        // The close overlay is shown while the setting is off, and tapping it saves just as the
        // base click does.
        mVClose.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                saveNoise();

            }
        });
        mIvSwitch.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                // Flips the switch and updates only the switch image and the overlay. The wheel
                // keeps its position for when the setting is turned back on.
                mSwitch = 1 - mSwitch;

                if (mSwitch == 1) {
                    mIvSwitch.setImageResource(R.drawable.switch_on);
                    mVClose.setVisibility(View.GONE);
                }
                else {
                    mIvSwitch.setImageResource(R.drawable.switch_off);
                    mVClose.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void initView() {

        if (mIsModeCool) {
            // Converts the stored value to a wheel index. For example, a cool value of 25 becomes
            // item 25 − 22 = 3.
            mTempWheelView.setCurrentItem(mGreeAcInfo.getCoolNoise() - mMinValue);
        }
        else {
            mTempWheelView.setCurrentItem(mGreeAcInfo.getHeatNoise() - mMinValue);
        }

        if (mSwitch == 1) {
            mVClose.setVisibility(View.GONE);
            mIvSwitch.setImageResource(R.drawable.switch_on);
        }
        else {
            mVClose.setVisibility(View.VISIBLE);
            mIvSwitch.setImageResource(R.drawable.switch_off);
        }
    }

    /**
     * When the setting is off, only NoiseSet = 0 is sent. When it is on, a second entry pairs
     * CoolNoise or HeatNoise with index + mMinValue; for example, item 3 in heat mode sends 29 + 3
     * = 32.
     */
    private void saveNoise() {
        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        param.getOpt().add(GreeAcFieldInfoEntity.NoiseSet);
        param.getP().add(mSwitch);
        if (mSwitch == 1) {
            if (mIsModeCool) {
                param.getOpt().add(GreeAcFieldInfoEntity.CoolNoise);
            }
            else {
                param.getOpt().add(GreeAcFieldInfoEntity.HeatNoise);
            }
            param.getP().add(mTempWheelView.getCurrentItem() + mMinValue);
        }
        mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
            @Override
            public <T> void success(T t) {
                // The noise value is read from the wheel again here and written to the cache only
                // when the setting is on, so an off save keeps the old cached value.
                mGreeAcInfo.setNoiseSet(mSwitch);
                if (mSwitch == 1 && mIsModeCool) {
                    mGreeAcInfo.setCoolNoise(mTempWheelView.getCurrentItem() + mMinValue);
                }
                else if (mSwitch == 1) {
                    mGreeAcInfo.setHeatNoise(mTempWheelView.getCurrentItem() + mMinValue);
                }
                back();
            }

            @Override
            public void fail() {

            }
        });

    }
}
