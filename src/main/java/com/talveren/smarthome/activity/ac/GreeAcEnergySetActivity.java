/*
 * Screen for the presenter's energy-saving option on the shared control device, shown inside the
 * GreeAcBottomActivity frame. mEnable lives on the presenter: the switch image flips it and
 * initView redraws from it. A tap on the base frame hands control to the presenter's setOnBase
 * instead of closing the screen. The wheel is preset from the AC info for the current mode, and
 * toActivity and backActivity both call back().
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.presenter.ac.GreeAcPresent;
import com.talveren.smarthome.view.WheelView;

/**
 * Energy-saving settings for the controlled AC: an on/off switch and a temperature wheel whose
 * position the presenter reads through getWheelValue.
 */
public class GreeAcEnergySetActivity extends GreeAcBottomActivity implements
        IDomesticAcView {
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    private GreeAcPresent mGreeAcPresent;
    private ImageView mIVEnable;
    private TextView mEnergyHintView;
    private WheelView mTempWheelView;
    private SubDeviceEntity mSubDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent's override inflates this layout into its body frame, so findView below can
        // find these views.
        setContentView(R.layout.gree_ac_energy_set_layout);
        this.mSubDevice = (SubDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = this.mSubDevice.getGreeAcInfo();
        // The presenter must exist before initView, which reads its mEnable.
        this.mGreeAcPresent = new GreeAcPresent(this, this);
        findView();
        setListener();
        initWeelView();
        initView();
    }

    private void findView() {
        mIVEnable = (ImageView) findViewById(R.id.iv_enable);
        mEnergyHintView = (TextView) findViewById(R.id.btn_energy_hint);
        mTempWheelView = (WheelView) findViewById(R.id.wheel_temp);
    }

    private void setListener() {
        mIVEnable.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Only a value of exactly 1 counts as on: 1 becomes 0, and any other value,
                // including 0, becomes 1; the image is redrawn right after.
                mGreeAcPresent.mEnable = (mGreeAcPresent.mEnable == 1) ? 0 : 1;
                initView();
            }
        });
        // Replaces the parent's default listener on the base frame, so taps there call setOnBase
        // instead of back().
        setOnBaseClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                mGreeAcPresent.setOnBase();
            }
        });
    }

    // The wheel lists temperatures 16..30, so the item index is the temperature minus 16
    private void initWeelView() {
        this.mTempWheelView.setCyclic(true);
        mTempWheelView.setAdapter(new NumericWheelAdapter(
                16,
                30, "%02d"));
        mTempWheelView.setVisibleItems(3);
        // Mode 4 presets the wheel from the heat set temperature, mode 1 from the cool one, and
        // mode 2 from the value of getArefactionSetTem; for example, a cool set point of 26
        // selects item 10. Any other mode leaves the wheel at its default item and the hint text
        // unchanged. The stored temperature must lie in 16..30 for the index to fall within the 15
        // items.
        switch (mGreeAcInfo.getMode()) {
        case 4:
            mTempWheelView.setCurrentItem(mGreeAcInfo.getHeatSetTem()
                    - 16);
            mEnergyHintView.setText(R.string.energy_upper_limit);
            break;
        case 1:
            mTempWheelView.setCurrentItem(mGreeAcInfo.getCoolSetTem()
                    - 16);
            mEnergyHintView.setText(R.string.energy_down_limit);
            break;
        case 2:
            mTempWheelView.setCurrentItem(mGreeAcInfo.getArefactionSetTem()
                    - 16);
            mEnergyHintView.setText(R.string.energy_down_limit);
            break;
        }
    }

    @Override
    public void initView() {
        if (mGreeAcPresent.mEnable == 1) {
            mIVEnable.setImageResource(R.drawable.switch_on);
        } else {
            mIVEnable.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public void toActivity() {
        back();
    }

    @Override
    public void startAnimation(Animation animation, int anim_tag) {

    }

    @Override
    public void backActivity() {
        back();
    }

    @Override
    public void setViewVisibility(int id, int Visible) {

    }

    @Override
    public void setViewText(int id, int strId) {

    }

    @Override
    public void setCompoundDrawablesWith(int left, int top, int right, int bottom) {

    }

    @Override
    public Boolean setViewCheck() {
        return null;
    }

    @Override
    public void upateCheck(String result) {

    }

    @Override
    public void initTempUnitView() {

    }

    @Override
    public int getWheelValue(int id) {
        // Starts from the id so an unknown id comes back unchanged; for the temperature wheel it
        // returns the item index rather than degrees, so index 10 stands for 26.
        int result = id;
        switch (id) {
        case R.id.wheel_temp:
            result = mTempWheelView.getCurrentItem();
            break;
        }
        return result;
    }

    @Override
    public void setAddView(View view) {
    }
}
