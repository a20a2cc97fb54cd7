/*
 * Shows a cyclic wheel of set temperatures in the unit given by the cached TemUn and, on confirm,
 * sends the chosen value to the device held in GreeApplaction.mControlDevice. initView builds the
 * wheel over 16 to 30 when TemUn is 0, or 61 to 86 otherwise, and selects the item matching the
 * cached temperature. The confirm handler in setListener turns the wheel index back into protocol
 * fields. On success it copies them into the cached info before leaving. The wheel index is the
 * state both parts share: value equals index plus the active unit's minimum.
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
import com.talveren.smarthome.util.device.GreeAcUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.WheelView;

/**
 * 空调-温度设置
 */
public class GreeUzunAcTempSetActivity extends GreeAcBottomActivity{

    private final int C_MIN_TEM = 16;                       /** CELS最小温度 */
    private final int C_MAX_TEM = 30;                       /** CELS最大温度 */
    private final int F_MIN_TEM = 61;                       /** FAH最小温度 */
    private final int F_MAX_TEM = 86;                       /** FAH最大温度 */
    /**
     * The item index is the temperature minus the active unit's minimum, so the Celsius wheel has
     * 15 items and the Fahrenheit wheel 26.
     */
    private WheelView mTempWheelView;
    private ImageView mIvTemUn;

    private ManageDeviceEntity mSubDevice;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    private GreeNewProtocolPackControlUtil mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_select_temp_layout);
        
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        findView();
        this.setListener();
        this.initView();
    }
    
    private void findView(){
        mTempWheelView = findViewById(R.id.wheel_temp);
        mIvTemUn = findViewById(R.id.iv_temun);
    }

    /** 初始化界面 */
    private void initView() {

        mTempWheelView.setCyclic(true);
        mTempWheelView.setVisibleItems(5);
        
        // TemUn 0 selects Celsius and any other value takes the Fahrenheit branch. A cached tem of
        // 24 selects index 24 − 16 = 8.
        if (mGreeAcInfo.getTemUn() == 0) {
            mIvTemUn.setImageResource(R.drawable.icon_celsius);
            mTempWheelView.setLabel(getString(R.string.label_celsius));
            mTempWheelView.setAdapter(new NumericWheelAdapter(C_MIN_TEM, C_MAX_TEM, "%02d"));
            mTempWheelView.setCurrentItem(mGreeAcInfo.getTem() - C_MIN_TEM);
        }else {
            mIvTemUn.setImageResource(R.drawable.icon_fahrenheit);
            mTempWheelView.setLabel(getString(R.string.label_fahrenheit));
            mTempWheelView.setAdapter(new NumericWheelAdapter(F_MIN_TEM, F_MAX_TEM, "%02d"));
            // The Fahrenheit item is the value tempC2F returns for tem and temRec, minus 61; a
            // result of 75 selects index 14.
            mTempWheelView.setCurrentItem(GreeAcUtil.tempC2F(mGreeAcInfo.getTem(),mGreeAcInfo.getTemRec()) - F_MIN_TEM);
        }
    }
    
    private void setListener() {
        this.setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                param.getOpt().add(GreeAcFieldInfoEntity.TemUn);
                // TemUn is sent unchanged, because this screen never switches units.
                param.getP().add(mGreeAcInfo.getTemUn());
                if (mGreeAcInfo.getTemUn() == 0) {
                    param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
                    // Celsius sends whole degrees: index 8 sends 24, with Add0_5 set to 0 in the
                    // same request.
                    param.getP().add(mTempWheelView.getCurrentItem() + C_MIN_TEM);
                    param.getOpt().add(GreeAcFieldInfoEntity.Add0_5);
                    param.getP().add(0);
                }else {
                    // In Fahrenheit the wheel value, index plus 61, is passed to tempF2C. Element
                    // 0 of the result goes out as SetTem and element 1 as TemRec.
                    final int[] fTemp = GreeAcUtil.tempF2C(mTempWheelView.getCurrentItem() + F_MIN_TEM);
                    param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
                    param.getP().add(fTemp[0]);
                    param.getOpt().add(GreeAcFieldInfoEntity.TemRec);
                    param.getP().add(fTemp[1]);
                }
                // On fail nothing is cached and the screen stays open.
                mGreeControlUnit.accesser(mSubDevice,param, null,new GreeNewProtocolPackControlUtil.ControlLister() {
                    
                    @Override
                    public void fail() {
                    }
                    
                    @Override
                    public <T extends Object> void success(T t) {
                        // The sent values are recomputed from the wheel's current item and
                        // mirrored into the cached info, so the next initView starts from them.
                        if (mGreeAcInfo.getTemUn() == 0) {
                            mGreeAcInfo.setTem(mTempWheelView.getCurrentItem() + C_MIN_TEM);
                            mGreeAcInfo.setAdd0_5(0);
                        }else {
                            int[] fTemp = GreeAcUtil.tempF2C(mTempWheelView.getCurrentItem() + F_MIN_TEM);
                            mGreeAcInfo.setTem(fTemp[0]);
                            mGreeAcInfo.setTemRec(fTemp[1]);
                        }
                        back();
                    }
                });
            }
        });
    }
}
