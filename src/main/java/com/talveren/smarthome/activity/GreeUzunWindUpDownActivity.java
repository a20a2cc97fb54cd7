/*
 * Screen for setting an air conditioner's up/down swing. initData turns the stored swing code into
 * a start/end position pair and a mode flag. Two buttons then move between single-range mode,
 * double-move mode and off, and dragging the pan view updates the positions. On confirm,
 * getWindData turns the state back into a code and sends it. A nonzero code also clears the
 * forbid-blow flag and, if any of the nine area flags is on, all nine area flags in the same
 * request; success caches the code and calls back().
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
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.view.GreenWindPanView;
import com.talveren.smarthome.view.OnSingleClickListener;

public class GreeUzunWindUpDownActivity extends GreeAcBottomActivity {

    private GreenWindPanView mWindStateView;
    private Button mPointWindButton;
    private Button mAreaWindButton;
    private boolean mMoveDouble = false;//是否可以同向异步
    private boolean mCloseWind = false;//是否关闭上下风
    private boolean mCloseArea;//是否同时关闭定向风
    /**
     * Positions run from 1 to 5 in every pair that getWindData and initData recognise.
     */
    private int mStartPosition;//控制扇形图开始位置
    private int mEndPosition;//控制扇形图结束位置
    private ManageDevice mSubDevice;
    private GreeDomesticDoAcInfo mGreeAcInfo;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_wind_up_down_layout);

        // The device comes from an application-wide static; anything that is not a ManageDevice
        // throws ClassCastException here, before any view is set up.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);
        findView();
        setListener();

        mWindStateView.setScope(225, 135);
        // initData must run before initView, so the first drawing and the button icons reflect the
        // stored code and not the field defaults.
        initData();
        initView();
    }

    private void findView() {
        mWindStateView = (GreenWindPanView) findViewById(R.id.wind_state);
        mPointWindButton = (Button) findViewById(R.id.wind_point);
        mAreaWindButton = (Button) findViewById(R.id.wind_area);
    }

    private void setListener() {
        mPointWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Point button transitions, traced: off goes to single mode, single goes to off,
                // and double goes to single. Going to off also sets mMoveDouble to true, but
                // initView and getWindData test mCloseWind first, so that flag has no effect while
                // off.
                if (mCloseWind) { //关闭状态下切换按钮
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
                // Area button transitions, traced: off goes to double, double goes to off, and
                // single goes to double. The positions are kept across a mode change, so a pair
                // valid only in the other mode makes getWindData return 0, the same as off.
                if (mCloseWind) {  //关闭状态下切换按钮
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
                // Only the fields are updated here; the view is not redrawn, and the values reach
                // the view again on the next initView call.
                mStartPosition = start;
                mEndPosition = end;
            }
        });

        setOnBaseClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Computed once and captured as final, so the success callback caches exactly the
                // code that was sent, even if the screen state changes while the request is
                // pending.
                final int swingLfRig = getWindData();
                DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();

                // Reset on every confirm, because the field outlives a single click and the
                // success callback reads it later.
                mCloseArea = false;// 默认为不是关闭状态
                // 上下风不是关闭状态时，同时关闭定向风
                if (swingLfRig != 0) {
                    // The first area flag found equal to 1 wins; -1 means no area flag is on, so
                    // no area fields are sent.
                    int mPersonPosition = -1;
                    if (mGreeAcInfo.getEnvArea1St() == 1) {
                        mPersonPosition = 0;
                    } else if (mGreeAcInfo.getEnvArea2St() == 1) {
                        mPersonPosition = 1;
                    } else if (mGreeAcInfo.getEnvArea3St() == 1) {
                        mPersonPosition = 2;
                    } else if (mGreeAcInfo.getEnvArea4St() == 1) {
                        mPersonPosition = 3;
                    } else if (mGreeAcInfo.getEnvArea5St() == 1) {
                        mPersonPosition = 4;
                    } else if (mGreeAcInfo.getEnvArea6St() == 1) {
                        mPersonPosition = 5;
                    } else if (mGreeAcInfo.getEnvArea7St() == 1) {
                        mPersonPosition = 6;
                    } else if (mGreeAcInfo.getEnvArea8St() == 1) {
                        mPersonPosition = 7;
                    } else if (mGreeAcInfo.getEnvArea9St() == 1) {
                        mPersonPosition = 8;
                    }

                    // Opt and P are parallel lists: each field added to opt must be followed by
                    // its value added to P, in the same order, or values pair with the wrong
                    // fields.
                    if (mGreeAcInfo.getFbidBloPer() == 1) {
                        param.getOpt().add(GreeAcFieldInfo.FbidBloPer);
                        param.getP().add(0);
                    }

                    // 当处于定向风模式, 关闭定向风
                    if (mPersonPosition != -1) {
                        mCloseArea = true; // 表示需要关闭定向风
                        // All nine area flags are cleared, not only the one that was found on, so
                        // no area stays active after the swing turns on.
                        param.getOpt().add(GreeAcFieldInfo.EnvArea1St);
                        param.getP().add(0);
                        param.getOpt().add(GreeAcFieldInfo.EnvArea2St);
                        param.getP().add(0);
                        param.getOpt().add(GreeAcFieldInfo.EnvArea3St);
                        param.getP().add(0);
                        param.getOpt().add(GreeAcFieldInfo.EnvArea4St);
                        param.getP().add(0);
                        param.getOpt().add(GreeAcFieldInfo.EnvArea5St);
                        param.getP().add(0);
                        param.getOpt().add(GreeAcFieldInfo.EnvArea6St);
                        param.getP().add(0);
                        param.getOpt().add(GreeAcFieldInfo.EnvArea7St);
                        param.getP().add(0);
                        param.getOpt().add(GreeAcFieldInfo.EnvArea8St);
                        param.getP().add(0);
                        param.getOpt().add(GreeAcFieldInfo.EnvArea9St);
                        param.getP().add(0);
                    }
                }

                // The swing field is always sent last, including code 0; when the swing is off, it
                // is the only field in the request.
                param.getOpt().add(GreeAcFieldInfo.SwUpDn);
                param.getP().add(swingLfRig);
                // A failure does nothing, so the screen stays open with its current selection and
                // the cached code stays unchanged.
                mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                    @Override
                    public void fail() {
                    }

                    @Override
                    public <T> void success(T r) {
                        // 上下风
                        mGreeAcInfo.setUpdownWind(swingLfRig);

                        if (mCloseArea) {
                            CommonUnit.toastShow(GreeUzunWindUpDownActivity.this, R.string.uzun_area_fan_closed);
                        }
                        back();
                    }
                });
            }
        });
    }

    /**
     * mCloseWind is checked before mMoveDouble, so off shows both icons in their normal state.
     * Otherwise the pressed icon marks the active mode.
     */
    private void initView() {
        mWindStateView.setCloseMove(mCloseWind);
        mWindStateView.setCanMoveDouble(mMoveDouble);
        mWindStateView.putPointPosition(mStartPosition, mEndPosition);
        if (mCloseWind) {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
        } else if (mMoveDouble) {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_normal);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_press);
        } else {
            mPointWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_press);
            mAreaWindButton.setBackgroundResource(R.drawable.icon_wind_up_down_area_normal);
        }
    }

    /**
     * Single mode needs start 1 and gives code end+1, for example 1,3 to 4. Double mode maps 1,5
     * to 1, 3,5 to 7, 2,5 to 8, 2,4 to 9, 1,4 to 10 and 1,3 to 11. Any other combination falls
     * through to 0.
     */
    private int getWindData() {
        // 根据 mStartPosition、mEndPosition、mMoveDouble 换算上下风值，0 表示关闭
        if (mCloseWind) {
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
        }  else if (mMoveDouble && mStartPosition == 3 && mEndPosition == 5) {
             return 7;
        } else if (mMoveDouble && mStartPosition == 2 && mEndPosition == 5) {
             return 8;
        } else if (mMoveDouble && mStartPosition == 2 && mEndPosition == 4) {
         return 9;
        } else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 4) {
         return  10;
        } else if (mMoveDouble && mStartPosition == 1 && mEndPosition == 3) {
         return 11;
        }

        return 0;
    }

    /**
     * This is the inverse of getWindData for codes 1 to 11. The default branch covers 0 and any
     * unknown code: it marks the swing off with positions 1,1. Pressing the point button from
     * there gives single mode at 1,1, which sends code 2.
     */
    private void initData() {
        LogUnit.i("up down wind value", mGreeAcInfo.getUpdownWind() + "");
        switch (mGreeAcInfo.getUpdownWind()) {
            case 1:// 同向异步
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
            case 7: // 同向异步
                mStartPosition = 3;
                mEndPosition = 5;
                mMoveDouble = true;
                break;
            case 8: // 同向异步
                mStartPosition = 2;
                mEndPosition = 5;
                mMoveDouble = true;
                break;
            case 9: // 同向异步
                mStartPosition = 2;
                mEndPosition = 4;
                mMoveDouble = true;
                break;
            case 10: // 同向异步
                mStartPosition = 1;
                mEndPosition = 4;
                mMoveDouble = true;
                break;
            case 11: // 同向异步
                mStartPosition = 1;
                mEndPosition = 3;
                mMoveDouble = true;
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
