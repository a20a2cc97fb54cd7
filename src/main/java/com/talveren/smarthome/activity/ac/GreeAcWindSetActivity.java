/*
 * Lets the user pick the fan speed of the controlled air conditioner as a level from 0 to 6. The
 * level is set by dragging a circular picker or with the auto, best and mute buttons, and is sent
 * with GreeAcOtherPresenter.setWind when the shared bottom button is clicked. The choice lives in
 * mWind and mMute, seeded from the device's stored AC info. Each button and the end of a drag
 * rewrite those fields and call initView, which moves the picker to mWind × 60 degrees and
 * repaints the buttons and the centre label. While a drag is in progress, only the label follows
 * the finger.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.presenter.ac.GreeAcOtherPresenter;
import com.talveren.smarthome.view.CirclePickerView;

/**
 * 风 不使用标题栏
 */
public class GreeAcWindSetActivity extends GreeAcBottomActivity implements ICommonView {
    /**
     * 须要进行更改的内容
     */
    private int mWind;
    /**
     * 1 while mute is selected. The mute button pairs it with level 1, and every other button or
     * drag clears it.
     */
    private int mMute;
    /**
     * 控件
     */
    private CirclePickerView mWindTouchView;
    private Button mWindBestButton;
    private Button mWindAutoButton;
    private Button mWindMuteButton;
    private TextView mCurrentStateView;
    /**
     * presenter对象
     */
    private GreeAcOtherPresenter acPresenter;
    /**
     * 设备对象
     */
    private SubDeviceEntity mSubDeviceEntity;
    /**
     * 单位angle;
     */
    private final float UNIT = 60f;
    /**
     * 初始对象
     */
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_wind_set_layout);
        mSubDeviceEntity = (SubDeviceEntity) GreeApplaction.mControlDevice;
        // The device's stored AC state seeds both fields, so it must be present when the screen
        // opens.
        mGreeAcInfo = mSubDeviceEntity.getGreeAcInfo();
        // 风速取值 0---6
        this.mWind = (mGreeAcInfo.getWind() <= 0 ? 0 :mGreeAcInfo.getWind());
        this.mMute = mGreeAcInfo.getMute();
        acPresenter = new GreeAcOtherPresenter(this, this, mSubDeviceEntity);
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mWindTouchView = (CirclePickerView) findViewById(R.id.wind_touch_view);
        mWindBestButton = (Button) findViewById(R.id.btn_wind_best);
        mWindAutoButton = (Button) findViewById(R.id.btn_wind_auto);
        mWindMuteButton = (Button) findViewById(R.id.btn_wind_mute);
        mCurrentStateView = (TextView) findViewById(R.id.current_wind_state);
    }

    private void setListener() {
        // best
        mWindBestButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Best is level 6, the top of the scale, drawn at 360 degrees.
                mWind = 6;
                mMute = 0;
                initView();
            }
        });
        // auto
        mWindAutoButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mWind = 0;
                mMute = 0;
                initView();
            }
        });
        mWindMuteButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Mute also sets level 1, so the picker sits at 60 degrees.
                mWind = 1;
                mMute = 1;
                initView();
            }
        });
        this.mWindTouchView.setOnTouchCicleListener(new CirclePickerView.OnTouchCicleListener() {
            @Override
            public void onTouch(int lastAngle) {
                LogUtil.i("mLastAngle", lastAngle + "");
                // Rounds the angle to the nearest 60-degree step, with ties going down. For 95,
                // the quotient is 1 and the remainder 35 is above 30, giving level 2. For 90, the
                // remainder is 30, not above 30, giving level 1.
                int wind = (int) (lastAngle / UNIT);
                if (lastAngle % UNIT > UNIT / 2) {
                    wind++;
                }
                // 当wind和mWind不一样的时候设置风速
                if (wind != mWind) {
                    // Only the label changes during the drag; mMute and the buttons wait for
                    // onTouchUp.
                    mWind = wind;
                    initMidView(mWind, mCurrentStateView);
                }
            }

            @Override
            public void onTouchUp(int lastAngle) {
                int wind = (int) (lastAngle / UNIT);
                if (lastAngle % UNIT > UNIT / 2) {
                    wind++;
                }
                // Releasing commits the level and clears mute, and initView snaps the picker to
                // level × 60, so 95 degrees becomes 120.
                mWind = wind;
                mMute = 0;
                initView();
            }
        });
        // 公共保存事件
        setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Nothing reaches the device until this shared save click; the drag and the
                // buttons only change local fields.
                acPresenter.setWind(mWind, mMute);
            }
        });
    }

    /**
     * 初始化视图
     */
    @Override
    public void initView() {
        LogUtil.d("GreeAcWindSetActivity", "Angle:" + (int) (mWind * UNIT));
        // The picker angle is derived from the level, so level 3 is drawn at 180 degrees.
        this.mWindTouchView.setAngle((int) (mWind * UNIT));
        // Mute takes precedence: while it is on, best and auto stay unpressed whatever the level.
        if (mMute == 1) {
            mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_press);
            mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
            mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
        } else {
            mWindMuteButton.setBackgroundResource(R.drawable.wind_mute_normal);
            // 按钮显示
            if (mWind == 6) {
                mWindBestButton.setBackgroundResource(R.drawable.wind_best_press);
            } else {
                mWindBestButton.setBackgroundResource(R.drawable.wind_best_normal);
            }
            if (mWind == 0) {
                mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_press);
            } else {
                mWindAutoButton.setBackgroundResource(R.drawable.wind_auto_normal);
            }
        }
        initMidView(mWind, mCurrentStateView);
    }

    
    @Override
    public void toActivity() {

    }

    @Override
    public void backActivity() {
        back();
    }

    /**
     * The parameters shadow the fields, so the label shows whatever the caller passes; onTouch
     * passes the new level before any initView runs.
     */
    private void initMidView(int mWind, TextView mCurrentStateView) {
        switch (mWind) {
            case 0:
                mCurrentStateView.setText(R.string.auto);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_auto, 0, 0);
                break;
            // Levels 1 to 5 share one icon and differ only in text.
            case 1:
                mCurrentStateView.setText(R.string.low_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            case 2:
                mCurrentStateView.setText(R.string.mid_low_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            case 3:
                mCurrentStateView.setText(R.string.mid_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            case 4:
                mCurrentStateView.setText(R.string.mid_high_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            case 5:
                mCurrentStateView.setText(R.string.high_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_mid_low, 0, 0);
                break;
            case 6:
                mCurrentStateView.setText(R.string.super_wind);
                mCurrentStateView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.wind_super_best, 0, 0);
                break;
            // A level outside 0 to 6 leaves the label and icon as they were.
            default:
                break;
        }
    }
}
