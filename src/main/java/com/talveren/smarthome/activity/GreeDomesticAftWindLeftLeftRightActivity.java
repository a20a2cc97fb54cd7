/*
 * Edits the left-right swing of the left side of the lower outlet, stored as the DnPLLRSwing
 * number on the shared device state. initData unpacks that number into a start and end position
 * plus two mode flags: off, and point versus area. The point and area buttons cycle those flags,
 * and the pan view reports new positions through upSlip. initView pushes the flags and positions
 * into the pan view and the button drawables after every change. Nothing is sent until the base
 * class click listener fires: getWindData packs the state back into a number, and on success it is
 * stored and back() is called.
 */
package com.talveren.smarthome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.GreenWindPanView;
import com.talveren.smarthome.view.OnSingleClickListener;

/**
 * 下出风左侧左右摆风设置
 *
 */
public class GreeDomesticAftWindLeftLeftRightActivity extends
        GreeAcBottomActivity {

    private Button mPointWindButton;
    private Button mAreaWindButton;
    private GreenWindPanView mWindStateView;
    // 摆风点和摆风区域切换
    private boolean mMoveDouble = false;
    // 无摆风
    private boolean mCloseWind = false;

    private GreeDomesticDoAcInfo mGreeAcInfo;

    /**
     * Pan view positions. initData always sets the start to 1, and upSlip replaces both with
     * whatever the view reports.
     */
    private int mStartPosition;
    private int mEndPosition;
    private ManageDevice mSubDevice;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_wind_left_right_layout);
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        findView();
        setListener();
        // The pan view's scope is set after findView has found it and before initView pushes the
        // first positions into it.
        mWindStateView.setScope(135, 45);
        initData();
        initView();

    }


    private void findView() {
        mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
        mPointWindButton = (Button) findViewById(R.id.wind_point);
        mAreaWindButton = (Button) findViewById(R.id.wind_area);
    }

    private void setListener() {
        // The prompt is shown each time the screen is created, since setListener runs only from
        // onCreate.
        CommonUnit.toastShow(this, R.string.swing_select_area_first);
        mPointWindButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // Point button cycle: off goes to point mode, area mode switches to point, and
                // point mode turns the swing off, leaving mMoveDouble true.
                if (mCloseWind) {
                    mCloseWind = false;
                    mMoveDouble = false;
                } else {
                    mCloseWind = !mMoveDouble;
                    mMoveDouble = !mMoveDouble;
                }
                initView();
            }
        });
        mAreaWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Area button cycle: off goes to area mode, point mode switches to area, and area
                // mode turns the swing off, leaving mMoveDouble false. In the off state
                // getWindData ignores mMoveDouble.
                if (mCloseWind) {
                    mCloseWind = false;
                    mMoveDouble = true;
                } else {
                    mCloseWind = mMoveDouble;
                    mMoveDouble = !mMoveDouble;
                }
                initView();
            }
        });

        mWindStateView.setOnSlipLister(new GreenWindPanView.OnSlipListenter() {

            @Override
            public void upSlip(int mStartPosition, int mEndPosition) {
                // The view's positions are only kept here; they are sent when the base click
                // listener runs, not on each slide.
                GreeDomesticAftWindLeftLeftRightActivity.this.mStartPosition = mStartPosition;
                GreeDomesticAftWindLeftLeftRightActivity.this.mEndPosition = mEndPosition;

            }
        });

        setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Final, so the success callback stores exactly the value that was sent.
                final int swingLfRig = getWindData();
                DeviceControlParam<Integer> param = new DeviceControlParam<>();
                param.getOpt().add(GreeAcFieldInfo.DnPLLRSwing);
                param.getP().add(swingLfRig);
                mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                    @Override
                    public <T> void success(T t) {
                        // The stored state changes only on success, after which the screen is
                        // left. fail does nothing, so the user stays here with the unsent choice
                        // and can try again.
                        mGreeAcInfo.setDnPLLRSwing(swingLfRig);
                        back();
                    }

                    @Override
                    public void fail() {

                    }
                });
            }
        });

    }

    /**
     * When off, both buttons show the normal drawable; otherwise the button for the current mode
     * shows pressed.
     */
    private void initView() {
        mWindStateView.setCloseMove(mCloseWind);
        mWindStateView.setCanMoveDouble(mMoveDouble);
        mWindStateView.putPointPosition(mStartPosition, mEndPosition);
        if (mCloseWind) {
            mPointWindButton
                    .setBackgroundResource(R.drawable.icon_wind_left_right_normal);
            mAreaWindButton
                    .setBackgroundResource(R.drawable.icon_wind_left_right_normal);
        } else if (mMoveDouble) {
            mPointWindButton
                    .setBackgroundResource(R.drawable.icon_wind_left_right_normal);
            mAreaWindButton
                    .setBackgroundResource(R.drawable.icon_wind_left_right_press);
        } else {
            mPointWindButton
                    .setBackgroundResource(R.drawable.icon_wind_left_right_press);
            mAreaWindButton
                    .setBackgroundResource(R.drawable.icon_wind_left_right_normal);
        }
    }

    private int getWindData() {
        // Inverse of initData: point mode from 1 to an end of 1..5 gives end + 1 (end 3 gives 4);
        // area mode spanning 1..5 gives 1; the off state and any other combination give 0.
        if (mCloseWind) {
            // Off is checked first, so it sends 0 whatever positions the pan view last reported.
            return 0;
        } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 1) {
            return 2;
        } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 2) {
            return 3;
        } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
            return 4;
        } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
            return 5;
        } else if (!mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
            return 6;
        } else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 5) {
            return 1;
        } else {
            return 0;
        }
    }

    private void initData() {
        // Values 2 to 6 load point mode from 1 to an end of 1 to 5, and 1 loads area mode spanning
        // 1 to 5. Value 12 loads the same state as 2, so saving without changes sends 2. Any other
        // value, 0 included, loads the off state.
        switch (mGreeAcInfo.getDnPLLRSwing()) {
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
            case 12:
                mStartPosition = 1;
                mEndPosition = 1;
                mMoveDouble = false;
                break;
            default:
                mStartPosition = 1;
                mEndPosition = 1;
                mMoveDouble = true;
                mCloseWind = true;
                break;
        }
    }

}
