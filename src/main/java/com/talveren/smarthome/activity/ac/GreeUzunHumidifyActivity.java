/*
 * Lets the user choose a humidification setting for the device held in
 * GreeApplaction.mControlDevice and sends it when the screen is dismissed. One integer, mHumidify,
 * holds the whole choice: 0 is off, 1 is continuous, 2 is intelligent, and 3 to 6 are the fixed
 * values 40, 50, 60 and 70 on the humidity wheel. Each click listener changes that code and then
 * redraws through initView, while the wheel listener sets the code and the labels directly. commit
 * sends the code as the Wet field, and only after the device accepts it does it copy the code into
 * the cached AC info and go back.
 */
package com.talveren.smarthome.activity.ac;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.GreeHumidityView;

/**
 * 功能说明：UZUN的加湿设置
 */
public class GreeUzunHumidifyActivity extends GreeAcBottomActivity {

    private LinearLayout mLayoutHumidify;
    private TextView mTvHumidify;
    private TextView mTvHumidifyUnit;
    private TextView mTvHumidifyTag;
    private ImageView mIvSwitch;
    private View mVClose;
    private TextView mTvIntelligent;
    private TextView mTvContinuous;
    private GreeHumidityView mHumidifyView;

    /**
     * Humidify code, both shown on screen and sent to the device. A wheel position p in 0–3 maps
     * to code p + 3, so initView sets the wheel to code − 3.
     */
    private int mHumidify;

    private ManageDeviceEntity mSubDevice;
    private GreeNewProtocolPackControlUtil mControlUnit;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_uzun_humidify_layout);
        // findView must run before init, which sets typefaces on the found views, and init must
        // run before initView, which draws from the mHumidify value that init loads.
        findView();
        init();
        setListener();
        initView();
    }

    private void findView() {
        mLayoutHumidify = (LinearLayout) findViewById(R.id.layout_humidify);
        mTvHumidify = (TextView) findViewById(R.id.tv_humidify);
        mTvHumidifyUnit = (TextView) findViewById(R.id.tv_humidify_unit);
        mTvHumidifyTag = (TextView) findViewById(R.id.tv_humidify_tag);
        mIvSwitch = (ImageView) findViewById(R.id.iv_switch);
        mVClose = findViewById(R.id.v_close);
        mTvIntelligent = (TextView) findViewById(R.id.tv_intelligent_humidification);
        mTvContinuous = (TextView) findViewById(R.id.tv_continuous_humidification);
        mHumidifyView = (GreeHumidityView) findViewById(R.id.humidify_view);
    }

    private void init() {
        // The cast requires the global control device to be a ManageDeviceEntity; any other type
        // throws ClassCastException here.
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        // Starts from the device's cached Wet value, so the screen opens showing the current
        // setting.
        mHumidify = mGreeAcInfo.getWet();
        mControlUnit = new GreeNewProtocolPackControlUtil(this);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Thin.ttf");
        mTvHumidify.setTypeface(tf);
        mTvHumidifyUnit.setTypeface(tf);

    }

    private void setListener() {
        // Both this handler and the close overlay call commit, so dismissing either way submits
        // whatever mHumidify holds at that moment.
        setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                commit();
            }
        });
        mVClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        // 开关控制
        mIvSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning the switch on always selects intelligent mode (2) rather than restoring
                // an earlier choice, and any code from 1 to 6 turns it off to 0.
                mHumidify = mHumidify == 0 ? 2 : 0;
                initView();
            }
        });
        // 持续加湿
        mTvContinuous.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHumidify = 1;
                initView();
            }
        });
        // 智能加湿
        mTvIntelligent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHumidify = 2;
                initView();
            }
        });
        // 百分比变化
        mHumidifyView.setOnPositionChangeListener(new GreeHumidityView.OnPositionChangeListener() {

            @Override
            public void onChange(int position) {

                // A position outside 0–3 only hides the value layout and leaves mHumidify
                // unchanged.
                if (position >= 0 && position <= 3) {
                    mLayoutHumidify.setVisibility(View.VISIBLE);
                    // 智能加湿，持续加湿，不显示
                    mTvHumidifyTag.setVisibility(View.GONE);
                    // 持续加湿 智能加湿取消
                    mTvContinuous.setSelected(false);
                    mTvIntelligent.setSelected(false);
                    // 特定湿度
                    if (position == 0) {
                        // The views are updated here without calling initView. For example,
                        // position 2 sets code 5 and shows "60".
                        mHumidify = 3;
                        mTvHumidify.setText("40");
                    }
                    else if (position == 1) {
                        mHumidify = 4;
                        mTvHumidify.setText("50");
                    }
                    else if (position == 2) {
                        mHumidify = 5;
                        mTvHumidify.setText("60");
                    }
                    else if (position == 3) {
                        mHumidify = 6;
                        mTvHumidify.setText("70");
                    }
                }
                else {
                    mLayoutHumidify.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Redraws the switch, the overlay, the mode tag, the selection state of the two mode texts and
     * the wheel from mHumidify. It does not set mTvHumidify or mLayoutHumidify itself. A code
     * above 6 only sets the switch image and hides the overlay.
     */
    private void initView() {

        if (mHumidify == 0) {
            // 关闭状态
            mIvSwitch.setImageResource(R.drawable.switch_off);
            mVClose.setVisibility(View.VISIBLE);
            // 关闭完后，智能加湿，持续加湿，不显示
            mTvHumidifyTag.setVisibility(View.GONE);
            // Position −1 leaves no wheel step selected while humidification is off.
            mHumidifyView.setPosition(-1);
        }
        else {
            mIvSwitch.setImageResource(R.drawable.switch_on);
            mVClose.setVisibility(View.GONE);
            // 选中持续加湿
            if (mHumidify == 1) {
                mTvHumidifyTag.setVisibility(View.VISIBLE);
                // The tag joins the "open" string and the mode name with one space.
                mTvHumidifyTag.setText(getString(R.string.uzun_open) + " " + getString(R.string.uzun_humidify_continuous));
                // 文本显示选中
                mTvContinuous.setSelected(true);
                mTvIntelligent.setSelected(false);
                mHumidifyView.setPosition(-1);

            }
            else if (mHumidify == 2) {
                // 选中智能加湿
                mTvHumidifyTag.setVisibility(View.VISIBLE);
                mTvHumidifyTag.setText(getString(R.string.uzun_open) + " " + getString(R.string.uzun_humidify_intelligent));
                // 文本显示选中
                mTvContinuous.setSelected(false);
                mTvIntelligent.setSelected(true);
                mHumidifyView.setPosition(-1);
            }
            else if (mHumidify == 3) {
                mTvHumidifyTag.setVisibility(View.GONE);
                // 去掉持续加湿 智能加湿选中效果
                mTvContinuous.setSelected(false);
                mTvIntelligent.setSelected(false);
                // Code 3 maps to wheel position 0. Codes 4, 5 and 6 follow the same code − 3 rule
                // below.
                mHumidifyView.setPosition(0);

            }
            else if (mHumidify == 4) {
                mTvHumidifyTag.setVisibility(View.GONE);
                // 去掉持续加湿 智能加湿选中效果
                mTvContinuous.setSelected(false);
                mTvIntelligent.setSelected(false);
                mHumidifyView.setPosition(1);

            }
            else if (mHumidify == 5) {
                mTvHumidifyTag.setVisibility(View.GONE);
                // 去掉持续加湿 智能加湿选中效果
                mTvContinuous.setSelected(false);
                mTvIntelligent.setSelected(false);
                mHumidifyView.setPosition(2);

            }
            else if (mHumidify == 6) {
                mTvHumidifyTag.setVisibility(View.GONE);
                // 去掉持续加湿 智能加湿选中效果
                mTvContinuous.setSelected(false);
                mTvIntelligent.setSelected(false);
                mHumidifyView.setPosition(3);

            }
        }

    }

    /**
     * opt and p are parallel lists: the field at index 0 of opt takes the value at index 0 of p,
     * so here Wet gets mHumidify. The fail callback is empty, so after a failure the screen stays
     * open and keeps the unsent choice.
     */
    private void commit() {
        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
        param.getOpt().add(GreeAcFieldInfoEntity.Wet);
        param.getP().add(mHumidify);

        mControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {

            @Override
            public <T> void success(T t) {
                // The cached info changes only after the device accepts the value, so it never
                // holds a code that was not acknowledged.
                mGreeAcInfo.setWet(mHumidify);
                back();
            }

            @Override
            public void fail() {

            }

        });
    }

}
