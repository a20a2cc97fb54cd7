/*
 * Shows and controls one air conditioner, the device taken from GreeApplaction.mControlDevice,
 * using its cached state object mGreeAcInfo as the single source for drawing. onCreate binds views
 * and listeners once; each onResume redraws through initView and starts a polling thread that
 * onPause stops, and the thread merges fresh device fields into mGreeAcInfo on the UI thread.
 * Switch taps and the power button update the screen first, send one control command through
 * mGreeControlUnit, and undo or redraw on failure. Temperature taps are collected in mTemp and
 * sent once, 600 ms after the last tap. Several entries first query extra fields on a background
 * task, merge them into mGreeAcInfo and store it on the device before opening the next screen.
 */
package com.talveren.smarthome.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talveren.net.lib.data.DeviceControlParam;
import com.talveren.net.lib.data.PackInfoParam;
import com.talveren.net.lib.data.PackInfoResult;
import com.talveren.net.lib.data.QueryDeviceStateParam;
import com.talveren.net.lib.data.QueryDeviceStateResult;
import com.talveren.net.lib.unit.DecryptUnit;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.common.GreeAcEmutualExclusionUnit;
import com.talveren.smarthome.common.GreeNewProtocolPackControlUnit;
import com.talveren.smarthome.common.LogUnit;
import com.talveren.smarthome.data.GreeAcFieldInfo;
import com.talveren.smarthome.data.GreeDomesticDoAcInfo;
import com.talveren.smarthome.db.data.ManageDevice;
import com.talveren.smarthome.util.GreeAcTool;
import com.talveren.smarthome.view.GreeAcLayout;
import com.talveren.smarthome.view.MyProgressDialog;
import com.talveren.smarthome.view.OnSingleClickListener;
import com.talveren.smarthome.view.TemTextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity for the air conditioner's main screen; all device access goes through mSubDevice and
 * the shared network and user objects on GreeApplaction.
 */
public class GreeUzunAcHomeActivity extends TitleActivity {

    /**
     * Device being controlled, read once in onCreate from the application-wide field; its getters
     * supply the MAC, server, key and cid for every query and command sent here.
     */
    private ManageDevice mSubDevice;

    private View mVAcOpen;
    private View mVAcClose;

    private Button mTemAddButton;
    private Button mTemSubtractButton;
    private Button mWindButton;
    private Button mUpDownWindButton;
    private Button mLeftRightButton;
    private Button mTimer2Button;

    private RelativeLayout mSleepLayout;
    private RelativeLayout mHumidifyLayout;
    private RelativeLayout mAerationLayout;
    private RelativeLayout mDryLayout;
    private RelativeLayout mHeathLayout;
    private RelativeLayout mLightLayout;
    private RelativeLayout mNoiseLayout;
    private RelativeLayout mAreaFanLayout;
    private RelativeLayout mPurifyLayout;
    private RelativeLayout mSaveGuidLayout;

    private TextView mTvNoiseValue;
    private TextView mTvAerationValue;
    private TextView mTvHumidifyValue;
    private TextView mTvSleepValue;

    private Button mSaveGuidCheckBox;
    private Button mDryCheckBox;
    private Button mHeathCheckBox;
    private Button mLightCheckBox;
    private Button mPurifyCheckBox;

    private ImageView mIconEnergySavingSmall;
    private ImageView mIconAerationSmall;
    private ImageView mIconDrySmall;
    private ImageView mIconHeathSmall;
    private ImageView mIconLightSmall;
    private ImageView mIconSleepSmall;

    /**
     * Lower bound for the Celsius set point; the subtract button and setTem both stop here.
     */
    private final int MIN_TEM = 16;
    /**
     * Upper bound for the Celsius set point; the add button and setTem both stop here, and
     * initView only shows stored values in the range 16 to this value.
     */
    private final int MAX_TEM = 30;

    /**
     * True from the first temperature tap until the delayed command reports success or failure.
     * While set, setTem keeps working from mTemp instead of re-reading mGreeAcInfo, and initView
     * leaves the temperature display alone so a poll cannot overwrite the value being chosen.
     */
    private boolean mInControlTemp = false;

    /**
     * Cached device state read and written by every handler, the query tasks and the poller; may
     * be null, which is why most handlers test it before use.
     */
    private GreeDomesticDoAcInfo mGreeAcInfo;
    private GreeNewProtocolPackControlUnit mGreeControlUnit;

    private TemTextView mTemTextView;
    private ImageView mTemHalfView;
    private ImageView mTemUintView;
    private TextView mModeText;

    private FrameLayout mLayoutInfo;

    /**
     * Pending delayed temperature send; each new tap cancels it and schedules a new one, so only
     * the last tap within 600 ms leads to a command.
     */
    private Timer mTimerTemp;

    private View mCloseFloatView;
    private GreeAcLayout mLayoutGreeac;
    private RelativeLayout mLayoutControl;
    private FrameLayout mLayoutMoreFunction;
    private ImageView mIVSlide;

    /**
     * Expand state of the extra-function panel: 0 when collapsed (scrolled to the top), 1 when
     * scrolled down to show it.
     */
    private int currentY;

    /**
     * Loop flag for RefreshGreeAcInfoThread; volatile because it is written on the UI thread and
     * read by the polling thread.
     */
    private volatile boolean mShouldRefresh;
    /**
     * Current polling thread, or null when polling is stopped. The thread compares itself to this
     * field on each loop pass, so clearing or replacing it ends an older thread even if a new one
     * has started.
     */
    private volatile RefreshGreeAcInfoThread mRefreshGreeAcInfoThread;

    /**
     * Working unit and half-degree flag for the temperature being chosen, captured on the first
     * tap of a burst and read again when the delayed command is built and when its reply arrives.
     */
    private boolean mIsCelsius, mAddHalf;

    /**
     * Temperature being chosen: whole Celsius degrees when mIsCelsius is true, otherwise a
     * Fahrenheit value clamped to 61..86.
     */
    private int mTemp;

    private GestureDetector mGestureDetector;

    /**
     * Order matters: the device and its state must be read before findView, setListener and
     * inintDomesticView, because the listeners capture mSubDevice and mGreeAcInfo through the
     * activity fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_uzun_ac_home_layout);
        setBackVisible();

        // One control helper for the whole screen; the poller also reads its mInControl flag to
        // skip updates while a command is in flight.
        mGreeControlUnit = new GreeNewProtocolPackControlUnit(this);

        // The cast assumes the application-wide control device is a ManageDevice; any other type
        // throws ClassCastException here.
        mSubDevice = (ManageDevice) GreeApplaction.mControlDevice;
        // Clears the device's lockInfo flag whenever this screen opens.
        if (mSubDevice.lockInfo) {
            mSubDevice.lockInfo = false;
        }
        // May be null; initView and most click handlers then do nothing with the state.
        mGreeAcInfo = mSubDevice.getGreeAcInfo();

        findView();

        setListener();

        inintDomesticView();

    }

    /**
     * Looks up every view once; all must exist in gree_uzun_ac_home_layout or later calls on the
     * fields throw NullPointerException.
     */
    private void findView() {
        mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
        mLayoutGreeac = (GreeAcLayout) findViewById(R.id.layout_greeac);
        mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
        mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);
        mIVSlide = (ImageView) findViewById(R.id.iv_slide);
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

        mIconEnergySavingSmall = (ImageView) findViewById(R.id.icon_energy_saving_small);
        mIconAerationSmall = (ImageView) findViewById(R.id.icon_aeration_small);
        mIconDrySmall = (ImageView) findViewById(R.id.icon_dry_small);
        mIconHeathSmall = (ImageView) findViewById(R.id.icon_heath_small);
        mIconLightSmall = (ImageView) findViewById(R.id.icon_light_small);
        mIconSleepSmall = (ImageView) findViewById(R.id.icon_sleep_small);

        mCloseFloatView = findViewById(R.id.close_float_view);
    }

    /**
     * Wires every control. Most switches follow one pattern: flip the field in mGreeAcInfo, redraw
     * with initView, send that single field, and flip it back on failure so the screen matches the
     * device again.
     */
    private void setListener() {
        // The control area's height is only known after layout, so the extra-function panel is
        // sized from it in the first global-layout pass.
        mLayoutControl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Panel height is the control area's height minus the pixels CommonUnit.dip2px
                // returns for 37 dp; if that is 74 px, a 600 px control area gives a 526 px panel.
                int mainHeight = mLayoutControl.getHeight() - CommonUnit.dip2px(GreeUzunAcHomeActivity.this, 37.0F);
                LogUnit.i("_broadlink", "main:" + mainHeight);
                mLayoutMoreFunction.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mainHeight));
                // Removing the listener makes the sizing run once; leaving it would resize the
                // panel on every layout pass, and setting layout params would trigger yet another
                // pass.
                mLayoutControl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Toggles the panel by scrolling mLayoutGreeac. Expanding scrolls by the panel height
        // minus the current scroll, so it always ends at the panel height: with a 526 px panel and
        // scrollY 100 it scrolls by 426. Collapsing scrolls by minus scrollY, back to 0.
        mIVSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentY == 0) {
                    mLayoutGreeac.smoothScrollBy(mLayoutMoreFunction.getHeight() - mLayoutGreeac.getScrollY());
                    mIVSlide.setImageResource(R.drawable.slide_down);
                    currentY = 1;
                } else {
                    mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
                    mIVSlide.setImageResource(R.drawable.slide_up);
                    currentY = 0;
                }
            }
        });

        // Wind speed can only be changed when energy saving, eight-degree heating and mode 2 (the
        // mode labelled dry) are all off; the checks run in that order and the first match shows
        // its message instead of opening the wind screen.
        mWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    if (mGreeAcInfo.getEnergySaving() == 1) {
                        CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.energy_saving_can_not_set_wind);
                    } else if (mGreeAcInfo.getSetEightTempHeat() == 1) {
                        CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.eight_temp_heat_can_not_set_wind);
                    } else if (mGreeAcInfo.getMode() == 2) {
                        CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.mode_dry_can_not_set_wind);
                    } else {
                        toActivity(GreeUzunWindSetActivity.class);
                    }
                }
            }
        });

        mModeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    toActivity(GreeDomesticAcModeSetActivity.class);
                }
            }
        });

        // Opens without checking mGreeAcInfo, unlike most other entries.
        mLeftRightButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                toActivity(GreeDomesticAcWindLeftRightActivity.class);

            }
        });

        // Queries the fields the up/down screen needs before opening it; see
        // ToGreeUzunWindUpDownActivityTask.
        mUpDownWindButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                new ToGreeUzunWindUpDownActivityTask().execute();
            }
        });

        // Tapping the temperature opens the full picker only when
        // GreeAcEmutualExclusionUnit.checkDomesticAcSetTem allows setting temperature in the
        // current state.
        mTemTextView.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    if (GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
                        toActivity(GreeUzunAcTempSetActivity.class);
                    }
                }
            }
        });

        // Uses a plain click listener, not OnSingleClickListener, so rapid taps each step the
        // value; setTem gathers them into one command.
        mTemAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
                    // Compares the stored set point, not the pending mTemp, so once the device
                    // reports 30 further add taps do nothing; below that, setTem clamps mTemp
                    // itself.
                    if (mGreeAcInfo.getTem() != MAX_TEM) {
                        setTem(true);
                    }
                }
            }
        });


        mTemSubtractButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GreeAcEmutualExclusionUnit.checkDomesticAcSetTem(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
                    // In Celsius (TemUn 0) subtracting is still allowed at 16 when the half-degree
                    // flag is set, so 16.5 can step down to 16; in Fahrenheit only the stored
                    // Celsius value is checked.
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
                toActivity(GreeDomesticAcTimerListActivity.class);

            }
        });

        // Switch for the field GreeAcFieldInfo.Blo; unlike the other switches it first asks
        // GreeAcEmutualExclusionUnit.checkDomesticAcSetDry whether the change is allowed in the
        // current state.
        mDryCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    if (GreeAcEmutualExclusionUnit.checkDomesticAcSetDry(GreeUzunAcHomeActivity.this, mGreeAcInfo)) {
                        // Flips between 0 and 1; any other stored value becomes 0.
                        mGreeAcInfo.setDry(mGreeAcInfo.getDry() == 0 ? 1 : 0);
                        initView();

                        DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                        param.getOpt().add(GreeAcFieldInfo.Blo);
                        param.getP().add(mGreeAcInfo.getDry());

                        // The reply is handled only on failure; on success the optimistic local
                        // value is already right.
                        mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                            @Override
                            public <T> void success(T t) {
                            }

                            @Override
                            public void fail() {
                                // Undo of the optimistic flip, so the switch shows what the device
                                // still has.
                                mGreeAcInfo.setDry(mGreeAcInfo.getDry() == 1 ? 0 : 1);
                                initView();
                            }
                        });
                    }
                }
            }
        });

        // Health switch, same flip, send and undo-on-fail pattern with no mutual-exclusion check.
        mHeathCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    mGreeAcInfo.setHealth(mGreeAcInfo.getHealth() == 0 ? 1 : 0);
                    initView();

                    DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                    param.getOpt().add(GreeAcFieldInfo.Health);
                    param.getP().add(mGreeAcInfo.getHealth());

                    mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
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

        // Light switch, same flip, send and undo-on-fail pattern, sending GreeAcFieldInfo.Lig.
        mLightCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    mGreeAcInfo.setLight(mGreeAcInfo.getLight() == 0 ? 1 : 0);
                    initView();
                    DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                    param.getOpt().add(GreeAcFieldInfo.Lig);
                    param.getP().add(mGreeAcInfo.getLight());

                    mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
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

        mNoiseLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                toActivity(GreeUzunNoiseSetActivity.class);
            }
        });

        // Energy-saving switch, same pattern, sending GreeAcFieldInfo.SaveGuid; initView also
        // shows or hides the small energy icon from this value.
        mSaveGuidCheckBox.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    mGreeAcInfo.setSaveGuid(mGreeAcInfo.getSaveGuid() == 0 ? 1 : 0);
                    initView();
                    DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                    param.getOpt().add(GreeAcFieldInfo.SaveGuid);
                    param.getP().add(mGreeAcInfo.getSaveGuid());

                    mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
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

        // Purify switch, same pattern, sending GreeAcFieldInfo.Purify.
        mPurifyCheckBox.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    mGreeAcInfo.setPurify(mGreeAcInfo.getPurify() == 0 ? 1 : 0);
                    initView();
                    DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                    param.getOpt().add(GreeAcFieldInfo.Purify);
                    param.getP().add(mGreeAcInfo.getPurify());

                    mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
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

        mAerationLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                toActivity(GreeUzunAerationActivity.class);

            }
        });

        // Fetches area and room fields before opening the area fan screen; see
        // ToAreaFanActivityTask.
        mAreaFanLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                ToAreaFanActivityTask task = new ToAreaFanActivityTask();
                task.execute();
            }
        });

        // Fetches the sleep-curve fields before opening the sleep screen; see ToSleepActivityTask.
        mSleepLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {
                new ToSleepActivityTask().execute();
            }
        });

        mHumidifyLayout.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void doOnClick(View v) {

                toActivity(GreeUzunHumidifyActivity.class);
            }
        });

        // The title bar's right button toggles power. Unlike the other switches it changes only
        // the views at once, leaving mGreeAcInfo untouched until the device confirms.
        setControlButtonOnClick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo != null) {
                    // Currently on, so the screen switches to the off look now; with the target
                    // state shown, a tap on an off unit shows the on look.
                    if (mGreeAcInfo.getPower() == 1) {
                        mVAcOpen.setVisibility(View.GONE);
                        mVAcClose.setVisibility(View.VISIBLE);
                        mCloseFloatView.setVisibility(View.VISIBLE);
                        mImageRightButton.setImageResource(R.drawable.btn_close_white);

                        // An off unit hides the extra panel, so a scrolled-down panel is brought
                        // back to the top and the slide arrow reset.
                        if (mLayoutGreeac.getScrollY() != 0) {
                            mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
                            mIVSlide.setImageResource(R.drawable.slide_up);
                            currentY = 0;
                        }
                    } else {
                        mVAcOpen.setVisibility(View.VISIBLE);
                        mVAcClose.setVisibility(View.GONE);
                        mCloseFloatView.setVisibility(View.GONE);

                        mImageRightButton.setImageResource(R.drawable.btn_open);
                    }

                    DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                    param.getOpt().add(GreeAcFieldInfo.Pow);
                    // Sends the opposite of the stored power: 0 when it is 1, otherwise 1.
                    param.getP().add(mGreeAcInfo.getPower() == 1 ? 0 : 1);
                    mGreeControlUnit.accesser(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            // Stored power changes only after success, so the next tap sends the
                            // opposite of the confirmed state.
                            mGreeAcInfo.setPower(mGreeAcInfo.getPower() == 1 ? 0 : 1);
                        }

                        @Override
                        public void fail() {
                            // Power was never changed locally, so redrawing from mGreeAcInfo
                            // restores the views to the old power state.
                            initView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Steps the pending temperature one unit and schedules a single delayed send. Celsius moves in
     * half degrees using mTemp plus mAddHalf; Fahrenheit moves in whole degrees. Called only from
     * the add and subtract buttons after their checks.
     */
    private void setTem(boolean add) {
        // Only the first tap of a burst reads the device state; later taps continue from mTemp and
        // mAddHalf so quick taps add up.
        if (!mInControlTemp) {
            if (mGreeAcInfo.getTemUn() == 0) {
                mIsCelsius = true;
                mTemp = mGreeAcInfo.getTem();
                mAddHalf = mGreeAcInfo.getAdd0_5() == 1;
            } else {
                mIsCelsius = false;
                // Fahrenheit works on a converted value built from the stored Celsius set point
                // and TemRec, and the half-degree flag is not used.
                mTemp = GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec());
            }
        }
        if (mIsCelsius) {
            // Celsius up: from 25 with no half it becomes 25.5 (half set); another tap gives 26
            // with half cleared.
            if (add) {
                if (mAddHalf) {
                    mAddHalf = false;
                    mTemp++;
                } else {
                    mAddHalf = true;
                }

                // At the top, for example 29.5 plus one step, the value is fixed at 30 with no
                // half, so 30.5 is never sent.
                if (mTemp >= MAX_TEM) {
                    mTemp = MAX_TEM;
                    mAddHalf = false;
                }
            } else {
                // Celsius down: from 25 with no half it becomes 24.5 (mTemp 24, half set); another
                // tap gives 24.
                if (!mAddHalf) {
                    mAddHalf = true;
                    mTemp--;
                } else {
                    mAddHalf = false;
                }

                // Going below the bottom, for example 16 minus one step giving 15.5, resets to 16
                // with no half.
                if (mTemp < MIN_TEM) {
                    mTemp = MIN_TEM;
                    mAddHalf = false;
                }
            }
        } else {
            if (add) {
                mTemp++;
            } else {
                mTemp--;
            }

            // Fahrenheit value is kept within 61..86 inclusive; 86 plus one stays 86.
            if (mTemp < 61) {
                mTemp = 61;
            } else if (mTemp > 86) {
                mTemp = 86;
            }
        }

        // The display shows the pending value at once, before any command is sent.
        mTemTextView.setValue(mTemp);
        // The half indicator is updated only in Celsius; in Fahrenheit it keeps whatever initView
        // last set, which is hidden.
        if (mIsCelsius) {
            mTemHalfView.setVisibility(mAddHalf ? View.VISIBLE : View.GONE);
        }

        // Set before scheduling so that initView calls from polls during the delay do not replace
        // the shown value.
        mInControlTemp = true;
        // Cancelling the previous timer drops its pending send; only the latest tap's timer fires.
        if (mTimerTemp != null) {
            mTimerTemp.cancel();
        }
        // The local reference lets the UI-thread code below tell whether mTimerTemp still belongs
        // to this tap.
        final Timer tempTimer = new Timer();
        mTimerTemp = tempTimer;
        mTimerTemp.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the timer's thread 600 ms after the last tap and reads the latest mTemp
                // and mAddHalf.
                final DeviceControlParam<Integer> param = new DeviceControlParam<Integer>();
                if (mIsCelsius) {
                    // Celsius command sends unit 0, the whole degrees and the half flag, with each
                    // field and its value appended in the same order.
                    param.getOpt().add(GreeAcFieldInfo.TemUn);
                    param.getP().add(0);
                    param.getOpt().add(GreeAcFieldInfo.SetTem);
                    param.getP().add(mTemp);
                    param.getOpt().add(GreeAcFieldInfo.Add0_5);
                    param.getP().add(mAddHalf ? 1 : 0);
                } else {
                    // Fahrenheit command sends unit 1 plus the two values GreeAcTool.tempF2C
                    // returns for mTemp, as SetTem and TemRec.
                    param.getOpt().add(GreeAcFieldInfo.TemUn);
                    param.getP().add(1);
                    int[] fTemp = GreeAcTool.tempF2C(mTemp);

                    param.getOpt().add(GreeAcFieldInfo.SetTem);
                    param.getP().add(fTemp[0]);
                    param.getOpt().add(GreeAcFieldInfo.TemRec);
                    param.getP().add(fTemp[1]);
                }
                // The control call and any view changes in its replies run on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The reference is cleared once the task is running, so a later tap
                        // schedules a fresh timer. A newer timer from a later tap is kept.
                        if (mTimerTemp == tempTimer) {
                            mTimerTemp = null;
                        }
                        mGreeControlUnit.accesserDialog(mSubDevice, param, null, new GreeNewProtocolPackControlUnit.ControlLister() {
                            @Override
                            public <T> void success(T t) {
                                // Success copies the sent values into mGreeAcInfo, so later
                                // redraws and the next burst start from them.
                                mInControlTemp = false;
                                if (mIsCelsius) {
                                    mGreeAcInfo.setTemUn(0);
                                    mGreeAcInfo.setTem(mTemp);
                                    mGreeAcInfo.setAdd0_5(mAddHalf ? 1 : 0);
                                } else {
                                    mGreeAcInfo.setTemUn(1);
                                    int[] fTemp = GreeAcTool.tempF2C(mTemp);
                                    mGreeAcInfo.setTem(fTemp[0]);
                                    mGreeAcInfo.setTemRec(fTemp[1]);
                                }
                            }

                            @Override
                            public void fail() {
                                // Failure leaves mGreeAcInfo as it was and puts the display back
                                // to its stored set point, dropping the chosen value.
                                mInControlTemp = false;
                                if (mIsCelsius) {
                                    mTemTextView.setValue(mGreeAcInfo.getTem());
                                    mTemHalfView.setVisibility(mGreeAcInfo.getAdd0_5() == 1 ? View.VISIBLE : View.GONE);
                                } else {
                                    mTemTextView.setValue(GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec()));
                                }
                            }
                        });
                    }
                });
            }
        }, 600);
    }

    /**
     * Starts a screen by class with an empty explicit intent; no extras are passed, so the target
     * must find the device state elsewhere.
     */
    private <T> void toActivity(Class<T> clazz) {
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        startActivity(intent);
    }

    /**
     * Redraws from the current state first, then starts polling; with the thread field still set,
     * no second thread starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initView();
        startRefreshGreeAcInfoTimer();
    }

    /**
     * Stops polling while the screen is not in the foreground; onResume starts a new thread.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRefreshGreeAcInfoTimer();
    }

    /**
     * Redraws every view from mGreeAcInfo and does nothing beyond the title when it is null. It
     * runs on resume, after each switch change or undo, after a failed power command and after
     * each poll, so it must stay free of side effects other than views.
     */
    private void initView() {
        setTitle(mSubDevice.getDeviceName());

        if (mGreeAcInfo != null) {
            // 新风
            if (mGreeAcInfo.getAeration() == 0) {
                mAerationLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
                mTvAerationValue.setText(String.format("/%s", getString(R.string.close)));
                mIconAerationSmall.setVisibility(View.GONE);
            } else {
                mAerationLayout.setBackgroundResource(R.drawable.list_item_white_selector);
                // Any non-zero aeration value other than 1 is shown as exhaust.
                if (mGreeAcInfo.getAeration() == 1) {
                    mTvAerationValue.setText(String.format("/%s", getString(R.string.uzun_inhale)));
                } else {
                    mTvAerationValue.setText(String.format("/%s", getString(R.string.uzun_exhaust)));
                }
                mIconAerationSmall.setVisibility(View.VISIBLE);
            }

            // 加湿 没有东西显示灰色 有东西显示白色
            if (mGreeAcInfo.getWet() == 0) {
                mHumidifyLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
                mTvHumidifyValue.setText(String.format("/%s", getString(R.string.close)));
            } else {
                mHumidifyLayout.setBackgroundResource(R.drawable.list_item_white_selector);
                // Values 1 to 6 each have their own label; any other non-zero value keeps the
                // previous text while the row turns white.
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

            // 送风和除湿模式隐藏区域送风
            if (mGreeAcInfo.getMode() == 3 || mGreeAcInfo.getMode() == 2) {
                mAreaFanLayout.setVisibility(View.GONE);
            } else {
                mAreaFanLayout.setVisibility(View.VISIBLE);
            }

            // 节能
            if (mGreeAcInfo.getSaveGuid() == 1) {
                mSaveGuidCheckBox.setBackgroundResource(R.drawable.switch_on);
                mIconEnergySavingSmall.setVisibility(View.VISIBLE);
            } else {
                mSaveGuidCheckBox.setBackgroundResource(R.drawable.switch_off);
                mIconEnergySavingSmall.setVisibility(View.GONE);
            }

            // 净化
            mPurifyCheckBox.setBackgroundResource(mGreeAcInfo.getPurify() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mPurifyLayout.setBackgroundResource(mGreeAcInfo.getPurify() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);

            // 除湿
            mDryCheckBox.setBackgroundResource(mGreeAcInfo.getDry() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mDryLayout.setBackgroundResource(mGreeAcInfo.getDry() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconDrySmall.setVisibility(mGreeAcInfo.getDry() == 1 ? View.VISIBLE : View.GONE);

            // 健康
            mHeathCheckBox.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mHeathLayout.setBackgroundResource(mGreeAcInfo.getHealth() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconHeathSmall.setVisibility(mGreeAcInfo.getHealth() == 1 ? View.VISIBLE : View.GONE);

            // 灯光
            mLightCheckBox.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mLightLayout.setBackgroundResource(mGreeAcInfo.getLight() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconLightSmall.setVisibility(mGreeAcInfo.getLight() == 1 ? View.VISIBLE : View.GONE);

            // The noise row is shown only in modes 1 and 4, and its value text comes from
            // NoiseSet.
            if (mGreeAcInfo.getMode() == 1 || mGreeAcInfo.getMode() == 4) { // 制冷 制热 噪音可以设置
                mNoiseLayout.setVisibility(View.VISIBLE);

                mNoiseLayout.setBackgroundResource(mGreeAcInfo.getNoiseSet() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
                mTvNoiseValue.setText("/" + (mGreeAcInfo.getNoiseSet() == 1 ? getString(R.string.on) : getString(R.string.off)));
            } else {
                mNoiseLayout.setVisibility(View.GONE);
            }

            // 睡眠
            if (mGreeAcInfo.getSlpMod() == 0) {
                mTvSleepValue.setText("/" + getString(R.string.off));
                mIconSleepSmall.setVisibility(View.GONE);
            } else {
                mTvSleepValue.setText("/" + getString(R.string.on));
                mIconSleepSmall.setVisibility(View.VISIBLE);
            }

            // The temperature, unit icon and half indicator are left alone while a temperature
            // change is pending, so polls do not undo the user's taps.
            if (!mInControlTemp) {
                mTemHalfView.setVisibility(View.GONE);

                if (mGreeAcInfo.getTemUn() == 0) {
                    mTemUintView.setImageResource(R.drawable.icon_celsius);
                } else {
                    mTemUintView.setImageResource(R.drawable.icon_fahrenheit);
                }

                // Eight-degree heating shows a fixed 8 in Celsius and 46 in Fahrenheit, ahead of
                // the energy-saving and normal cases.
                if (mGreeAcInfo.getSetEightTempHeat() == 1) {
                    if (mGreeAcInfo.getTemUn() == 0) {
                        mTemTextView.setValue(8);
                    } else {
                        mTemTextView.setValue(46);
                    }
                } else if (mGreeAcInfo.getEnergySaving() == 1) {
                    // Energy saving shows an image in the temperature view instead of a number.
                    mTemTextView.setRes(R.drawable.res_se);
                } else {
                    // Only stored set points in 16..30 are drawn; any other value leaves the
                    // display as it was.
                    if (mGreeAcInfo.getTem() >= 16 && mGreeAcInfo.getTem() <= MAX_TEM) {
                        if (mGreeAcInfo.getTemUn() == 0) {
                            mTemTextView.setValue(mGreeAcInfo.getTem());
                            if (mGreeAcInfo.getAdd0_5() == 1) {
                                mTemHalfView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mTemTextView.setValue(GreeAcTool.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec()));
                            mTemHalfView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // 模式
            if (mGreeAcInfo.getMode() == 4) {
                mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
            } else {
                mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);
            }
            // Mode values outside 0..4 leave the previous mode text and icon in place.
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

                default:
                    break;
            }
            // Auto mode (0) hides the temperature and unit but keeps their space (INVISIBLE),
            // while the half indicator is removed (GONE).
            if (mGreeAcInfo.getMode() == 0) {
                mTemTextView.setVisibility(View.INVISIBLE);
                mTemUintView.setVisibility(View.INVISIBLE);
                mTemHalfView.setVisibility(View.GONE);
            } else {
                mTemTextView.setVisibility(View.VISIBLE);
                mTemUintView.setVisibility(View.VISIBLE);
            }
            // Draws power from the stored state; the same views as the power button's optimistic
            // update, so after a failed command this puts them back.
            if (mGreeAcInfo.getPower() == 0) {
                mVAcOpen.setVisibility(View.GONE);
                mVAcClose.setVisibility(View.VISIBLE);
                mCloseFloatView.setVisibility(View.VISIBLE);
                mImageRightButton.setImageResource(R.drawable.btn_close_white);

                if (mLayoutGreeac.getScrollY() != 0) {
                    mLayoutGreeac.smoothScrollBy(-mLayoutGreeac.getScrollY());
                    mIVSlide.setImageResource(R.drawable.slide_up);
                    currentY = 0;
                }
            } else {
                mVAcOpen.setVisibility(View.VISIBLE);
                mVAcClose.setVisibility(View.GONE);
                mCloseFloatView.setVisibility(View.GONE);

                mImageRightButton.setImageResource(R.drawable.btn_open);
            }

            // Wind button is drawn last, from the same state.
            initWind();
        }
    }

    /**
     * One-time setup in onCreate for the wind-direction icons and the light row, which initView
     * never changes.
     */
    private void inintDomesticView() {

        mUpDownWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wind_updown_direction, 0, 0);
        mLeftRightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wind_leftright_wndirection, 0, 0);

        mLightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turbo wins over mute, and mute over the speed value; speed 6 and 7 reuse the turbo and mute
     * looks, and values outside 0..7 leave the button as it was.
     */
    private void initWind() {
        if (mGreeAcInfo.getTurWind() == 1) {
            mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_super, 0, 0);
            mWindButton.setText(R.string.super_wind);
        } else if (mGreeAcInfo.getMute() == 1) {
            mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
            mWindButton.setText(R.string.mute);
        } else {
            switch (mGreeAcInfo.getWind()) {
                case 0:
                    mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_auto, 0, 0);
                    mWindButton.setText(R.string.auto);
                    break;
                case 1:
                    mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_low, 0, 0);
                    mWindButton.setText(R.string.low_wind);
                    break;
                case 2:
                    mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midlow, 0, 0);
                    mWindButton.setText(R.string.mid_low_wind);
                    break;
                case 3:
                    mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mid, 0, 0);
                    mWindButton.setText(R.string.mid_wind);
                    break;
                case 4:
                    mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_midhigh, 0, 0);
                    mWindButton.setText(R.string.mid_high_wind);
                    break;
                case 5:
                    mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_high, 0, 0);
                    mWindButton.setText(R.string.high_wind);
                    break;
                case 6:
                    mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_super, 0, 0);
                    mWindButton.setText(R.string.super_wind);
                    break;
                case 7:
                    mWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.windspeed_mute, 0, 0);
                    mWindButton.setText(R.string.mute);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Queries the sleep mode and the 16 sleep-curve temperature fields, merges them into the
     * cached state and opens the sleep screen; a progress dialog covers the round trip.
     */
    private class ToSleepActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult> {
        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(GreeUzunAcHomeActivity.this);
            myProgressDialog.setMessage(R.string.querying);
            myProgressDialog.show();
        }

        /**
         * Runs off the UI thread; returns null on no reply or when decryption returns null, which
         * onPostExecute reports as a network error.
         */
        @Override
        protected QueryDeviceStateResult doInBackground(Void... params) {
            QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
            queryStateParam.setMac(mSubDevice.getMac());
            queryStateParam.getCols().add(GreeAcFieldInfo.SlpMod);

            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm1TemL);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm1TemH);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm2TemL);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm2TemH);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm3TemL);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm3TemH);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm4TemL);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm4TemH);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm5TemL);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm5TemH);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm6TemL);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm6TemH);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm7TemL);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm7TemH);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm8TemL);
            queryStateParam.getCols().add(GreeAcFieldInfo.DIYGra1Tm8TemH);

            // The query is serialised to JSON and encrypted with the device's public key before
            // being wrapped in the pack envelope.
            String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getPublicKey());
            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

            // Blocking network call, which is why it runs in doInBackground.
            PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
            if (result != null) {
                String data;
                // A reply with getI() 0 is decrypted with the device's public key, any other with
                // the fixed key literal.
                if (result.getI() == 0) {
                    data = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
                } else {
                    data = DecryptUnit.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
                }
                if (data != null) {
                    return JSON.parseObject(data, QueryDeviceStateResult.class);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(QueryDeviceStateResult result) {
            super.onPostExecute(result);

            // The dialog is dismissed before the result is checked, so it also closes on failure.
            myProgressDialog.dismiss();
            if (result != null) {
                // Merges only the queried fields into the existing state object and stores the
                // result back on the device before the next screen opens.
                mGreeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(result.getCols(), result.getDat(), mGreeAcInfo);
                mSubDevice.setGreeAcInfo(mGreeAcInfo);
                toActivity(GreeUzunSleepLineActivity.class);
            } else {
                CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.err_network);
            }
        }
    }

    /**
     * Starts polling only when no thread is recorded, so repeated resumes do not stack threads.
     */
    private void startRefreshGreeAcInfoTimer() {
        if (mRefreshGreeAcInfoThread == null) {
            mShouldRefresh = true;
            mRefreshGreeAcInfoThread = new RefreshGreeAcInfoThread();
            mRefreshGreeAcInfoThread.start();
        }
    }

    /**
     * Clears the flag and the field and interrupts the thread; interrupting wakes it from its 5 s
     * sleep so it sees the cleared flag and exits.
     */
    private void stopRefreshGreeAcInfoTimer() {
        if (mRefreshGreeAcInfoThread != null) {
            mShouldRefresh = false;
            mRefreshGreeAcInfoThread.interrupt();
            mRefreshGreeAcInfoThread = null;
        }
    }

    /**
     * Same query-then-open flow as ToSleepActivityTask, for the room size, installation position
     * and area fields; the parsed reply is kept in stateResult instead of being returned.
     */
    private class ToAreaFanActivityTask extends AsyncTask<Void, Void, Void> {
        private MyProgressDialog myProgressDialog;
        /**
         * Written in doInBackground and read in onPostExecute; stays null on any failure.
         */
        QueryDeviceStateResult<?> stateResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(GreeUzunAcHomeActivity.this);
            myProgressDialog.setMessage(R.string.querying);
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
            queryStateParam.setMac(mSubDevice.getMac());
            queryStateParam.getCols().add(GreeAcFieldInfo.ACStupPos);
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea1St);
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea2St);
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea3St);
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea4St);
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea5St);
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea6St);
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea7St);
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea8St);
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea9St);
            queryStateParam.getCols().add(GreeAcFieldInfo.RoomLen);
            queryStateParam.getCols().add(GreeAcFieldInfo.RoomWid);
            queryStateParam.getCols().add(GreeAcFieldInfo.RoomHigh);
            queryStateParam.getCols().add(GreeAcFieldInfo.FbidBloPer);

            String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getPublicKey());
            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

            PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
            if (result != null) {
                String data;
                if (result.getI() == 0) {
                    data = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
                } else {
                    data = DecryptUnit.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
                }
                if (data != null) {
                    stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();

            // A null stateResult means no reply or nothing to decrypt, shown as a network error.
            if (stateResult != null) {
                mGreeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), mGreeAcInfo);
                mSubDevice.setGreeAcInfo(mGreeAcInfo);
                toActivity(GreeUzunAreaFanActivity.class);
            } else {
                CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.err_network);
            }
        }
    }

    /**
     * Same query-then-open flow, fetching the FbidBloPer field and the nine area-state fields
     * before opening the up/down wind screen.
     */
    private class ToGreeUzunWindUpDownActivityTask extends AsyncTask<Void, Void, QueryDeviceStateResult> {
        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = MyProgressDialog.createDialog(GreeUzunAcHomeActivity.this);
            myProgressDialog.setMessage(R.string.querying);
            myProgressDialog.show();
        }

        @Override
        protected QueryDeviceStateResult doInBackground(Void... params) {
            QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
            queryStateParam.setMac(mSubDevice.getMac());

            queryStateParam.getCols().add(GreeAcFieldInfo.FbidBloPer);

            // 第1区
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea1St);
            // 第2区
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea2St);
            // 第3区
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea3St);
            // 第4区
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea4St);
            // 第5区
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea5St);
            // 第6区
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea6St);
            // 第7区
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea7St);
            // 第8区
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea8St);
            // 第9区
            queryStateParam.getCols().add(GreeAcFieldInfo.EnvArea9St);
            String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getPublicKey());
            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());

            PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
            if (result != null) {

                String data;
                if (result.getI() == 0) {
                    data = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
                } else {
                    data = DecryptUnit.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
                }
                if (data != null) {
                    return JSON.parseObject(data, QueryDeviceStateResult.class);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(QueryDeviceStateResult result) {
            super.onPostExecute(result);

            myProgressDialog.dismiss();
            if (result != null) {
                mGreeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(result.getCols(), result.getDat(), mGreeAcInfo);
                mSubDevice.setGreeAcInfo(mGreeAcInfo);
                toActivity(GreeUzunWindUpDownActivity.class);
            } else {
                CommonUnit.toastShow(GreeUzunAcHomeActivity.this, R.string.err_network);
            }
        }

    }

    /**
     * Polls the main-screen fields every 5 seconds while it is the recorded thread and
     * mShouldRefresh is true. Replies are merged into mGreeAcInfo and redrawn on the UI thread.
     */
    private class RefreshGreeAcInfoThread extends Thread {

        @Override
        public void run() {
            // The query is built once and reused for every poll.
            super.run();
            QueryDeviceStateParam queryStateParam = new QueryDeviceStateParam();
            queryStateParam.setMac(mSubDevice.getMac());
            queryStateParam.getCols().add(GreeAcFieldInfo.Mod);
            queryStateParam.getCols().add(GreeAcFieldInfo.WdSpd);
            queryStateParam.getCols().add(GreeAcFieldInfo.Quiet);
            queryStateParam.getCols().add(GreeAcFieldInfo.Tur);
            queryStateParam.getCols().add(GreeAcFieldInfo.Pow);
            queryStateParam.getCols().add(GreeAcFieldInfo.HeatCoolType);
            queryStateParam.getCols().add(GreeAcFieldInfo.TemUn);
            queryStateParam.getCols().add(GreeAcFieldInfo.SetTem);
            queryStateParam.getCols().add(GreeAcFieldInfo.TemRec);
            queryStateParam.getCols().add(GreeAcFieldInfo.Air);
            queryStateParam.getCols().add(GreeAcFieldInfo.Blo);
            queryStateParam.getCols().add(GreeAcFieldInfo.Health);
            queryStateParam.getCols().add(GreeAcFieldInfo.SwhSlp);
            queryStateParam.getCols().add(GreeAcFieldInfo.SvSt);
            queryStateParam.getCols().add(GreeAcFieldInfo.Lig);
            queryStateParam.getCols().add(GreeAcFieldInfo.SwingLfRig);
            queryStateParam.getCols().add(GreeAcFieldInfo.SwUpDn);
            queryStateParam.getCols().add(GreeAcFieldInfo.StHt);
            queryStateParam.getCols().add(GreeAcFieldInfo.NoiseSet);
            queryStateParam.getCols().add(GreeAcFieldInfo.CoolNoise);
            queryStateParam.getCols().add(GreeAcFieldInfo.HeatNoise);
            queryStateParam.getCols().add(GreeAcFieldInfo.Purify);
            queryStateParam.getCols().add(GreeAcFieldInfo.Add0_5);
            queryStateParam.getCols().add(GreeAcFieldInfo.Wet);
            queryStateParam.getCols().add(GreeAcFieldInfo.SaveGuid);
            queryStateParam.getCols().add(GreeAcFieldInfo.SlpMod);
            String pack = DecryptUnit.Encrypt(JSON.toJSONString(queryStateParam), mSubDevice.getPublicKey());
            PackInfoParam packInfoParam = new PackInfoParam();
            packInfoParam.setPack(pack);
            packInfoParam.setI(0);
            packInfoParam.setTcid(mSubDevice.getCid());
            packInfoParam.setUid(GreeApplaction.mUserInfoUnit.getUserId());
            packInfoParam.setCid(GreeApplaction.mUserInfoUnit.getUserCid());
            // Short delay before the first poll; an interrupt here only logs, and the loop
            // condition then decides whether to poll.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The identity check ends this thread once stop clears the field or a new thread
            // replaces it, even if mShouldRefresh has been set true again.
            while (mShouldRefresh && mRefreshGreeAcInfoThread == this) {
                try {
                    // Each pass is one blocking request; a null reply is skipped and the loop
                    // sleeps before the next try.
                    PackInfoResult result = GreeApplaction.mGreeNetWorkUint.sendData(mSubDevice.getMac(), mSubDevice.getSvr(), packInfoParam, PackInfoResult.class);
                    if (result != null) {
                        String data;
                        if (result.getI() == 0) {
                            data = DecryptUnit.Decrypt(result.getPack(), mSubDevice.getPublicKey());
                        } else {
                            data = DecryptUnit.Decrypt(result.getPack(), "YOUR_GENERIC_KEY");
                        }
                        // Logs the decrypted text, or "null" when decryption fails.
                        LogUnit.i("查询设备状态结果", data + "");
                        if (data != null) {
                            final QueryDeviceStateResult<?> stateResult = JSON.parseObject(data, QueryDeviceStateResult.class);
                            // Replies that arrive while a control command is in flight are
                            // dropped, so a poll cannot overwrite an optimistic change before the
                            // device has answered.
                            if (stateResult != null && !mGreeControlUnit.mInControl) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again on the UI thread because a command may
                                        // have started since the poll.
                                        if (!mGreeControlUnit.mInControl) {
                                            mGreeAcInfo = GreeAcFieldInfo.parseDataToAcInfo(stateResult.getCols(), stateResult.getDat(), mGreeAcInfo);
                                            mSubDevice.setGreeAcInfo(mGreeAcInfo);
                                            initView();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // Sleep between polls; an interrupt from stopRefreshGreeAcInfoTimer ends it
                    // early, and the loop test then stops the thread.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
