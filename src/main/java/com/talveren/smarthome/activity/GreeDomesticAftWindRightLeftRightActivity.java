/*
 * Lets the user pick the left-right swing of the air conditioner held in
 * GreeApplaction.mControlDevice. The screen has a GreenWindPanView with two markers, a point
 * button and an area button. onCreate first decodes the stored DnPRLRSwing value into marker
 * positions and two mode flags in initData. initView then pushes those flags and positions into
 * the pan view and the button backgrounds, so it has to run after initData. Button clicks change
 * only the flags, and drags on the pan view change only the positions. The inherited base click
 * encodes both through getWindData, sends the value, and on success caches it in the shared AC
 * info and goes back.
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

public class GreeDomesticAftWindRightLeftRightActivity extends GreeAcBottomActivity {
    private GreenWindPanView mWindStateView;
    private Button mPointWindButton;
    private Button mAreaWindButton;

    /**
     * Together with mCloseWind this gives three states: closed when mCloseWind is true, point when
     * both are false, and area when only this one is true. While closed, its value reaches the pan
     * view but never getWindData.
     */
    private boolean mMoveDouble = false;
    private boolean mCloseWind = false;
    /**
     * These are the marker positions from the pan view's last upSlip. They survive mode switches
     * and every initView sends them back to the view.
     */
    private int mStartPosition;
    private int mEndPosition;

    private ManageDevice mSubDevice;
    private GreeDomesticDoAcInfo mGreeAcInfo;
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
        CommonUnit.toastShow(this, R.string.swing_select_area_first);
        mPointWindButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The point button moves closed to point, point to closed and area to point. For
                // example, from point (both flags false) the else branch sets mCloseWind true and
                // mMoveDouble true.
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
                // The area button moves closed to area, area to closed and point to area. Leaving
                // area through the else branch sets mCloseWind true and mMoveDouble false, so the
                // closed state can hold either flag value.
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
            public void upSlip(int start, int end) {
                // This only records the positions. Nothing is redrawn or sent until a button click
                // or the base click.
                mStartPosition = start;
                mEndPosition = end;
            }
        });

        setOnBaseClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                // The value is held in a final local so the success callback caches exactly the
                // value that was sent.
                final int swingLfRig = getWindData();
                DeviceControlParam<Integer> builder = new DeviceControlParam<Integer>();
                // The field name is added to getOpt and its value is added to getP, one entry in
                // each list.
                builder.getOpt().add(GreeAcFieldInfo.DnPRLRSwing);
                builder.getP().add(swingLfRig);
                mGreeControlUnit.accesserDialog(mSubDevice, builder, null, new GreeNewProtocolPackControlUnit.ControlLister() {

                    @Override
                    public <T> void success(T data) {
                        // Caching the sent value lets initData reopen this screen with it. On fail
                        // nothing changes and the screen stays open.
                        mGreeAcInfo.setDnPRLRSwing(swingLfRig);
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
     * The current mode's button gets the pressed image, and in the closed state both buttons show
     * the normal image.
     */
    private void initView() {
        mWindStateView.setCloseMove(mCloseWind);
        mWindStateView.setCanMoveDouble(mMoveDouble);
        mWindStateView.putPointPosition(mStartPosition, mEndPosition);
        if (mCloseWind) {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
        } else {
            if (mMoveDouble) {
                mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
                mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_press);
            } else {
                mPointWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_press);
                mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_left_right_normal);
            }
        }
    }

    // Maps the selected positions and mode to the swing value sent to the device
    private int getWindData() {
        int swingLfRig = 0;
        // In point mode with start 1, the value is end + 1; for example, end 3 sends 4. Point 5..5
        // sends 12. Area mode knows only the full 1..5 span, sent as 1. Closed, and every other
        // combination sends 0.
        if (mCloseWind) {
            swingLfRig = 0;
        } else if ((!mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 1)) {
            swingLfRig = 2;
        } else if ((!mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 2)) {
            swingLfRig = 3;
        } else if ((!mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 3)) {
            swingLfRig = 4;
        } else if ((!mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 4)) {
            swingLfRig = 5;
        } else if ((!mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 5)) {
            swingLfRig = 6;
        } else if ((!mMoveDouble) && (mStartPosition == 5) && (mEndPosition == 5)) {
            swingLfRig = 12;
        } else if ((mMoveDouble) && (mStartPosition == 1) && (mEndPosition == 5)) {
            swingLfRig = 1;
        } else {
            swingLfRig = 0;
        }
        return swingLfRig;
    }

    /**
     * This is the reverse of getWindData. For example, a stored 4 gives point mode with markers
     * 1..3, which getWindData turns back into 4. Stored 1 and 6 both span 1..5 and differ only in
     * mMoveDouble.
     */
    private void initData() {
        switch (mGreeAcInfo.getDnPRLRSwing()) {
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
        // 0xC puts both markers at 5 in point mode, which getWindData sends back as 12.
        case (int) 0xC:
            mStartPosition = 5;
            mEndPosition = 5;
            mMoveDouble = false;
            break;
        // Any other value, including 0, opens the screen closed with both markers at 1. mCloseWind
        // is set only here, so every listed case keeps its initial false.
        default:
            mStartPosition = 1;
            mEndPosition = 1;
            mMoveDouble = true;
            mCloseWind = true;
            break;
        }
    }
}
