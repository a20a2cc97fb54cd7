/*
 * Lets the user set the air conditioner's up/down swing field DnPUDSwing for the device held in
 * GreeApplaction.mControlDevice, either as a single point or as an area range on a
 * GreenWindPanView, or turn swing off. On create, initData decodes the stored value into a mode
 * and a range, and initView then draws the pan and the point and area buttons. The buttons change
 * mCloseWind and mMoveDouble, and slides on the pan set the range. The confirm click encodes the
 * state with getWindData and sends it through the control util. Only a successful call writes the
 * value into the cached info and closes the screen.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.GreenWindPanView;

public class GreeDomesticAftWindUpDownActivity extends GreeAcBottomActivity {
    /**
     * True selects area mode and false selects point mode. The flag reaches the pan through
     * setCanMoveDouble and picks which group of getWindData branches can match.
     */
    private boolean mMoveDouble = false;
    /**
     * True means swing is off. getWindData then returns 0, and initView shows both buttons
     * unpressed.
     */
    private boolean mCloseWind = false;
    
    /**
     * Range ends on the pan: set by initData and then by every slide the pan reports. The mapping
     * uses positions 1 to 5.
     */
    private int mStartPosition;
    private int mEndPosition;
    private GreenWindPanView mWindStateView;
    private Button mPointWindButton;
    private Button mAreaWindButton;
    private ManageDeviceEntity mSubDevice;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    private GreeNewProtocolPackControlUtil mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_wind_up_down_layout);
        // The cast throws unless the shared control device is a ManageDeviceEntity. Its cached
        // info is both the starting state and where a confirmed value is stored.
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        
        findView();
        setListener();
        
        // The pan gets bounds 225 and 135 before initData and initView run, so the first draw of
        // the stored range already uses them.
        mWindStateView.setScope(225, 135);
        
        // Order matters: initData fills the range and flags that initView then pushes into the pan
        // and the button images.
        initData();
        initView();
    }
    
    private void findView(){
        mWindStateView = findViewById(R.id.wind_state);
        mPointWindButton = findViewById(R.id.wind_point);
        mAreaWindButton = findViewById(R.id.wind_area);
    }
    
    private void setListener(){
        // Shown on every creation of the screen, because setListener runs once per onCreate.
        CommonUtil.toastShow(GreeDomesticAftWindUpDownActivity.this, R.string.swing_select_area_first);
        mPointWindButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // When closed, the point button opens point mode. In point mode it closes swing
                // and leaves mMoveDouble true. In area mode it switches to point. mCloseWind is
                // derived from mMoveDouble before the flag is inverted, so swapping these two
                // lines changes the result.
                if (mCloseWind) {
                    mCloseWind = false;
                    mMoveDouble = false;
                }else {
                    mCloseWind =!mMoveDouble;
                    mMoveDouble = !mMoveDouble;
                }
                
                initView();
            }
        });
        
        mAreaWindButton.setOnClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // When closed, the area button opens area mode. In area mode it closes swing with
                // mMoveDouble false. In point mode it switches to area. mCloseWind is again read
                // from the old mMoveDouble.
                if (mCloseWind) {
                    mCloseWind = false;
                    mMoveDouble = true;
                }else {
                    mCloseWind =mMoveDouble;
                    mMoveDouble = !mMoveDouble;
                }
                initView();
            }
        });
        
        mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {

            @Override
            public void upSlip(int startPosition, int endPosition) {
                // Stores the range only; nothing is redrawn or sent here, and getWindData reads
                // these values at confirm time.
                mStartPosition = startPosition;
                mEndPosition = endPosition;
            }
        });
        
        this.setOnBaseClickListener(new OnSingleClickListener() {
            
            @Override
            public void doOnClick(View v) {
                // Final so the success callback can cache exactly what was sent; area 2..4 sends
                // and stores 9.
                final int swingLfRig = getWindData();
                DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                param.getOpt().add(GreeAcFieldInfoEntity.DnPUDSwing);
                param.getP().add(swingLfRig);
                // A failed call leaves the cached info untouched and the screen open.
                mGreeControlUnit.accesserDialog(mSubDevice,param, null,new GreeNewProtocolPackControlUtil.ControlLister() {
                    
                    @Override
                    public void fail() {
                    }
                    
                    @Override
                    public <T extends Object> void success(T t) {
                        mGreeAcInfo.setDnPUDSwing(swingLfRig);
                        back();
                    }
                });
            }
        });
    }
    
    private void initView(){
        // Flags and range go to the pan on every call, so each mode change redraws the pan as well
        // as the buttons.
        mWindStateView.setCloseMove(mCloseWind);
        mWindStateView.setCanMoveDouble(mMoveDouble);
        mWindStateView.putPointPosition(mStartPosition, mEndPosition);
        if (mCloseWind) {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
        }else {
            if (mMoveDouble) {
                mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
                mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_press);
            }else {
                mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_press);
                mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
            }
        }
    }
    
    /**
     * Maps mode and range to the device value. In point mode with start 1, the value is end plus
     * 1: 1..1 gives 2, up to 1..5 giving 6. Area ranges give 1..5 → 1, 3..5 → 7, 2..5 → 8, 2..4 →
     * 9, 1..4 → 10 and 1..3 → 11. Other pairs, including the closed default of area 1..1, return
     * 0. When mCloseWind is set, 0 is returned whatever the range.
     */
    private int getWindData(){
        int swingLfRig = 0;
        
        if (mCloseWind) {
            return swingLfRig;
        }
        
        if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 1) {
            swingLfRig = 2;
        }else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 2) {
            swingLfRig = 3;
        }else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
            swingLfRig = 4;
        }else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
            swingLfRig = 5;
        }else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
            swingLfRig = 6;
        }else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
            swingLfRig = 1;
        }else if (mMoveDouble && mStartPosition == 3 && mEndPosition == 5) {
            swingLfRig = 7;
        }else if (mMoveDouble && mStartPosition == 2 && mEndPosition == 5) {
            swingLfRig = 8;
        }else if (mMoveDouble && mStartPosition == 2 && mEndPosition == 4) {
            swingLfRig = 9;
        }else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
            swingLfRig = 10;
        }else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
            swingLfRig = 11;
        }
        return swingLfRig;
    }
    
    private void initData(){
        // Decodes the stored value as the inverse of getWindData: 2 to 6 load point ranges from 1,
        // and 1 and 7 to 11 load area ranges.
        int swingLfRig = mGreeAcInfo.getDnPUDSwing();
        // Logs the raw stored value before decoding, so a value outside the cases is visible here
        // before it falls to the closed default.
        LogUtil.i("up down wind value",""+mGreeAcInfo.getDnPUDSwing());
        switch (swingLfRig) {
        case 1:
            mStartPosition = 1;
            mEndPosition = 5;
            mMoveDouble = true;
            break;
        case 2:
            mStartPosition = 1;
            mEndPosition = 1;
            mMoveDouble = false;
            break;
        case 3:
            mStartPosition = 1;
            mEndPosition = 2;
            mMoveDouble = false;
            break;
        case 4:
            mStartPosition = 1;
            mEndPosition = 3;
            mMoveDouble = false;
            break;
        case 5:
            mStartPosition = 1;
            mEndPosition = 4;
            mMoveDouble = false;
            break;
        case 6:
            mStartPosition = 1;
            mEndPosition = 5;
            mMoveDouble = false;
            
            break;
        // Area ranges that do not span 1..5; 8 loads area 2..5, which getWindData maps back to 8.
        case 7:
            mStartPosition = 3;
            mEndPosition = 5;
            mMoveDouble = true;
            break;
        case 8:
            mStartPosition = 2;
            mEndPosition = 5;
            mMoveDouble = true;
            break;
        case 9:
            mStartPosition = 2;
            mEndPosition = 4;
            mMoveDouble = true;
            break;
        case 10:
            mStartPosition = 1;
            mEndPosition = 4;
            mMoveDouble = true;
            break;
        case 11:
            mStartPosition = 1;
            mEndPosition = 3;
            mMoveDouble = true;
            break;
        default:
            // Any other value, such as 0 or 12, opens the screen closed, in area mode, at range
            // 1..1. mCloseWind is set only here, so every listed case keeps its initial false.
            mCloseWind = true;
            mStartPosition = 1;
            mEndPosition = 1;
            mMoveDouble = true;
            break;
        }
    }
    
}
