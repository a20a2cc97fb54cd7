/*
 * Runs the control screen for one air conditioner. It takes the device from
 * GreeApplaction.mControlDevice, shows the state held in its GreeDomesticDoAcInfoEntity, and sends
 * changes through GreeNewProtocolPackControlUtil. All rendering goes through initView, which runs
 * on resume, after each refresh callback from GreeDomesticAcRefreshManager, and after local
 * changes and their rollbacks. On/off settings and power update the screen before the request is
 * sent, and their failure callbacks restore the earlier state. Temperature steps go through
 * TempControlManager and are written back into the info entity only when the request succeeds.
 * Wind speed, mode, timers, aeration and humidify open their own activities, and the refresh timer
 * runs only between onResume and onPause.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.manager.PowerManager;
import com.talveren.smarthome.manager.TempControlManager;
import com.talveren.smarthome.model.GreeDomesticAcModel;
import com.talveren.smarthome.util.device.GreeAcEmutualExclusionUtil;
import com.talveren.smarthome.util.device.GreeAcUtil;
import com.talveren.smarthome.util.device.GreeDomesticAcRefreshManager;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.TemTextView;

/**
 * mGreeAcInfo is read once in onCreate and then changed in place by the listeners and callbacks
 * below, and initView always draws from it. Any new setting should therefore update that entity
 * and then call initView, and should not set views directly.
 */
public class GreeUzunAcHomeActivity extends TitleActivity {
    private int currentY;
    private View mVAcOpen;
    private View mVAcClose;
    private View mCloseFloatView;
    private RelativeLayout mLayoutControl;
    private FrameLayout mLayoutInfo;
    private Button mWindButton;
    private Button mUpDownWindButton;
    private Button mLeftRightButton;
    private Button mTimer2Button;
    private Button mTemAddButton;
    private Button mTemSubtractButton;
    private FrameLayout mLayoutMoreFunction;
    private TemTextView mTemTextView;
    private TextView mModeText;
    private ImageView mTemHalfView;
    private ImageView mTemUintView;
    private RelativeLayout mSaveGuidLayout;
    private RelativeLayout mDryLayout;
    private RelativeLayout mHeathLayout;
    private RelativeLayout mLightLayout;
    private RelativeLayout mPurifyLayout;
    private Button mDryCheckBox;
    private Button mHeathCheckBox;
    private Button mLightCheckBox;
    private Button mPurifyCheckBox;
    private Button mSaveGuidCheckBox;
    private RelativeLayout mAreaFanLayout;

    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    private RelativeLayout mNoiseLayout;
    private RelativeLayout mSleepLayout;
    private RelativeLayout mHumidifyLayout;
    private ManageDeviceEntity mSubDevice;
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;
    /**
     * Keeps the temperature being edited while a step request is in flight, separate from the
     * confirmed value in mGreeAcInfo.
     */
    private TempControlManager tempControlManager;
    /**
     * Built from the same control unit as every other request, so power commands share the device
     * connection with the toggles.
     */
    PowerManager powerManager;

    private int mTemp;
    /**
     * These bounds are compared with getTem(), which stays a Celsius value even when the unit flag
     * is Fahrenheit. The setTem success path shows this by storing tempF2C's result in tem.
     */
    private final int MIN_TEM = 16;
    private final int MAX_TEM = 30;
    private GestureDetector mGestureDetector;
    /**
     * True from the moment a temperature step is sent until its callback returns. While it is set,
     * initView leaves the temperature display alone, so a refresh arriving mid-request cannot
     * overwrite the pending value with the old one.
     */
    private boolean mInControlTemp = false;
    private TextView mTvNoiseValue;
    private TextView mTvAerationValue;
    private TextView mTvHumidifyValue;
    private TextView mTvSleepValue;
    private RelativeLayout mAerationLayout;
    private ImageView mIconAerationSmall;
    private ImageView mIconDrySmall;
    private ImageView mIconEnergySavingSmall;
    private ImageView mIconHeathSmall;
    private ImageView mIconLightSmall;
    private ImageView mIconSleepSmall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_uzun_ac_home_layout);
        setBackVisible();
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        powerManager = new PowerManager(mGreeControlUnit);

        // The device to show is passed through the static GreeApplaction.mControlDevice. It must
        // be a ManageDeviceEntity set before this screen opens, otherwise the cast or the
        // getGreeAcInfo call fails.
        mSubDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        mSubDevice.lockInfo = false;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();

        tempControlManager = new TempControlManager(this, mGreeControlUnit);
        // The order matters: views must be found before setListener attaches handlers to them.
        // setListener also creates mGreeDomesticAcRefreshManager, which onResume uses right after
        // onCreate.
        findView();
        setListener();
        inintDomesticView();


    }


    private void findView() {
        mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
        mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
        mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);
        mVAcOpen = findViewById(R.id.v_ac_open);
        mVAcClose = findViewById(R.id.v_ac_close);
        mTemTextView = (TemTextView) findViewById(R.id.ac_tem);
        mModeText = (TextView) findViewById(R.id.ac_mode);
        mTemHalfView = (ImageView) findViewById(R.id.ac_tem_half);
        mTemUintView = (ImageView) findViewById(R.id.ac_tem_unit);
        mTemAddButton = (Button) findViewById(R.id.btn_tem_add);
        mTemSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);
        mWindButton = (Button) findViewById(R.id.btn_wind);
        mUpDownWindButton = (Button) findViewById(R.id.btn_up_down_wind);
        mLeftRightButton = (Button) findViewById(R.id.btn_left_right_wind);
        mTimer2Button = (Button) findViewById(R.id.btn_timer2);
        mSaveGuidLayout = (RelativeLayout) findViewById(R.id.save_guide_layout);
        mAerationLayout = (RelativeLayout) findViewById(R.id.aeration_layout);
        mDryLayout = (RelativeLayout) findViewById(R.id.dry_layout);
        mHeathLayout = (RelativeLayout) findViewById(R.id.heath_layout);
        mLightLayout = (RelativeLayout) findViewById(R.id.light_layout);
        mNoiseLayout = (RelativeLayout) findViewById(R.id.noise_layout);
        mAreaFanLayout = (RelativeLayout) findViewById(R.id.area_fan_layout);
        mPurifyLayout = (RelativeLayout) findViewById(R.id.purify_layout);
        mSleepLayout = (RelativeLayout) findViewById(R.id.sleep_layout);
        mHumidifyLayout = (RelativeLayout) findViewById(R.id.humidify_layout);
        mTvNoiseValue = (TextView) findViewById(R.id.tv_noise_value);
        mTvAerationValue = (TextView) findViewById(R.id.tv_aeration_value);
        mTvHumidifyValue = (TextView) findViewById(R.id.tv_humidify_value);
        mTvSleepValue = (TextView) findViewById(R.id.tv_sleep_value);

        mSaveGuidCheckBox = (Button) findViewById(R.id.btn_save_guide);
        mDryCheckBox = (Button) findViewById(R.id.btn_dry);
        mHeathCheckBox = (Button) findViewById(R.id.btn_heath);
        mLightCheckBox = (Button) findViewById(R.id.btn_light);
        mPurifyCheckBox = (Button) findViewById(R.id.btn_purify);

        mIconEnergySavingSmall = findViewById(R.id.icon_energy_saving_small);
        mIconAerationSmall = findViewById(R.id.icon_aeration_small);
        mIconDrySmall = findViewById(R.id.icon_dry_small);
        mIconHeathSmall = findViewById(R.id.icon_heath_small);
        mIconLightSmall = findViewById(R.id.icon_light_small);
        mIconSleepSmall = findViewById(R.id.icon_sleep_small);

        mCloseFloatView = findViewById(R.id.close_float_view);
    }

    private void setListener() {

        // Wind speed is blocked, with a toast, by energy saving, then by eight-degree heating,
        // then by mode 2 (dry, per the string resource), checked in that order. Only when none
        // applies does the wind-speed activity open.
        mWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    if (mGreeAcInfo.getEnergySaving() == 1) {
                        CommonUtil.toastShow(GreeUzunAcHomeActivity.this, R.string.energy_saving_can_not_set_wind);
                    } else if (mGreeAcInfo.getSetEightTempHeat() == 1) {
                        CommonUtil.toastShow(GreeUzunAcHomeActivity.this, R.string.eight_temp_heat_can_not_set_wind);
                    } else if (mGreeAcInfo.getMode() == 2) {
                        CommonUtil.toastShow(GreeUzunAcHomeActivity.this, R.string.mode_dry_can_not_set_wind);
                    } else {
                        //风速
                        CommonUtil.toActivity(GreeUzunAcHomeActivity.this, GreeUzunWindSetActivity.class);
                    }
                }

            }
        });
        mModeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    //模式设置
                    CommonUtil.toActivity(GreeUzunAcHomeActivity.this, GreeDomesticAcModeSetActivity.class);
                }

            }
        });
        mLeftRightButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

                // Unlike the other handlers, this one opens its screen without checking that
                // mGreeAcInfo is present.
                CommonUtil.toActivity(GreeUzunAcHomeActivity.this, GreeDomesticAcWindLeftRightActivity.class);

            }
        });

        mUpDownWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Up/down swing, area fan and sleep open through GreeDomesticAcModel task objects
                // given the device, rather than through CommonUtil.toActivity.
                new GreeDomesticAcModel.ToGreeUzunWindUpDownActivityTask(GreeUzunAcHomeActivity.this).execute(mSubDevice);
            }
        });
        mTemTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    // The temperature screen opens only when checkDomesticAcSetTem allows setting
                    // a temperature for the current state.
                    if (GreeAcEmutualExclusionUtil.checkDomesticAcSetTem(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
                        CommonUtil.toActivity(GreeUzunAcHomeActivity.this, GreeUzunAcTempSetActivity.class);
                    }
                }
            }
        });

        // The +/- buttons use a plain View.OnClickListener, so each tap runs setTem and sends its
        // own request.
        mTemAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GreeAcEmutualExclusionUtil.checkDomesticAcSetTem(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
                    // The only bound checked here is getTem() equal to 30. For example, a stored
                    // 29 with the half flag set still steps up.
                    if (mGreeAcInfo.getTem() != MAX_TEM) {
                        setTem(true);
                    }
                }

            }
        });
        mTemSubtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GreeAcEmutualExclusionUtil.checkDomesticAcSetTem(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
                    // In Celsius (TemUn 0), 16.5 is stored as tem 16 plus add0_5 1, so stepping
                    // down is allowed until both reach 16 and 0. In Fahrenheit the half flag is
                    // ignored and only tem 16 stops the step.
                    if (mGreeAcInfo.getTemUn() == 0) {
                        if (mGreeAcInfo.getTem() != MIN_TEM || mGreeAcInfo.getAdd0_5() != 0) {
                            setTem(false);
                        }
                    } else {
                        if (mGreeAcInfo.getTem() != MIN_TEM) {
                            setTem(false);
                        }
                    }
                }
            }
        });

        mTimer2Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                CommonUtil.toActivity(GreeUzunAcHomeActivity.this, GreeDomesticAcTimerListActivity.class);
            }
        });
        mDryCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    if (GreeAcEmutualExclusionUtil.checkDomesticAcSetDry(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
                        // Dry is the only toggle with a gate, checkDomesticAcSetDry. If the gate
                        // passes, the value flips between 0 and 1 and is drawn before the request
                        // is sent.
                        mGreeAcInfo.setDry(mGreeAcInfo.getDry() == 0 ? 1 : 0);
                        initView();
                        DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
                        // opt and p are parallel lists: the field name at index 0 goes with the
                        // new value at index 0, so each request carries exactly one setting.
                        param.getOpt().add(GreeAcFieldInfoEntity.Blo);
                        param.getP().add(mGreeAcInfo.getDry());
                        mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                            @Override
                            public <T> void success(T t) {
                            }

                            @Override
                            public void fail() {
                                // On failure the flip is undone by inverting the current value,
                                // which works because only 0 and 1 are ever written here. initView
                                // then redraws the switch.
                                mGreeAcInfo.setDry(mGreeAcInfo.getDry() == 1 ? 0 : 1);
                                initView();
                            }
                        });
                    }
                }
            }
        });
        mHeathCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    // Health, light, energy saving (SaveGuid) and purify follow the same pattern
                    // as dry: flip, redraw, send one field, and flip back on failure. They have no
                    // extra gate.
                    mGreeAcInfo.setHealth(mGreeAcInfo.getHealth() == 0 ? 1 : 0);
                    initView();
                    DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
                    param.getOpt().add(GreeAcFieldInfoEntity.Health);
                    param.getP().add(mGreeAcInfo.getHealth());
                    mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                        }

                        @Override
                        public void fail() {
                            mGreeAcInfo.setHealth(mGreeAcInfo.getHealth() == 1 ? 0 : 1);
                            initView();
                        }
                    });
                }
            }
        });
        mLightCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    mGreeAcInfo.setLight(mGreeAcInfo.getLight() == 0 ? 1 : 0);
                    initView();
                    DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
                    param.getOpt().add(GreeAcFieldInfoEntity.Lig);
                    param.getP().add(mGreeAcInfo.getLight());
                    mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                        }

                        @Override
                        public void fail() {
                            mGreeAcInfo.setLight(mGreeAcInfo.getLight() == 1 ? 0 : 1);
                            initView();
                        }
                    });
                }
            }
        });
        // Noise, aeration and humidify open their settings screens directly. Their values come
        // back through refreshes and are shown by initView.
        mNoiseLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                CommonUtil.toActivity(GreeUzunAcHomeActivity.this, GreeUzunNoiseSetActivity.class);
            }
        });
        mSaveGuidCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    mGreeAcInfo.setSaveGuid(mGreeAcInfo.getSaveGuid() == 0 ? 1 : 0);
                    initView();
                    DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
                    param.getOpt().add(GreeAcFieldInfoEntity.SaveGuid);
                    param.getP().add(mGreeAcInfo.getSaveGuid());
                    mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                        }

                        @Override
                        public void fail() {
                            mGreeAcInfo.setSaveGuid(mGreeAcInfo.getSaveGuid() == 1 ? 0 : 1);
                            initView();
                        }
                    });
                }
            }
        });
        mPurifyCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    mGreeAcInfo.setPurify(mGreeAcInfo.getPurify() == 0 ? 1 : 0);
                    initView();
                    DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<>();
                    param.getOpt().add(GreeAcFieldInfoEntity.Purify);
                    param.getP().add(mGreeAcInfo.getPurify());
                    mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                        }

                        @Override
                        public void fail() {
                            mGreeAcInfo.setPurify(mGreeAcInfo.getPurify() == 1 ? 0 : 1);
                            initView();
                        }
                    });
                }
            }
        });

        //进入换气菜单
        mAerationLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                CommonUtil.toActivity(GreeUzunAcHomeActivity.this, GreeUzunAerationActivity.class);
            }
        });

        mAreaFanLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                new GreeDomesticAcModel.ToAreaFanActivityTask(GreeUzunAcHomeActivity.this).execute(mSubDevice);
            }
        });
        mSleepLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                new GreeDomesticAcModel.ToSleepActivityTask(GreeUzunAcHomeActivity.this).execute(mSubDevice);
            }
        });
        mHumidifyLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                CommonUtil.toActivity(GreeUzunAcHomeActivity.this, GreeUzunHumidifyActivity.class);
            }
        });
        setControlButtonOnClick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The power handler shows the opposite of the current power state at once. If
                // power is 1, the off panel, the close overlay and the switch-on label appear;
                // otherwise the on panel does. The same views are set by the power block in
                // initView.
                if (mGreeAcInfo != null) {
                    if (mGreeAcInfo.getPower() == 1) {
                        //off
                        mVAcOpen.setVisibility(View.GONE);
                        mVAcClose.setVisibility(View.VISIBLE);
                        mCloseFloatView.setVisibility(View.VISIBLE);
                        mLayoutMoreFunction.setVisibility(View.GONE);
                        mImageRightButton.setImageResource(R.drawable.btn_close_white);
                        mImageRightWord.setText(R.string.switch_on);
                    } else {
                        //on
                        mVAcOpen.setVisibility(View.VISIBLE);
                        mVAcClose.setVisibility(View.GONE);
                        mCloseFloatView.setVisibility(View.GONE);
                        mLayoutMoreFunction.setVisibility(View.VISIBLE);
                        mImageRightButton.setImageResource(R.drawable.btn_open);
                        mImageRightWord.setText(R.string.switch_off);

                    }
                    // The target is computed from the unchanged entity. The entity keeps the old
                    // power value until the device confirms, which lets onFail restore the screen.
                    final int power = mGreeAcInfo.getPower() == 1 ? 0 : 1;
                    powerManager.controlDomesticAcPower(mSubDevice, power, true, new PowerManager.PowerResultListener() {
                        @Override
                        public void onSuccess() {
                            // The new power is stored only here. A refresh arriving before this
                            // point still renders the old power.
                            mGreeAcInfo.setPower(power);
                        }

                        @Override
                        public void onFail() {
                            // The entity was never changed, so redrawing from it reverses the
                            // early on/off switch made above.
                            initView();
                        }
                    });
                }
            }
        });
        // Each refresh result triggers a full redraw. The manager is created here, not in
        // onResume, so its timer is started and stopped on one object for the whole life of the
        // screen.
        mGreeDomesticAcRefreshManager = new GreeDomesticAcRefreshManager(mSubDevice, mGreeControlUnit, new GreeDomesticAcRefreshManager.ThreadListener() {
            @Override
            public void onResultListener() {
                // initView touches views, so it is posted to the main thread whatever thread the
                // refresh listener is called on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initView();
                    }
                });

            }
        });

    }


    /**
     * Steps the temperature through tempControlManager, shows the new value at once, and sends it.
     * The confirmed value in mGreeAcInfo changes only on success, so a failure can restore the
     * display from it.
     */
    private void setTem(final boolean add) {
        // Set before the display is changed so that a refresh during the request keeps the new
        // value visible. Both callbacks clear it.
        mInControlTemp = true;
        tempControlManager.changeTemp(add, mSubDevice);
        mTemTextView.setValue(tempControlManager.getTemp());

        // The half-degree mark is shown only in Celsius. Fahrenheit values are whole numbers on
        // this display.
        if (tempControlManager.getIsCelsius()) {
            mTemHalfView.setVisibility(tempControlManager.getAddHalf() ? View.VISIBLE : View.GONE);
        }
        tempControlManager.greeControlUnit(mSubDevice, new TempControlManager.TempResultListener() {
            @Override
            public void onSuccess() {
                mInControlTemp = false;
                if (tempControlManager.getIsCelsius()) {
                    // Writing the unit flag, the whole degrees and the half flag together keeps
                    // the entity consistent for the subtract rule and for initView. For example,
                    // 24.5 °C becomes TemUn 0, tem 24 and add0_5 1.
                    mGreeAcInfo.setTemUn(0);
                    mGreeAcInfo.setTem(tempControlManager.getTemp());
                    mGreeAcInfo.setAdd0_5(tempControlManager.getAddHalf() ? 1 : 0);
                } else {
                    mGreeAcInfo.setTemUn(1);
                    // The entity stores Celsius. tempF2C returns a pair, where index 0 goes into
                    // tem and index 1 into TemRec, and tempC2F turns that same pair back into the
                    // Fahrenheit value shown.
                    int[] fTemp = GreeAcUtil.tempF2C(tempControlManager.getTemp());
                    mGreeAcInfo.setTem(fTemp[0]);
                    mGreeAcInfo.setTemRec(fTemp[1]);
                }
            }

            @Override
            public void onFail() {
                mInControlTemp = false;
                //恢复温度
                if (tempControlManager.getIsCelsius()) {
                    // Restores the display from the last confirmed entity values, because the step
                    // shown before the request was never applied.
                    mTemTextView.setValue(mGreeAcInfo.getTem());
                    mTemHalfView.setVisibility(mGreeAcInfo.getAdd0_5() == 1 ? View.VISIBLE : View.GONE);
                } else {
                    mTemTextView.setValue(GreeAcUtil.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec()));
                }

            }
        });
    }

    GreeDomesticAcRefreshManager mGreeDomesticAcRefreshManager;

    @Override
    protected void onResume() {
        super.onResume();
        initView();
        // Polling runs only while the screen is visible. initView runs first, so the screen shows
        // current entity state before the first refresh arrives.
        mGreeDomesticAcRefreshManager.startRefreshGreeAcInfoTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here keeps refresh callbacks from redrawing a screen that is not shown.
        mGreeDomesticAcRefreshManager.stopRefreshGreeAcInfoTimer();
    }

    /**
     * Renders every field of mGreeAcInfo into the views. It only reads the entity, so calling it
     * again with the same state gives the same screen, which is why rollbacks and refreshes both
     * rely on it. If the entity is null, only the title is set.
     */
    private void initView() {
        setTitle(mSubDevice.getDeviceName());
        if (mGreeAcInfo != null) {
            // Aeration 0 shows closed on a grey row, 1 shows inhale, and any other value shows
            // exhaust. The small status icon appears for every nonzero value.
            if (mGreeAcInfo.getAeration() == 0) {
                mAerationLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
                mTvAerationValue.setText(String.format("/%s", getString(R.string.close)));
                mIconAerationSmall.setVisibility(View.GONE);
            } else {
                mAerationLayout.setBackgroundResource(R.drawable.list_item_white_selector);
                if (mGreeAcInfo.getAeration() == 1) {
                    mTvAerationValue.setText(String.format("/%s", getString(R.string.uzun_inhale)));
                } else {
                    mTvAerationValue.setText(String.format("/%s", getString(R.string.uzun_exhaust)));
                }
                mIconAerationSmall.setVisibility(View.VISIBLE);
            }


            // Humidify 1 is continuous and 2 is intelligent. Values 3 to 6 are target humidity in
            // 10% steps from 40% to 70%, so 5 shows /60%. Any other nonzero value makes the row
            // white but leaves its text as it was.
            if (mGreeAcInfo.getWet() == 0) {
                mHumidifyLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
                mTvHumidifyValue.setText(String.format("/%s", getString(R.string.close)));
            } else {
                mHumidifyLayout.setBackgroundResource(R.drawable.list_item_white_selector);
                if (mGreeAcInfo.getWet() == 1) {
                    mTvHumidifyValue.setText(String.format("/%s", getString(R.string.uzun_humidify_continuous)));
                } else if (mGreeAcInfo.getWet() == 2) {
                    mTvHumidifyValue.setText(String.format("/%s", getString(R.string.uzun_humidify_intelligent)));
                } else if (mGreeAcInfo.getWet() == 3) {
                    mTvHumidifyValue.setText("/40%");
                } else if (mGreeAcInfo.getWet() == 4) {
                    mTvHumidifyValue.setText("/50%");
                } else if (mGreeAcInfo.getWet() == 5) {
                    mTvHumidifyValue.setText("/60%");
                } else if (mGreeAcInfo.getWet() == 6) {
                    mTvHumidifyValue.setText("/70%");
                }
            }

            // Modes 3 and 2 (blast and dry, per the switch below) hide the area-fan row.
            if (mGreeAcInfo.getMode() == 3 || mGreeAcInfo.getMode() == 2) {
                //送风或者除湿模式不显示区域风
                mAreaFanLayout.setVisibility(View.GONE);
            } else {
                mAreaFanLayout.setVisibility(View.VISIBLE);
            }

            // Energy saving is the only toggle here drawn with an if-block. Like the others, it
            // sets both the switch drawable and the small status icon.
            if (mGreeAcInfo.getSaveGuid() == 1) {
                mSaveGuidCheckBox.setBackgroundResource(R.drawable.switch_on);
                mIconEnergySavingSmall.setVisibility(View.VISIBLE);
            } else {
                mSaveGuidCheckBox.setBackgroundResource(R.drawable.switch_off);
                mIconEnergySavingSmall.setVisibility(View.GONE);
            }


            mPurifyCheckBox.setBackgroundResource(mGreeAcInfo.getPurify() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mPurifyLayout.setBackgroundResource(mGreeAcInfo.getPurify() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);

            mDryCheckBox.setBackgroundResource(mGreeAcInfo.getDry() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mDryLayout.setBackgroundResource(mGreeAcInfo.getDry() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconDrySmall.setVisibility(mGreeAcInfo.getDry() == 1 ? View.VISIBLE : View.GONE);

            mHeathCheckBox.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mHeathLayout.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconHeathSmall.setVisibility(mGreeAcInfo.getHealth() == 1 ? View.VISIBLE : View.GONE);

            mLightCheckBox.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mLightLayout.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);

            mIconLightSmall.setVisibility(mGreeAcInfo.getLight() == 1 ? View.VISIBLE : View.GONE);

            // The noise row is shown only in modes 1 and 4 (cool and heat). The row is white and
            // reads on only when getNoiseSet() is 1.
            if (mGreeAcInfo.getMode() == 1 || mGreeAcInfo.getMode() == 4) {
                mNoiseLayout.setVisibility(View.VISIBLE);
                mNoiseLayout.setBackgroundResource(mGreeAcInfo.getNoiseSet() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
                mTvNoiseValue.setText("/" + (mGreeAcInfo.getNoiseSet() == 1 ? getString(R.string.on) : getString(R.string.off)));
            } else {
                mNoiseLayout.setVisibility(View.GONE);
            }
            // Any nonzero sleep mode reads as on and shows the small sleep icon.
            if (mGreeAcInfo.getSlpMod() == 0) {
                mTvSleepValue.setText("/" + getString(R.string.off));
                mIconSleepSmall.setVisibility(View.GONE);
            } else {
                mTvSleepValue.setText("/" + getString(R.string.on));
                mIconSleepSmall.setVisibility(View.VISIBLE);
            }

            //设置温度
            if (!mInControlTemp) {
                // The half mark is hidden first and shown again only in the Celsius branch below.
                // This way a stale half mark never survives a change of unit or mode.
                mTemHalfView.setVisibility(View.GONE);
                if (mGreeAcInfo.getTemUn() == 0) {
                    mTemUintView.setImageResource(R.drawable.icon_celsius);
                } else {
                    mTemUintView.setImageResource(R.drawable.icon_fahrenheit);
                }
                // Eight-degree heating overrides the stored temperature: the display shows 8 in
                // Celsius or 46 in Fahrenheit. Energy saving is checked next and shows the res_se
                // drawable instead of a number.
                if (mGreeAcInfo.getSetEightTempHeat() == 1) {
                    if (mGreeAcInfo.getTemUn() == 0) {
                        mTemTextView.setValue(8);
                    } else {
                        mTemTextView.setValue(46);
                    }
                } else if (mGreeAcInfo.getEnergySaving() == 1) {
                    mTemTextView.setRes(R.drawable.res_se);
                } else if (mGreeAcInfo.getTem() >= MIN_TEM && mGreeAcInfo.getTem() <= MAX_TEM) {
                    // The value is drawn only when the stored Celsius tem is between 16 and 30.
                    // Outside that range the display keeps whatever it showed before.
                    if (mGreeAcInfo.getTemUn() == 0) {
                        mTemTextView.setValue(mGreeAcInfo.getTem());
                        if (mGreeAcInfo.getAdd0_5() == 1) {
                            mTemHalfView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Fahrenheit display is rebuilt from tem and TemRec, the pair that tempF2C
                        // produced when the value was set.
                        mTemTextView.setValue(GreeAcUtil.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec()));
                        mTemHalfView.setVisibility(View.GONE);
                    }
                }
            }

            //设置模式
            if (mGreeAcInfo.getMode() == 4) {
                // Mode 4 (heat) gets the yellow info background; every other mode uses the default
                // one.
                mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
            } else {
                mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);
            }
            // Modes 0 to 4 map to auto, cool, dry, blast and heat. Any other value leaves the mode
            // label and icon unchanged.
            switch (mGreeAcInfo.getMode()) {
                case 0:
                    mModeText.setText(R.string.mode_auto);
                    mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_auto_gray, 0, 0, 0);

                    break;
                case 1:
                    mModeText.setText(R.string.mode_cool);
                    mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_cool_gray, 0, 0, 0);

                    break;
                case 2:
                    mModeText.setText(R.string.mode_dry);
                    mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_dry_gray, 0, 0, 0);


                    break;
                case 3:
                    mModeText.setText(R.string.mode_blast);
                    mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_blast_gray, 0, 0, 0);


                    break;
                case 4:
                    mModeText.setText(R.string.mode_heat);
                    mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_heat_gray, 0, 0, 0);

                    break;

            }


            // Auto mode uses INVISIBLE for the number and unit, so they keep their layout space,
            // but GONE for the half mark.
            if (mGreeAcInfo.getMode() == 0) {
                //自动模式下不显示温度
                mTemTextView.setVisibility(View.INVISIBLE);
                mTemUintView.setVisibility(View.INVISIBLE);
                mTemHalfView.setVisibility(View.GONE);
            } else {
                mTemTextView.setVisibility(View.VISIBLE);
                mTemUintView.setVisibility(View.VISIBLE);
            }

            // This block sets the on/off panels from the confirmed power value. It is also what
            // onFail in the power handler relies on to undo the early switch.
            if (mGreeAcInfo.getPower() == 0) {
                //off
                mVAcOpen.setVisibility(View.GONE);
                mVAcClose.setVisibility(View.VISIBLE);
                mCloseFloatView.setVisibility(View.VISIBLE);
                mLayoutMoreFunction.setVisibility(View.GONE);
                mImageRightButton.setImageResource(R.drawable.btn_close_white);
                mImageRightWord.setText(R.string.switch_on);
            } else {
                //on
                mVAcOpen.setVisibility(View.VISIBLE);
                mVAcClose.setVisibility(View.GONE);
                mCloseFloatView.setVisibility(View.GONE);
                mLayoutMoreFunction.setVisibility(View.VISIBLE);
                mImageRightButton.setImageResource(R.drawable.btn_open);
                mImageRightWord.setText(R.string.switch_off);

            }
            // The wind button's look is drawn by GreeDomesticAcModel.initWind from the same
            // entity.
            GreeDomesticAcModel.initWind(mGreeAcInfo,mWindButton);
        }

    }

    /**
     * Called once in onCreate after findView. It sets the top icons of the two swing buttons and
     * always shows the light row, whatever the device state.
     */
    private void inintDomesticView() {
        mUpDownWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wind_updown_direction, 0, 0);
        mLeftRightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wind_leftright_wndirection, 0, 0);
        mLightLayout.setVisibility(View.VISIBLE);
    }

}
