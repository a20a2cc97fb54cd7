/*
 * Runs the screen where the user switches area-fan mode on the selected air conditioner, picks one
 * of nine person areas and a position on the air position view, switches a blow-forbidden flag,
 * and opens the room-size screen. init() loads state from the device's GreeDomesticDoAcInfoEntity
 * and turns the nine area flags into one index, mPersonPosition. Each device change builds a
 * DeviceControlParamEntity whose opt and p lists are paired by index, then sends it through
 * GreeNewProtocolPackControlUtil.accesserDialog with a success/fail callback. Some handlers change
 * local state first and undo it on fail; others change it only on success. initView() redraws
 * switches, enablement and room size from mPersonPosition and the info entity.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.GreeAirPosView;
import com.talveren.smarthome.view.GreePersonPosView;

public class GreeUzunAreaFanActivity extends TitleActivity {

    private RelativeLayout mLayoutAreaFan, mLayoutBlowForbidden;

    private Button mBtnAreaFan, mBtnBlowForbidden;

    private RelativeLayout mLayoutRoomSize;

    private TextView mTvRoomSizeValue;

    private GreeAirPosView mAirPosView;
    private GreePersonPosView mPersonPosView;

    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    private ManageDeviceEntity mDevice;
    /**
     * Single shared state object for the screen: handlers write into it and initView() reads from
     * it, so a local change without a later initView() call is not shown.
     */
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;

    // Index of the active person area (0-8), or -1 when area fan is off
    private int mPersonPosition;
    /**
     * findView() must run before init(), because init() calls setPosition on the views. init()
     * must run before setListener() and initView(), because both read mDevice, mGreeAcInfo and
     * mPersonPosition.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_uzun_area_fan_layout);
        findView();
        init();
        setListener();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from mGreeAcInfo each time the screen comes to the front, so the room-size text
        // is rebuilt after returning from GreeUzunRoomSizeActivity. On first start this repeats
        // the initView() call made in onCreate.
        initView();
    }

    private void findView() {
        mLayoutAreaFan = (RelativeLayout)findViewById(R.id.area_fan_layout);
        mLayoutBlowForbidden = (RelativeLayout)findViewById(R.id.blow_forbidden_layout);
        mBtnAreaFan = (Button)findViewById(R.id.btn_area_fan);
        mBtnBlowForbidden = (Button)findViewById(R.id.btn_blow_forbidden);
        mLayoutRoomSize = (RelativeLayout)findViewById(R.id.room_size_layout);
        mTvRoomSizeValue = (TextView)findViewById(R.id.tv_room_size_value);
        mAirPosView = (GreeAirPosView)findViewById(R.id.v_gree_air_pos);
        mPersonPosView = (GreePersonPosView)findViewById(R.id.v_gree_persion_pos);
    }
    private void init() {
        setBackVisible();
        setTitle(R.string.uzun_area_fan);
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        // Precondition: GreeApplaction.mControlDevice must hold a ManageDeviceEntity before this
        // screen starts. A different type throws ClassCastException, and null fails at
        // getGreeAcInfo().
        mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mGreeAcInfo = mDevice.getGreeAcInfo();
        mAirPosView.setPosition(mGreeAcInfo.getAcStupPos());
        // Defaults to -1 (area fan off). The chain below takes the first area whose flag is 1. For
        // example, if areas 3 and 5 are both 1, the index becomes 2, and area 5 is ignored.
        mPersonPosition = -1;
        if(mGreeAcInfo.getEnvArea1St() == 1) {
            mPersonPosition = 0;
        } else if(mGreeAcInfo.getEnvArea2St() == 1) {
            mPersonPosition = 1;
        } else if(mGreeAcInfo.getEnvArea3St() == 1) {
            mPersonPosition = 2;
        } else if(mGreeAcInfo.getEnvArea4St() == 1) {
            mPersonPosition = 3;
        } else if(mGreeAcInfo.getEnvArea5St() == 1) {
            mPersonPosition = 4;
        } else if(mGreeAcInfo.getEnvArea6St() == 1) {
            mPersonPosition = 5;
        } else if(mGreeAcInfo.getEnvArea7St() == 1) {
            mPersonPosition = 6;
        } else if(mGreeAcInfo.getEnvArea8St() == 1) {
            mPersonPosition = 7;
        } else if(mGreeAcInfo.getEnvArea9St() == 1) {
            mPersonPosition = 8;
        }
        mPersonPosView.setPosition(mPersonPosition);
    }

    private void setListener() {
        mAirPosView.setOnPosChangeListener(new GreeAirPosView.OnPosChangeListener() {

            @Override
            public void change(int pos) {
                // Keeps the old value for rollback. The new position is stored and drawn before
                // the send, so success has nothing left to do and fail restores this value.
                final int acPosition = mGreeAcInfo.getAcStupPos();
                mGreeAcInfo.setAcStupPos(pos);
                initView();
                DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                param.getOpt().add(GreeAcFieldInfoEntity.ACStupPos);
                param.getP().add(mGreeAcInfo.getAcStupPos());
                mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {

                    @Override
                    public <T> void success(T data) {

                    }

                    @Override
                    public void fail() {
                        mGreeAcInfo.setAcStupPos(acPosition);
                        initView();
                    }
                });
            }
        });
        mPersonPosView.setOnPosChangeListener(new GreePersonPosView.OnPosChangeListener(){

            @Override
            public void change(final int pos) {
                // Builds a one-hot payload over all nine areas. For example, pos 4 sends
                // EnvArea5St=1 and the other eight as 0. Each opt add is followed by exactly one p
                // add, which keeps the pairs aligned.
                DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea1St);
                if(pos == 0) {
                    param.getP().add(1);
                } else {
                    param.getP().add(0);
                }
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea2St);
                if(pos == 1) {
                    param.getP().add(1);
                } else {
                    param.getP().add(0);
                }
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea3St);
                if(pos == 2) {
                    param.getP().add(1);
                } else {
                    param.getP().add(0);
                }
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea4St);
                if(pos == 3) {
                    param.getP().add(1);
                } else {
                    param.getP().add(0);
                }
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea5St);
                if(pos == 4) {
                    param.getP().add(1);
                } else {
                    param.getP().add(0);
                }
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea6St);
                if(pos == 5) {
                    param.getP().add(1);
                } else {
                    param.getP().add(0);
                }
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea7St);
                if(pos == 6) {
                    param.getP().add(1);
                } else {
                    param.getP().add(0);
                }
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea8St);
                if(pos == 7) {
                    param.getP().add(1);
                } else {
                    param.getP().add(0);
                }
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea9St);
                if(pos == 8) {
                    param.getP().add(1);
                } else {
                    param.getP().add(0);
                }
                // Unlike the air position handler, nothing is stored before the reply. The entity
                // and index change only on success, and fail resets the person view to the last
                // confirmed index.
                mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {

                    @Override
                    public <T> void success(T data) {
                        // Writes the same one-hot pattern just sent into the entity, so the info
                        // object matches the device. For pos 2, only EnvArea3St becomes 1.
                        mPersonPosition = pos;
                        if(mPersonPosition == 0) {
                            mGreeAcInfo.setEnvArea1St(1);
                        } else {
                            mGreeAcInfo.setEnvArea1St(0);
                        }
                        if(mPersonPosition == 1) {
                            mGreeAcInfo.setEnvArea2St(1);
                        } else {
                            mGreeAcInfo.setEnvArea2St(0);
                        }
                        if(mPersonPosition == 2) {
                            mGreeAcInfo.setEnvArea3St(1);
                        } else {
                            mGreeAcInfo.setEnvArea3St(0);
                        }
                        if(mPersonPosition == 3) {
                            mGreeAcInfo.setEnvArea4St(1);
                        } else {
                            mGreeAcInfo.setEnvArea4St(0);
                        }
                        if(mPersonPosition == 4) {
                            mGreeAcInfo.setEnvArea5St(1);
                        } else {
                            mGreeAcInfo.setEnvArea5St(0);
                        }
                        if(mPersonPosition == 5) {
                            mGreeAcInfo.setEnvArea6St(1);
                        } else {
                            mGreeAcInfo.setEnvArea6St(0);
                        }
                        if(mPersonPosition == 6) {
                            mGreeAcInfo.setEnvArea7St(1);
                        } else {
                            mGreeAcInfo.setEnvArea7St(0);
                        }
                        if(mPersonPosition == 7) {
                            mGreeAcInfo.setEnvArea8St(1);
                        } else {
                            mGreeAcInfo.setEnvArea8St(0);
                        }
                        if(mPersonPosition == 8) {
                            mGreeAcInfo.setEnvArea9St(1);
                        } else {
                            mGreeAcInfo.setEnvArea9St(0);
                        }
                    }

                    @Override
                    public void fail() {
                        mPersonPosView.setPosition(mPersonPosition);
                    }
                });

            }
        });
        mBtnAreaFan.setOnClickListener(new OnSingleClickListener(){

            @Override
            public void doOnClick(View v) {
                // Toggles area-fan mode. When off (-1), it sends EnvArea1St=1 and the other areas
                // 0. When on, it sends all nine as 0, which the success handler treats as off.
                DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea1St);
                if(mPersonPosition == -1) {
                    param.getP().add(1);
                } else {
                    // Turning area fan off also clears blow-forbidden in the same request if it is
                    // set, so the flag is not left on while no area is active.
                    if(mGreeAcInfo.getFbidBloPer() == 1) {
                        param.getOpt().add(GreeAcFieldInfoEntity.FbidBloPer);
                        param.getP().add(0);
                    }
                    param.getP().add(0);
                }
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea2St);
                param.getP().add(0);
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea3St);
                param.getP().add(0);
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea4St);
                param.getP().add(0);
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea5St);
                param.getP().add(0);
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea6St);
                param.getP().add(0);
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea7St);
                param.getP().add(0);
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea8St);
                param.getP().add(0);
                param.getOpt().add(GreeAcFieldInfoEntity.EnvArea9St);
                param.getP().add(0);

                mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {

                    @Override
                    public <T> void success(T data) {
                        // Turning on always selects area index 0, matching the EnvArea1St=1 just
                        // sent. Turning off returns to -1 and clears FbidBloPer locally.
                        // initView() then disables both position views when the index is -1.
                        if(mPersonPosition == -1) {
                            mPersonPosition = 0;
                            mGreeAcInfo.setEnvArea1St(1);
                        } else {
                            mPersonPosition = -1;
                            mGreeAcInfo.setFbidBloPer(0);
                            mGreeAcInfo.setEnvArea1St(0);
                        }
                        mGreeAcInfo.setEnvArea2St(0);
                        mGreeAcInfo.setEnvArea3St(0);
                        mGreeAcInfo.setEnvArea4St(0);
                        mGreeAcInfo.setEnvArea5St(0);
                        mGreeAcInfo.setEnvArea6St(0);
                        mGreeAcInfo.setEnvArea7St(0);
                        mGreeAcInfo.setEnvArea8St(0);
                        mGreeAcInfo.setEnvArea9St(0);
                        mPersonPosView.setPosition(mPersonPosition);
                        initView();
                    }

                    // Nothing was changed before sending, so there is nothing to undo.
                    @Override
                    public void fail() {
                    }
                });
            }

        });
        mBtnBlowForbidden.setOnClickListener(new OnSingleClickListener(){

            @Override
            public void doOnClick(View v) {
                // The blow-forbidden switch only works while area fan is on (index not -1);
                // otherwise the click is ignored. The value is flipped and drawn first, then the
                // new value is sent.
                if(mPersonPosition != -1) {
                    mGreeAcInfo.setFbidBloPer(mGreeAcInfo.getFbidBloPer() == 1 ? 0 : 1);
                    initView();
                    DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                    param.getOpt().add(GreeAcFieldInfoEntity.FbidBloPer);
                    param.getP().add(mGreeAcInfo.getFbidBloPer());
                    mGreeControlUnit.accesserDialog(mDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {

                        @Override
                        public <T> void success(T data) {

                        }

                        @Override
                        public void fail() {
                            // Flips the value back to undo the early change. For example, 0 shown
                            // as 1 before sending returns to 0 on fail.
                            mGreeAcInfo.setFbidBloPer(mGreeAcInfo.getFbidBloPer() == 1 ? 0 : 1);
                            initView();
                        }
                    });
                }
            }

        });
        mLayoutRoomSize.setOnClickListener(new OnSingleClickListener(){

            @Override
            public void doOnClick(View v) {
                // Room size is edited on a separate screen. The new value shows here when
                // onResume() calls initView().
                Intent intent = new Intent(GreeUzunAreaFanActivity.this, GreeUzunRoomSizeActivity.class);
                startActivity(intent);
            }

        });
    }

    /**
     * Draws everything from state, so handlers can change mGreeAcInfo or mPersonPosition and then
     * call this. When the index is -1, the area-fan switch shows off and both position views are
     * locked.
     */
    private void initView() {
        if(mPersonPosition == -1) {
            mBtnAreaFan.setBackgroundResource(R.drawable.switch_off);
            mAirPosView.setChangeable(false);
            mPersonPosView.setChangeable(false);
        } else {
            mBtnAreaFan.setBackgroundResource(R.drawable.switch_on);
            mAirPosView.setChangeable(true);
            mPersonPosView.setChangeable(true);
        }
        // A blow-forbidden value of 0 shows the switch off and a gray row. Any other value shows
        // it on with a white row.
        if(mGreeAcInfo.getFbidBloPer() == 0) {
            mBtnBlowForbidden.setBackgroundResource(R.drawable.switch_off);
            mLayoutBlowForbidden.setBackgroundResource(R.drawable.list_item_gray_selector);
        } else {
            mBtnBlowForbidden.setBackgroundResource(R.drawable.switch_on);
            mLayoutBlowForbidden.setBackgroundResource(R.drawable.list_item_white_selector);
        }
        // Height is divided by 10.0, so it keeps one decimal place: 25 gives 2.5. Length and width
        // are divided by the integer 10, so with int getters a value of 45 gives 4.
        mTvRoomSizeValue.setText(getString(R.string.uzun_room_size_value, mGreeAcInfo.getRoomLen() / 10, mGreeAcInfo.getRoomWid() / 10, mGreeAcInfo.getRoomHigh() / 10.0));
    }
}
