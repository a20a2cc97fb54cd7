/*
 * Lets the user pick a target air-conditioner temperature on a wheel and sends the choice through
 * GreeAcOtherPresenter. The device comes from the app-wide GreeApplaction.mControlDevice, and its
 * stored AC state sets the starting wheel position. A wheel index and its temperature differ by
 * MIN_TEM, so a stored 24 selects item 8, and confirming item 8 sends 24.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.adapter.NumericWheelAdapter;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.presenter.ac.GreeAcOtherPresenter;
import com.talveren.smarthome.view.WheelView;

public class GreeAcTempSetActivity extends GreeAcBottomActivity implements ICommonView {

    private GreeAcOtherPresenter acPresenter;
    private SubDeviceEntity mSubDevice;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    private WheelView mTempWheelView;
    /**
     * MIN_TEM and MAX_TEM bound the wheel to 15 values, 16 through 30 inclusive; MIN_TEM is also
     * the offset between a wheel index and degrees.
     */
    private final int MIN_TEM = 16; // 最低温度
    private final int MAX_TEM = 30; // 最高温度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_select_temp_layout);
        mSubDevice = (SubDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice
                .getGreeAcInfo();
        acPresenter = new GreeAcOtherPresenter(this, this, mSubDevice);
        findView();
        setListener();
        initView();
        // Runs after initView so the adapter is in place before the position is set; a stored
        // temperature outside 16 to 30 gives an index outside 0 to 14.
        mTempWheelView.setCurrentItem(mGreeAcInfo.getTem() - MIN_TEM);
    }

    private void findView() {
        mTempWheelView = (WheelView) this.findViewById(R.id.wheel_temp);
    }

    private void setListener() {
        this.setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // The wheel is read when the click happens, so the position showing at
                // confirmation is the one that gets sent.
                int tem = mTempWheelView.getCurrentItem() + MIN_TEM;
                acPresenter.setTem(tem);
            }
        });
    }

    @Override
    public void initView() {
        mTempWheelView.setCyclic(true);
        mTempWheelView.setAdapter(new NumericWheelAdapter(MIN_TEM, MAX_TEM, "%02d"));
        mTempWheelView.setVisibleItems(5);
    }

    @Override
    public void toActivity() {
    }

    @Override
    public void backActivity() {
        back();
    }

}
