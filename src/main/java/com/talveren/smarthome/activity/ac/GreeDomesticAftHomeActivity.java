/*
 * Shows and controls one domestic air conditioner, the one held in GreeApplaction.mControlDevice.
 * onCreate takes the device's info entity and builds the protocol control unit, which the power
 * and temperature managers then share; it also binds the views and attaches the listeners. Most
 * switch handlers change the shared mGreeAcInfo first, redraw through initView, send only the
 * changed fields with the control unit, and undo the local change in the fail callback.
 * Temperature steps go through TempControlManager, and mInControlTemp stops initView from
 * overwriting the digits while a step is waiting for its result. A refresh manager is started in
 * onResume and stopped in onPause; its background callback runs initView on the UI thread, which
 * redraws from mGreeAcInfo.
 */
package com.talveren.smarthome.activity.ac;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.entity.SettingsEntity;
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
import com.talveren.smarthome.model.GreeDomesticAftModel;
import com.talveren.smarthome.util.device.GreeAcEmutualExclusionUtil;
import com.talveren.smarthome.util.device.GreeAcUtil;
import com.talveren.smarthome.util.device.GreeDomesticAcRefreshManager;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.talveren.smarthome.view.TemTextView;

import java.util.Timer;

/**
 * Depends on TitleActivity for setTitle, setBackVisible, setControlButtonOnClick and the inherited
 * mImageRightButton and mImageRightWord. The power handler and initView both switch those title
 * views between the on and off states, so they must agree on which image and word go with each
 * state.
 */
public class GreeDomesticAftHomeActivity extends TitleActivity {

    // Tur 强劲
    // Blo 干燥
    // Health 健康

    private FrameLayout mLayoutInfo;

    private TextView mModeText;
    /**
     * The large temperature display takes three kinds of content: numbers through setValue, a
     * drawable through setRes for energy saving, and plain text through setText for the Emod level
     * labels. Whichever initView sets last is what the user sees.
     */
    private TemTextView mTemTextView;
    private Button mTemAddButton;
    private Button mTemSubtractButton;
    private Button mWindButton;
    private Button mSweepButton;
    private Button mShareButton;

    private TextView mEnergySavingValue;

    /**
     * The device state that everything here reads and writes. Handlers change it before a command
     * is confirmed and undo the change on failure, and initView redraws from it. Handlers that
     * check it return early when it is null, and initView then sets only the title.
     */
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;

    private FrameLayout mLayoutMoreFunction;

    /**
     * initView shows this in Celsius when Add0_5 is 1, then hides it again in auto mode or while
     * Emod is above 0. During a step, setTem drives it from TempControlManager's flag instead.
     */
    private ImageView mTemHalfView;
    private ImageView mTemUintView;
    /**
     * The open and closed panels are swapped as a pair, together with mCloseFloatView and
     * mLayoutMoreFunction. Both initView and the power handler do this, and they set the same four
     * views to the same states for a given power value.
     */
    private View mVAcOpen;
    private View mVAcClose;

    private Button mTimer2Button; // 定时
    private RelativeLayout mSleepLineLayout; // 睡眠线
    private RelativeLayout mEnergyLayout; // 节能
    private RelativeLayout mPowerLayout; // 电力曲线
    private LinearLayout mPMLayout;
    private View mCloseFloatView;

    private TextView mPMValueTextView;
    private TextView mElc1Kwh;

    /**
     * The device every command and the refresh manager target. It is cast from the global
     * GreeApplaction.mControlDevice in onCreate.
     */
    private ManageDeviceEntity mManageDevice;

    private RelativeLayout mAerationLayout; // 新风
    private RelativeLayout mDryLayout; // 干燥
    private RelativeLayout mHeathLayout; // 健康
    private RelativeLayout mLightLayout; // 灯光
    private RelativeLayout mSleepEnableLayout; // 睡眠开关
    private RelativeLayout mDomesticEnergyLayout; // 节能

    private Button mAerationCheckBox;
    private Button mDryCheckBox;
    private Button mHeathCheckBox;
    private Button mLightCheckBox;
    private Button mEnergyCheckBox;
    private Button mSleepCheckBox;

    private ImageView mIconAerationSmall;
    private ImageView mIconDrySmall;
    private ImageView mIconHeathSmall;
    private ImageView mIconLightSmall;
    private ImageView mIconEnergySavingSmall;
    private ImageView mIconSleepSmall;

    private TextView mAirShowTView;
    private TextView mSleepShowTView;

    /**
     * Created once in onCreate and passed to powerManager, tempControlManager and the refresh
     * manager, so all of them send through this one instance for mManageDevice.
     */
    private GreeNewProtocolPackControlUtil mGreeControlUnit;
    /**
     * Polls device state only between onResume and onPause. Its listener is called off the UI
     * thread.
     */
    GreeDomesticAcRefreshManager mGreeDomesticAcRefreshManager;


    /**
     * Celsius bounds shared by the plus and minus handlers and initView. Plus does nothing at 30,
     * and minus does nothing at 16 unless the half degree is set. initView draws a stored value
     * only when it falls from 16 to 30 inclusive.
     */
    private final int MIN_TEM = 16;
    private final int MAX_TEM = 30;
    /**
     * Holds the target temperature while plus and minus taps are in progress, together with its
     * half-degree flag and unit, and sends it to mManageDevice. It is built on mGreeControlUnit.
     */
    private TempControlManager tempControlManager;
    PowerManager powerManager;
    private Timer mTimerTemp;
    /**
     * Set by setTem and cleared by either of its result callbacks. While it is true, initView
     * skips its temperature block, so a poll arriving mid-step cannot replace the digits the user
     * is stepping.
     */
    private boolean mInControlTemp = false; // 是否正在调整温度


    private int currentY;
    private GestureDetector mGestureDetector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findView runs, because every field there comes from
        // gree_aft_home_layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_aft_home_layout);
        setBackVisible();
        mGreeControlUnit = new GreeNewProtocolPackControlUtil(this);
        powerManager = new PowerManager(mGreeControlUnit);
        // Precondition: GreeApplaction.mControlDevice must already hold a ManageDeviceEntity when
        // this screen starts, because the next line dereferences it.
        this.mManageDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        this.mManageDevice.lockInfo = false;
        // Read once. Every handler and initView work on this reference for the rest of the
        // screen's life.
        this.mGreeAcInfo = this.mManageDevice.getGreeAcInfo();
        // Built after mGreeControlUnit exists, because it sends through that unit.
        tempControlManager = new TempControlManager(this, mGreeControlUnit);
        // 查找View
        findView();
        // 设置更多功能区域的高度
        mLayoutMoreFunction.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                SettingsEntity.P_HEIGHT - SettingsEntity.STATUS_HEIGHT - CommonUtil.dip2px(this, 82)
        ));

        // 设置监听
        setListener();

        // 初始化国内机型视图
        inintDomesticView();
        // Hides the energy row after the listeners and domestic setup have run. initView never
        // touches this view, so it stays hidden.
        mEnergyLayout.setVisibility(View.GONE);
    }

    /**
     * Binds each view by its id in gree_aft_home_layout. It must run before setListener and
     * initView, which use these fields without null checks.
     */
    private void findView() {

        this.mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
        // onCreate sets its height to SettingsEntity.P_HEIGHT minus STATUS_HEIGHT minus 82dp
        // converted to pixels. For example, with 1920, 72 and 82dp converting to 246px, the height
        // is 1920 − 72 − 246 = 1602.
        this.mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);

        this.mVAcOpen = findViewById(R.id.v_ac_open);
        this.mVAcClose = findViewById(R.id.v_ac_close);

        this.mTemTextView = (TemTextView) findViewById(R.id.ac_tem);
        this.mTemHalfView = (ImageView) findViewById(R.id.ac_tem_half);
        // The mode text doubles as a button that opens the mode screen. initView rewrites its
        // label and left icon on each pass.
        this.mModeText = (TextView) findViewById(R.id.ac_mode);
        this.mEnergySavingValue = (TextView) findViewById(R.id.energy_saving_value);

        this.mTemUintView = (ImageView) findViewById(R.id.ac_tem_unit);
        this.mTemAddButton = (Button) findViewById(R.id.btn_tem_add);
        this.mTemSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);
        this.mWindButton = (Button) findViewById(R.id.btn_wind);
        this.mSweepButton = (Button) findViewById(R.id.btn_sweep_wind);
        this.mShareButton = (Button) findViewById(R.id.btn_smartshare);
        this.mSleepCheckBox = (Button) findViewById(R.id.btn_sleep);
        this.mEnergyCheckBox = (Button) findViewById(R.id.btn_energy_saing_switch);
        this.mTimer2Button = (Button) findViewById(R.id.btn_timer2);
        this.mPMLayout = (LinearLayout) findViewById(R.id.aft_pm_layout);
        mPMValueTextView = (TextView) findViewById(R.id.tv_pm_value);
        mElc1Kwh = (TextView) findViewById(R.id.power_manager_saving_value);

        // 新风
        this.mAerationLayout = (RelativeLayout) findViewById(R.id.aeration_layout);
        // 干燥
        this.mDryLayout = (RelativeLayout) findViewById(R.id.dry_layout);
        // 健康
        this.mHeathLayout = (RelativeLayout) findViewById(R.id.heath_layout);
        // 灯光
        this.mLightLayout = (RelativeLayout) findViewById(R.id.light_layout);
        // 睡眠线
        this.mSleepLineLayout = (RelativeLayout) findViewById(R.id.sleep_line_layout);
        // 睡眠开关
        this.mSleepEnableLayout = (RelativeLayout) findViewById(R.id.sleep_layout);
        // 节能
        this.mEnergyLayout = (RelativeLayout) findViewById(R.id.energy_saing_layout);
        this.mDomesticEnergyLayout = (RelativeLayout) findViewById(R.id.domestic_energy_saing_layout);
        // 电力曲线
        this.mPowerLayout = (RelativeLayout) findViewById(R.id.power_manager_layout);

        this.mAerationCheckBox = (Button) findViewById(R.id.btn_aeration);
        this.mDryCheckBox = (Button) findViewById(R.id.btn_dry);
        this.mHeathCheckBox = (Button) findViewById(R.id.btn_heath);
        this.mLightCheckBox = (Button) findViewById(R.id.btn_light);

        this.mIconAerationSmall = (ImageView) findViewById(R.id.icon_aeration_small);
        this.mIconDrySmall = (ImageView) findViewById(R.id.icon_dry_small);
        this.mIconHeathSmall = (ImageView) findViewById(R.id.icon_heath_small);
        this.mIconLightSmall = (ImageView) findViewById(R.id.icon_light_small);
        this.mIconEnergySavingSmall = (ImageView) findViewById(R.id.icon_energy_saving_small);
        this.mIconSleepSmall = (ImageView) findViewById(R.id.icon_sleep_small);

        this.mAirShowTView = (TextView) findViewById(R.id.tv_air_show);
        this.mSleepShowTView = (TextView) findViewById(R.id.tv_sleep_show);
        // Shown while the AC is off, always together with mVAcClose, and hidden with it when the
        // AC is on.
        this.mCloseFloatView = findViewById(R.id.close_float_view);

    }

    /**
     * Attaches every click handler and creates mGreeDomesticAcRefreshManager. It is called once
     * from onCreate, and onResume relies on that field having been set here.
     */
    private void setListener() {

        // 风感
        this.mWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (GreeDomesticAftHomeActivity.this.mGreeAcInfo == null) {
                    return;
                }
                // Wind settings are refused with a toast while energy saving is 1, and otherwise
                // while 8-degree heating is 1. Energy saving is checked first, so with both on
                // only its message shows.
                if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEnergySaving() == 1) {
                    CommonUtil.toastShow(GreeDomesticAftHomeActivity.this, R.string.energy_saving_can_not_set_wind);
                } else if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getSetEightTempHeat() == 1) {
                    CommonUtil.toastShow(GreeDomesticAftHomeActivity.this, R.string.eight_temp_heat_can_not_set_wind);
                } else {
                    // 风向设置
                    CommonUtil.toActivity(GreeDomesticAftHomeActivity.this, GreeDomesticAcWindSetActivity.class);
                }

            }
        });

        // 模式
        this.mModeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (GreeDomesticAftHomeActivity.this.mGreeAcInfo == null) {
                    return;
                }

                // Opens the mode settings screen only when device info is present. Nothing is sent
                // from here.
                CommonUtil.toActivity(GreeDomesticAftHomeActivity.this, GreeDomesticAcModeSetActivity.class);

            }
        });

        // 扫风
        this.mSweepButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (GreeDomesticAftHomeActivity.this.mGreeAcInfo == null) return;
                // Passes mManageDevice to a GreeDomesticAftModel task run through execute, instead
                // of opening the sweep screen directly.
                new GreeDomesticAftModel.ToSweepActivityTask(GreeDomesticAftHomeActivity.this).execute(mManageDevice);
            }
        });

        // 智享
        this.mShareButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (GreeDomesticAftHomeActivity.this.mGreeAcInfo == null) return;
                CommonUtil.toActivity(GreeDomesticAftHomeActivity.this, GreeDomesticAftShareActivity.class);
            }
        });

        // 具体温度设置
        this.mTemTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo == null) return;
                // The exact temperature screen opens only when checkDomesticAcSetTem allows
                // setting a temperature in the current state. The check is given this activity as
                // well as the info.
                if (GreeAcEmutualExclusionUtil.checkDomesticAcSetTem(GreeDomesticAftHomeActivity.this, mGreeAcInfo)) {
                    CommonUtil.toActivity(GreeDomesticAftHomeActivity.this, GreeDomesticAcTempSetActivity.class);
                }

            }
        });

        // 增加温度
        this.mTemAddButton.setOnClickListener(new View.OnClickListener() {
            // This uses a plain View.OnClickListener, unlike most handlers here, so each tap
            // reaches setTem.
            @Override
            public void onClick(View v) {
                if (mGreeAcInfo == null) return;
                if (GreeAcEmutualExclusionUtil.checkDomesticAcSetTem(GreeDomesticAftHomeActivity.this, mGreeAcInfo)) {
                    // This compares against the last confirmed value in mGreeAcInfo, which setTem
                    // updates only on success. At 30 the tap is dropped.
                    if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getTem() != MAX_TEM) {

                        setTem(true);
                    }
                } else {

                    // When the temperature cannot be set, plus steps Emod up instead. This happens
                    // only for values of 1 or more other than 5, so 3 becomes 4, while 0 and 5 do
                    // nothing.
                    if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEmod() >= 1 && GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEmod() != 5) {
                        int value = GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEmod();
                        // The new level is written into the entity before the command is built, so
                        // getCmdByLgc receives the raised level, for example 4.
                        GreeDomesticAftHomeActivity.this.mGreeAcInfo.setEmod(++value);
                        DeviceControlParamEntity<Integer> paramEntity = GreeAcEmutualExclusionUtil.getCmdByLgc(GreeDomesticAftHomeActivity.this.mGreeAcInfo, GreeAcFieldInfoEntity.Emod, GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEmod());
                        // This sends through accesserDialog, whereas the switch handlers below use
                        // accesser. On success initView draws the level that was already stored.
                        GreeDomesticAftHomeActivity.this.mGreeControlUnit.accesserDialog(GreeDomesticAftHomeActivity.this.mManageDevice, paramEntity, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                            @Override
                            public <T> void success(T t) {
                                initView();

                            }

                            @Override
                            public void fail() {
                                // Failure lowers the level by one again, for example 4 back to 3.
                                // initView did not run before sending, so the screen still shows
                                // the old level.
                                int value1 = GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEmod();
                                GreeDomesticAftHomeActivity.this.mGreeAcInfo.setEmod(--value1);
                            }
                        });
                    }
                }


            }
        });

        // 减少温度
        this.mTemSubtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGreeAcInfo == null) return;
                if (GreeAcEmutualExclusionUtil.checkDomesticAcSetTem(GreeDomesticAftHomeActivity.this, mGreeAcInfo)) {
                    Log.i("mTemSubtractButton", mGreeAcInfo.getTem() + "---" + mGreeAcInfo.getAdd0_5());
                    // During a burst the half-degree flag is read from tempControlManager, which
                    // holds the last local change; otherwise from the value the device reported.
                    if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getTem() != MIN_TEM || (tempControlManager.GetInControlTemp() ? tempControlManager.getAddHalf() : mGreeAcInfo.getAdd0_5() == 1)) { //16度以上，或者16.5度才能下调
                        // Example: a confirmed 17 always steps; 16 with the half flag set steps;
                        // 16 without it is dropped.
                        setTem(false);
                    }
                } else {
                    // Minus steps Emod down only from 2 or more, so 2 becomes 1, while 1 and 0 are
                    // left unchanged.
                    if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEmod() >= 1 && GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEmod() != 1) {
                        int value = GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEmod();
                        GreeDomesticAftHomeActivity.this.mGreeAcInfo.setEmod(--value);
                        DeviceControlParamEntity<Integer> paramEntity = GreeAcEmutualExclusionUtil.getCmdByLgc(GreeDomesticAftHomeActivity.this.mGreeAcInfo, GreeAcFieldInfoEntity.Emod, GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEmod());
                        GreeDomesticAftHomeActivity.this.mGreeControlUnit.accesserDialog(GreeDomesticAftHomeActivity.this.mManageDevice, paramEntity, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                            @Override
                            public <T> void success(T t) {
                                initView();

                            }

                            @Override
                            public void fail() {
                                // Rollback adds one back, mirroring the plus branch, for example 1
                                // returns to 2.
                                int value1 = GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEmod();
                                GreeDomesticAftHomeActivity.this.mGreeAcInfo.setEmod(++value1);
                            }
                        });
                    }
                }


            }

        });

        // 定时
        this.mTimer2Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Opens the timer list without checking mGreeAcInfo, unlike the other navigation
                // handlers.
                CommonUtil.toActivity(GreeDomesticAftHomeActivity.this, GreeDomesticAcTimerListActivity.class);
            }
        });


        // 进入新风设置
        mAerationLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo == null) {
                    return;
                }
                // The aeration level is chosen on its own screen. This row only navigates, and
                // initView shows the level that comes back.
                CommonUtil.toActivity(GreeDomesticAftHomeActivity.this, GreeDomesticAftAirActivity.class);
            }
        });

        // 进入睡眠设置
        mSleepEnableLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo == null) {
                    return;
                }
                CommonUtil.toActivity(GreeDomesticAftHomeActivity.this, GreeDomesticAftSleepActivity.class);
            }
        });

        // 干燥开关
        mDryCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo == null) {
                    return;
                }
                // Dry can be toggled only when checkDomesticAcSetDry allows it for the current
                // state. Otherwise nothing is changed or sent.
                if (GreeAcEmutualExclusionUtil.checkDomesticAcSetDry(GreeDomesticAftHomeActivity.this, mGreeAcInfo)) {
                    // Optimistic toggle: 0 becomes 1, and any other value becomes 0. The view is
                    // redrawn before the command is sent.
                    int value = mGreeAcInfo.getDry() == 0 ? 1 : 0;
                    GreeDomesticAftHomeActivity.this.mGreeAcInfo.setDry(value);
                    initView();
                    DeviceControlParamEntity<Integer> paramEntity = new DeviceControlParamEntity<>();
                    // Opt holds field names and P holds their values at matching positions, so
                    // each add to one needs an add to the other in the same order.
                    paramEntity.getOpt().add(GreeAcFieldInfoEntity.Blo);
                    paramEntity.getP().add(mGreeAcInfo.getDry());

                    // success has nothing to do because the entity and views already show the new
                    // value.
                    mGreeControlUnit.accesser(mManageDevice, paramEntity, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                        }

                        @Override
                        public void fail() {
                            // Failure flips the value back: a tap that set 1 restores 0, and one
                            // that set 0 restores 1, then the view is redrawn.
                            int value = mGreeAcInfo.getDry() == 1 ? 0 : 1;
                            mGreeAcInfo.setDry(value);
                            initView();
                        }
                    });
                }

            }
        });

        // 健康开关
        mHeathCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo == null) {
                    return;
                }
                // Same optimistic toggle as dry, but with no exclusion check: health flips, the
                // view is redrawn, Health is sent, and failure flips it back.
                int value = GreeDomesticAftHomeActivity.this.mGreeAcInfo.getHealth() == 0 ? 1 : 0;

                mGreeAcInfo.setHealth(value);
                initView();
                DeviceControlParamEntity<Integer> paramEntity = new DeviceControlParamEntity<>();
                paramEntity.getOpt().add(GreeAcFieldInfoEntity.Health);
                paramEntity.getP().add(mGreeAcInfo.getHealth());

                mGreeControlUnit.accesser(mManageDevice, paramEntity, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                    @Override
                    public <T> void success(T t) {
                    }

                    @Override
                    public void fail() {
                        int value = mGreeAcInfo.getHealth() == 1 ? 0 : 1;
                        mGreeAcInfo.setHealth(value);
                        initView();
                    }
                });

            }
        });

        // 节能开关
        mEnergyCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo == null) {
                    return;
                }
                // Energy saving cannot be changed in mode 2 or 4, which initView's mode switch
                // draws as dry and heat. Those modes get a toast instead.
                if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getMode() != 2 && GreeDomesticAftHomeActivity.this.mGreeAcInfo.getMode() != 4) {
                    int value = GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEnergySaving() == 0 ? 1 : 0;
                    GreeDomesticAftHomeActivity.this.mGreeAcInfo.setEnergySaving(value);
                    initView();
                    DeviceControlParamEntity<Integer> paramEntity = new DeviceControlParamEntity<>();
                    paramEntity.getOpt().add(GreeAcFieldInfoEntity.SvSt);
                    paramEntity.getP().add(GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEnergySaving());
                    // Turning energy saving on also sends WdSpd, Quiet and Tur as 0, plus SwhSlp
                    // and SlpMod as 0 when sleep is 1. With sleep on, Opt is SvSt, WdSpd, Quiet,
                    // Tur, SwhSlp, SlpMod and P is 1, 0, 0, 0, 0, 0. Turning it off sends SvSt
                    // alone.
                    if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEnergySaving() == 1) {
                        paramEntity.getOpt().add(GreeAcFieldInfoEntity.WdSpd);
                        paramEntity.getOpt().add(GreeAcFieldInfoEntity.Quiet);
                        paramEntity.getOpt().add(GreeAcFieldInfoEntity.Tur);
                        paramEntity.getP().add(0);
                        paramEntity.getP().add(0);
                        paramEntity.getP().add(0);
                        if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getSleep() == 1) {
                            paramEntity.getOpt().add(GreeAcFieldInfoEntity.SwhSlp);
                            paramEntity.getP().add(0);
                            paramEntity.getOpt().add(GreeAcFieldInfoEntity.SlpMod);
                            paramEntity.getP().add(0);
                        }
                    }

                    GreeDomesticAftHomeActivity.this.mGreeControlUnit.accesser(GreeDomesticAftHomeActivity.this.mManageDevice, paramEntity, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                        @Override
                        public <T> void success(T t) {
                            // The local fields matching the zeros that were sent are cleared only
                            // after success: sleep and sleep mode if sleep was on, then turbo
                            // wind, mute and wind.
                            if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEnergySaving() == 1) {
                                if (GreeDomesticAftHomeActivity.this.mGreeAcInfo.getSleep() == 1) {
                                    GreeDomesticAftHomeActivity.this.mGreeAcInfo.setSleep(0);
                                    GreeDomesticAftHomeActivity.this.mGreeAcInfo.setSlpMod(0);
                                }
                                GreeDomesticAftHomeActivity.this.mGreeAcInfo.setTurWind(0);
                                GreeDomesticAftHomeActivity.this.mGreeAcInfo.setMute(0);
                                GreeDomesticAftHomeActivity.this.mGreeAcInfo.setWind(0);
                            }
                            initView();
                        }

                        @Override
                        public void fail() {
                            // Failure flips only energy saving back. The other fields were cleared
                            // only on success, so there is nothing else to undo.
                            int value = GreeDomesticAftHomeActivity.this.mGreeAcInfo.getEnergySaving() == 1 ? 0 : 1;
                            GreeDomesticAftHomeActivity.this.mGreeAcInfo.setEnergySaving(value);
                            initView();
                        }
                    });
                } else {
                    CommonUtil.toastShow(GreeDomesticAftHomeActivity.this, R.string.dry_heat_disable_energysaving);
                }

            }
        });

        // 灯光开关
        mLightCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo == null) {
                    return;
                }
                // Same optimistic toggle for the light, sent as Lig. Any nonzero value turns it
                // off.
                int value = GreeDomesticAftHomeActivity.this.mGreeAcInfo.getLight() == 0 ? 1 : 0;
                GreeDomesticAftHomeActivity.this.mGreeAcInfo.setLight(value);
                initView();

                DeviceControlParamEntity<Integer> paramEntity = new DeviceControlParamEntity<>();
                paramEntity.getOpt().add(GreeAcFieldInfoEntity.Lig);
                paramEntity.getP().add(GreeDomesticAftHomeActivity.this.mGreeAcInfo.getLight());

                mGreeControlUnit.accesser(mManageDevice, paramEntity, null, new GreeNewProtocolPackControlUtil.ControlLister() {
                    @Override
                    public <T> void success(T t) {
                    }

                    @Override
                    public void fail() {
                        int value = mGreeAcInfo.getLight() == 1 ? 0 : 1;
                        mGreeAcInfo.setLight(value);
                        initView();
                    }
                });


            }
        });

        // 睡眠线
        mSleepLineLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Opens the sleep line editor without checking device info.
                CommonUtil.toActivity(GreeDomesticAftHomeActivity.this, GreeAcSleepLineEditActivity.class);
            }
        });

        // PM2.5
        mPMLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Like sweep and power, the PM screen is reached through a GreeDomesticAftModel
                // task given the device.
                new GreeDomesticAftModel.ToPMActivityTask(GreeDomesticAftHomeActivity.this).execute(mManageDevice);
            }
        });
        // 电力曲线
        mPowerLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Opens the power curve through its own task with mManageDevice.
                new GreeDomesticAftModel.ToPowerActivityTask(GreeDomesticAftHomeActivity.this).execute(mManageDevice);
            }
        });
        // 控制开关
        this.setControlButtonOnClick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeAcInfo == null) {
                    return;
                }
                // The views flip to the target state right away. A device at power 1 gets the
                // closed panel, and the title button changes to offer switching on again.
                if (mGreeAcInfo.getPower() == 1) {
                    GreeDomesticAftHomeActivity.this.mVAcOpen.setVisibility(View.GONE);
                    GreeDomesticAftHomeActivity.this.mVAcClose.setVisibility(View.VISIBLE);
                    GreeDomesticAftHomeActivity.this.mCloseFloatView.setVisibility(View.VISIBLE);
                    GreeDomesticAftHomeActivity.this.mLayoutMoreFunction.setVisibility(View.GONE);
                    GreeDomesticAftHomeActivity.this.mImageRightButton.setImageResource(R.drawable.btn_close_white);
                    GreeDomesticAftHomeActivity.this.mImageRightWord.setText(R.string.switch_on);


                } else {
                    GreeDomesticAftHomeActivity.this.mVAcOpen.setVisibility(View.VISIBLE);
                    GreeDomesticAftHomeActivity.this.mVAcClose.setVisibility(View.GONE);
                    GreeDomesticAftHomeActivity.this.mCloseFloatView.setVisibility(View.GONE);
                    GreeDomesticAftHomeActivity.this.mLayoutMoreFunction.setVisibility(View.VISIBLE);
                    GreeDomesticAftHomeActivity.this.mImageRightButton.setImageResource(R.drawable.btn_open);
                    GreeDomesticAftHomeActivity.this.mImageRightWord.setText(R.string.switch_off);
                }
                // The target is the opposite of the current state: 1 sends 0, and any other value
                // sends 1.
                final int power = mGreeAcInfo.getPower() != 1 ? 1 : 0;
                // mGreeAcInfo keeps the old power until onSuccess, so a poll in between can still
                // redraw the old state.
                powerManager.controlDomesticAcPower(mManageDevice, power, true, new PowerManager.PowerResultListener() {
                    @Override
                    public void onSuccess() {
                        // This stores the power that was sent once the device accepts it. The
                        // next initView then agrees with the views already switched above.
                        mGreeAcInfo.setPower(power);
                    }

                    @Override
                    public void onFail() {
                        // On failure mGreeAcInfo still holds the old power, so initView puts every
                        // view back to match it.
                        initView();
                    }
                });
            }
        });

        // Created only after mManageDevice and mGreeControlUnit exist, because the refresh manager
        // needs both.
        mGreeDomesticAcRefreshManager =
                new GreeDomesticAcRefreshManager(mManageDevice, mGreeControlUnit, new GreeDomesticAcRefreshManager.ThreadListener() {
                    @Override
                    public void onResultListener() {
                        //从后台线程进入主线程刷新
                        GreeDomesticAftHomeActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                initView();
                            }
                        });
                    }
                });
    }

    /**
     * Steps the target one unit through TempControlManager, shows it immediately, then sends it.
     * mInControlTemp stays true until a result arrives, so polls do not redraw the digits.
     */
    private void setTem(boolean isAdd) {
        mInControlTemp = true;
        tempControlManager.changeTemp(isAdd, mManageDevice);
        mTemTextView.setValue(tempControlManager.getTemp());
        if (tempControlManager.getIsCelsius()) {
            // In Celsius the half icon follows the manager's flag. In Fahrenheit it is left as it
            // was.
            mTemHalfView.setVisibility(tempControlManager.getAddHalf() ? View.VISIBLE : View.GONE);
        }
        // greeControlUnit sends the pending value to mManageDevice, and both outcomes clear
        // mInControlTemp.
        tempControlManager.greeControlUnit(mManageDevice, new TempControlManager.TempResultListener() {
            @Override
            public void onSuccess() {
                mInControlTemp = false;
                if (tempControlManager.getIsCelsius()) {
                    // On success the confirmed value is written back into mGreeAcInfo, so later
                    // plus and minus checks and initView use it. TemUn 0 marks Celsius.
                    mGreeAcInfo.setTemUn(0);
                    mGreeAcInfo.setTem(tempControlManager.getTemp());
                    mGreeAcInfo.setAdd0_5(tempControlManager.getAddHalf() ? 1 : 0);
                    mTemTextView.setValue(tempControlManager.getTemp());
                } else {
                    // In Fahrenheit, tempF2C splits the value into a whole Celsius degree,
                    // temps[0], and TemRec, temps[1], and the half flag is cleared. initView later
                    // rebuilds the Fahrenheit figure with tempC2F from those same two fields.
                    mGreeAcInfo.setTemUn(1);
                    int[] temps = GreeAcUtil.tempF2C(tempControlManager.getTemp());
                    mGreeAcInfo.setTem(temps[0]);
                    mGreeAcInfo.setTemRec(temps[1]);
                    mGreeAcInfo.setAdd0_5(0);
                    mTemTextView.setValue(tempControlManager.getTemp());
                }

            }

            @Override
            public void onFail() {
                // On failure the display is restored from mGreeAcInfo, which still holds the last
                // confirmed value. Fahrenheit is recomputed with tempC2F.
                mInControlTemp = false;
                if (tempControlManager.getIsCelsius()) {
                    mTemTextView.setValue(mGreeAcInfo.getTem());
                    mTemHalfView.setVisibility(mGreeAcInfo.getAdd0_5() == 1 ? View.VISIBLE : View.GONE);
                } else {
                    mTemTextView.setValue(GreeAcUtil.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec()));
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Polling runs only while the screen is resumed. It pairs with the stop in onPause.
        this.mGreeDomesticAcRefreshManager.startRefreshGreeAcInfoTimer();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling so no background results try to redraw a paused screen.
        this.mGreeDomesticAcRefreshManager.stopRefreshGreeAcInfoTimer();
    }

    /**
     * Rebuilds the status views from mGreeAcInfo on the UI thread; it is called from the control
     * callbacks and the refresh listener. Later blocks override earlier ones, so the order of the
     * blocks decides what is finally shown.
     */
    private void initView() {
        // The title is set before the null check, so it appears even when there is no device info
        // yet.
        this.setTitle(mManageDevice.getDeviceName());

        if (this.mGreeAcInfo == null) return;
        // 显示新风
        String[] aftShowArray = this.getResources().getStringArray(R.array.gree_aft_air2_array);
        // The aeration value indexes the string array directly, so it must be less than the
        // array's length. The row turns white and its small icon shows for any value of 1 or more.
        this.mAirShowTView.setText("/" + aftShowArray[mGreeAcInfo.getAeration()]);
        this.mAerationLayout.setBackgroundResource(this.mGreeAcInfo.getAeration() >= 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
        this.mIconAerationSmall.setVisibility(this.mGreeAcInfo.getAeration() >= 1 ? View.VISIBLE : View.GONE);
        // 显示干燥
        mDryCheckBox.setBackgroundResource(this.mGreeAcInfo.getDry() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
        mDryLayout.setBackgroundResource(this.mGreeAcInfo.getDry() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
        mIconDrySmall.setVisibility(this.mGreeAcInfo.getDry() == 1 ? View.VISIBLE : View.GONE);
        // 显示健康
        mHeathCheckBox.setBackgroundResource(this.mGreeAcInfo.getHealth() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
        mHeathLayout.setBackgroundResource(this.mGreeAcInfo.getHealth() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
        mIconHeathSmall.setVisibility(this.mGreeAcInfo.getHealth() == 1 ? View.VISIBLE : View.GONE);
        // 显示睡眠
        int sleep = this.mGreeAcInfo.getSleep();

        // SlpMod 2 with sleep 0 counts as sleep on. This writes 1 back into mGreeAcInfo, not just
        // into the view.
        if (sleep == 0 && this.mGreeAcInfo.getSlpMod() == 2) {
            this.mGreeAcInfo.setSleep(1);
        }

        String[] sleepShowArray = this.getResources().getStringArray(R.array.gree_aft_sleep2_array);
        // SlpMod also indexes gree_aft_sleep2_array directly. A SlpMod of 0 draws the row gray
        // with no icon.
        this.mSleepShowTView.setText("/" + sleepShowArray[this.mGreeAcInfo.getSlpMod()]);
        mSleepEnableLayout.setBackgroundResource((this.mGreeAcInfo.getSlpMod() == 0) ? R.drawable.list_item_gray_selector : R.drawable.list_item_white_selector);
        mIconSleepSmall.setVisibility((this.mGreeAcInfo.getSlpMod() == 0) ? View.GONE : View.VISIBLE);
        // 显示灯光
        mLightCheckBox.setBackgroundResource(this.mGreeAcInfo.getLight() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
        mLightLayout.setBackgroundResource(this.mGreeAcInfo.getLight() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
        mIconLightSmall.setVisibility(this.mGreeAcInfo.getLight() == 1 ? View.VISIBLE : View.GONE);

        // 睡眠
        mIconSleepSmall.setVisibility((this.mGreeAcInfo.getSleep() == 1) ? View.VISIBLE : View.GONE);

        // 显示温度
        if (!mInControlTemp) { //调温时不要改变温度显示--START
            // The half icon is hidden at the start of each pass and shown again below only in
            // Celsius with Add0_5 at 1.
            this.mTemHalfView.setVisibility(View.GONE);
            if (this.mGreeAcInfo.getTemUn() == 0) {
                mTemUintView.setImageResource(R.drawable.icon_celsius);
            } else {
                mTemUintView.setImageResource(R.drawable.icon_fahrenheit);
            }
            // 8-degree heating shows the fixed values 8 in Celsius or 46 in Fahrenheit. It takes
            // priority over energy saving and the stored temperature.
            if (this.mGreeAcInfo.getSetEightTempHeat() == 1) {
                if (this.mGreeAcInfo.getTemUn() == 0) {
                    this.mTemTextView.setValue(8);
                } else {
                    this.mTemTextView.setValue(46);
                }
            } else {
                if (this.mGreeAcInfo.getEnergySaving() == 1) {
                    // Energy saving replaces the digits with the res_se drawable.
                    this.mTemTextView.setRes(R.drawable.res_se);
                } else {
                    // A stored value outside 16 to 30 leaves the digits as they were; for example,
                    // 31 is not drawn.
                    if (this.mGreeAcInfo.getTem() >= MIN_TEM && this.mGreeAcInfo.getTem() <= MAX_TEM) {
                        if (this.mGreeAcInfo.getTemUn() == 0) {
                            this.mTemTextView.setValue(this.mGreeAcInfo.getTem());
                            if (this.mGreeAcInfo.getAdd0_5() == 1) {
                                this.mTemHalfView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // The Fahrenheit figure is derived from the Celsius degree plus TemRec
                            // through tempC2F, and no half icon is shown.
                            this.mTemTextView.setValue(GreeAcUtil.tempC2F(this.mGreeAcInfo.getTem(), this.mGreeAcInfo.getTemRec()));
                            this.mTemHalfView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } // 调温时不要改变温度显示--END
        // 显示模式
        if (this.mGreeAcInfo.getMode() == 4) {
            this.mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
        } else {
            this.mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);
        }

        // 自动模式或 Emod 模式下不显示半度
        if (this.mGreeAcInfo.getMode() == 0 || this.mGreeAcInfo.getEmod() > 0) {
            this.mTemHalfView.setVisibility(View.GONE);
        }
        // 显示当前模式
        switch (this.mGreeAcInfo.getMode()) {
            case 0:
                this.mModeText.setText(R.string.mode_auto);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_auto_gray, 0, 0, 0);
                break;
            case 1:
                this.mModeText.setText(R.string.mode_cool);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_cool_gray, 0, 0, 0);
                break;
            case 2:
                this.mModeText.setText(R.string.mode_dry);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_dry_gray, 0, 0, 0);
                break;
            case 3:
                this.mModeText.setText(R.string.mode_blast);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_blast_gray, 0, 0, 0);
                break;
            case 4:
                this.mModeText.setText(R.string.mode_heat);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_heat_gray, 0, 0, 0);
                break;
        }

        // 显示节能
        if (this.mGreeAcInfo.getElcErg() == 1) {
            this.mTemTextView.setRes(R.drawable.res_se);
            this.mTemUintView.setVisibility(View.INVISIBLE);
        }
        // 显示关机
        if (this.mGreeAcInfo.getPower() == 0) {
            this.mVAcOpen.setVisibility(View.GONE);
            this.mVAcClose.setVisibility(View.VISIBLE);
            this.mCloseFloatView.setVisibility(View.VISIBLE);
            this.mLayoutMoreFunction.setVisibility(View.GONE);
            GreeDomesticAftHomeActivity.this.mImageRightButton.setImageResource(R.drawable.btn_close_white);
            GreeDomesticAftHomeActivity.this.mImageRightWord.setText(R.string.switch_on);


        } else {
            this.mVAcOpen.setVisibility(View.VISIBLE);
            this.mVAcClose.setVisibility(View.GONE);
            this.mCloseFloatView.setVisibility(View.GONE);
            this.mLayoutMoreFunction.setVisibility(View.VISIBLE);
            GreeDomesticAftHomeActivity.this.mImageRightButton.setImageResource(R.drawable.btn_open);
            GreeDomesticAftHomeActivity.this.mImageRightWord.setText(R.string.switch_off);


        }
        // Auto mode hides the temperature and unit. An Emod above 0 brings the temperature back in
        // the next step.
        if (this.mGreeAcInfo.getMode() == 0) {
            this.mTemTextView.setVisibility(View.INVISIBLE);
            this.mTemUintView.setVisibility(View.INVISIBLE);
        } else {
            this.mTemTextView.setVisibility(View.VISIBLE);
            this.mTemUintView.setVisibility(View.VISIBLE);
        }

        if (this.mGreeAcInfo.getEmod() > 0) {
            this.mTemTextView.setVisibility(View.VISIBLE);
        }

        // Emod 1 to 5 replace the temperature with that level's label, hide the unit and relabel
        // the mode text without an icon. For example, mode 0 with Emod 3 shows aft_emod_3 in the
        // temperature view that auto mode had hidden; Emod 0 keeps the normal display.
        switch (this.mGreeAcInfo.getEmod()) {
            case 1:
                mTemTextView.setText(this.getString(R.string.aft_emod_1));
                mTemUintView.setVisibility(View.GONE);
                this.mModeText.setText(R.string.aft_emode);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 2:
                mTemTextView.setText(this.getString(R.string.aft_emod_2));
                mTemUintView.setVisibility(View.GONE);
                this.mModeText.setText(R.string.aft_emode);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 3:
                mTemTextView.setText(this.getString(R.string.aft_emod_3));
                mTemUintView.setVisibility(View.GONE);
                this.mModeText.setText(R.string.aft_emode);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 4:
                mTemTextView.setText(this.getString(R.string.aft_emod_4));
                mTemUintView.setVisibility(View.GONE);
                this.mModeText.setText(R.string.aft_emode);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 5:
                mTemTextView.setText(this.getString(R.string.aft_emod_5));
                mTemUintView.setVisibility(View.GONE);
                this.mModeText.setText(R.string.aft_emode);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }

        if (this.mGreeAcInfo.getEmod() > 0) {
            this.mTemTextView.setVisibility(View.VISIBLE);
        }

        switch (this.mGreeAcInfo.getEmod()) {
            case 1:
                mTemTextView.setText(this.getString(R.string.aft_emod_1));
                mTemUintView.setVisibility(View.GONE);
                this.mModeText.setText(R.string.aft_emode);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 2:
                mTemTextView.setText(this.getString(R.string.aft_emod_2));
                mTemUintView.setVisibility(View.GONE);
                this.mModeText.setText(R.string.aft_emode);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 3:
                mTemTextView.setText(this.getString(R.string.aft_emod_3));
                mTemUintView.setVisibility(View.GONE);
                this.mModeText.setText(R.string.aft_emode);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 4:
                mTemTextView.setText(this.getString(R.string.aft_emod_4));
                mTemUintView.setVisibility(View.GONE);
                this.mModeText.setText(R.string.aft_emode);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 5:
                mTemTextView.setText(this.getString(R.string.aft_emod_5));
                mTemUintView.setVisibility(View.GONE);
                this.mModeText.setText(R.string.aft_emode);
                this.mModeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }
        // 显示风感
        GreeDomesticAcModel.initWind(this.mGreeAcInfo, this.mWindButton);
        //显示PM 2.5值
        this.mPMLayout.setVisibility(View.VISIBLE);
        int PM = this.mGreeAcInfo.getPM2P5();
        String pmValue = new String();
        // PM2P5 levels 1 and 2 both show the best label, 3 shows good, 4 normal and 5 bad. Any
        // other value leaves pmValue with no label.
        switch (PM) {
            case 1:
                pmValue = getResources().getString(R.string.pm_level_best);
                mPMValueTextView.setText(R.string.pm_level_best);
                break;
            case 2:
                pmValue = getResources().getString(R.string.pm_level_best);
                mPMValueTextView.setText(R.string.pm_level_best);
                break;
            case 3:
                pmValue = getResources().getString(R.string.pm_level_good);
                mPMValueTextView.setText(R.string.pm_level_good);
                break;
            case 4:
                pmValue = getResources().getString(R.string.pm_level_normal);
                mPMValueTextView.setText(R.string.pm_level_normal);
                break;
            case 5:
                pmValue = getResources().getString(R.string.pm_level_bad);
                mPMValueTextView.setText(R.string.pm_level_bad);
                break;
        }
        //显示健康和PM2.5值的级别
        if (this.mGreeAcInfo.getHealth() == 1) {
            pmValue = pmValue + "   " + getResources().getString(R.string.pm_air_clear_open);
            mPMValueTextView.setText(pmValue);
        } else
            mPMValueTextView.setText(pmValue);
        // This fixed text is set on every pass and does not depend on device data.
        mElc1Kwh.setText("/ 1度=1小时");

    }

    // 国内机型初始化
    private void inintDomesticView() {
        // Sets the open icons on the sweep and share buttons and shows the light row, once from
        // onCreate. initView does not reset any of these.
        mSweepButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_sweep_open, 0, 0);
        mShareButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_smartshare_open, 0, 0);
        mLightLayout.setVisibility(View.VISIBLE);
    }
}
