/*
 * Shows and controls one Gree air conditioner. onCreate takes the device held in
 * GreeApplaction.mControlDevice, reads its AC info entity and builds a GreeAcHomePresenter around
 * it, then binds the views and the click handlers. Each tap either calls a presenter setter or
 * asks the presenter to open a sub-page with a request code, and the results of those pages come
 * back to the presenter through onActivityResult. The presenter updates the screen by calling
 * initView, which redraws on the UI thread, and the IGreeAcHomeView setters, which switch icons,
 * backgrounds and visibility.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.interfaces.IUnitModel;
import com.talveren.smarthome.manager.UnitModelImpl;
import com.talveren.smarthome.presenter.ac.GreeAcHomePresenter;
import com.talveren.smarthome.view.TemTextView;

/**
 * 格力空调控制页面
 */
public class GreeAcHomeActivity extends TitleActivity implements GreeAcHomePresenter.IGreeAcHomeView {

    // 左右摆风按钮
    private Button mLeftRightButton;

    // 上下摆风按钮
    private Button mUpDownWindButton;

    // 睡眠设置按钮
    private Button mSleepCheckBox;

    // 定时器按钮
    private Button mTimer2Button;

    // 换气模块
    private RelativeLayout mAerationLayout;

    // 换气按钮
    private Button mAerationCheckBox;

    // 干燥模块
    private RelativeLayout mDryLayout;

    // 干燥按钮
    private Button mDryCheckBox;

    // 灯光模块
    private RelativeLayout mLightLayout;

    // 灯光按钮
    private Button mLightCheckBox;

    // 健康模块
    private RelativeLayout mHeathLayout;

    // 健康按钮
    private Button mHeathCheckBox;

    // 温度调整加号按钮
    private Button mTemAddButton;

    // 温度调整减号按钮
    private Button mTemSubtractButton;

    private RelativeLayout mLayoutControl;
    /**
     * Info panel; setModeBackgroundView swaps its background between the yellow drawable and the
     * normal one.
     */
    private FrameLayout mLayoutInfo;
    /**
     * Holds the extra function rows. It is hidden when the unit reports an error or when
     * setSwitchView gets false, and shown again when setSwitchView gets true.
     */
    private FrameLayout mLayoutMoreFunction;

    // 温度显示TextView
    private TemTextView mTemTextView;

    /**
     * Temperature unit icon, hidden and shown together with mTemTextView depending on the mode.
     */
    private ImageView mTemUnit;
    // 工作模式
    private TextView mModeText;

    // 节能模块时值
    private TextView mEnergySavingValue;

    // 节能模块
    private RelativeLayout mEnergyLayout;
    /**
     * Electricity-line row. It is shown only when getOutMID() is non-zero, and a tap asks the
     * presenter to query the curve.
     */
    private RelativeLayout mElcLineLayout;
    /**
     * Sleep-line row; a tap opens GreeAcSleepLineEditActivity.
     */
    private RelativeLayout mSleepLineLayout;
    // 睡眠功能模块
    private RelativeLayout mSleepEnableLayout;

    // 节能模块小图标
    private ImageView mIconEnergySavingSmall;

    // 换气模块小图标
    private ImageView mIconAerationSmall;

    // 干燥模块小图标
    private ImageView mIconDrySmall;

    // 健康模块小图标
    private ImageView mIconHeathSmall;

    // 睡眠模块小图标
    private ImageView mIconSleepSmall;

    // 灯光模块小图标
    private ImageView mIconLightSmall;

    // 风模块按钮
    private Button mWindButton;

    // ac开View
    private View mVAcOpen;
    // ac关View
    private View mVAcClose;

    //关机黑色透明遮罩层
    private View mCloseFloatView;

    /**
     * AC state read once from mSubDevice in onCreate. When it is null, initUIView sets only the
     * title and leaves every other view as it is.
     */
    private GreeDomesticDoAcInfoEntity mGreeAcInfo;

    /**
     * The device being controlled, taken from the application-wide GreeApplaction.mControlDevice.
     * The mode page reads the same global field.
     */
    private SubDeviceEntity mSubDevice;

    // 回调处理页面逻辑
    private GreeAcHomePresenter acHomePresenter;

    // 故障信息布局
    private FrameLayout mlayout_error_layout;

    IUnitModel unitModel ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ac_home_layout);
        setBackVisible();
        // The cast has no check, so the global must hold a SubDeviceEntity before this page
        // starts. Otherwise onCreate throws a ClassCastException, or a NullPointerException on the
        // next line if the global is null.
        mSubDevice = (SubDeviceEntity) GreeApplaction.mControlDevice;
        // Clears lockInfo on the shared device object itself, so any other code holding the same
        // object sees the flag as false from here on.
        mSubDevice.lockInfo = false;
        mGreeAcInfo = mSubDevice.getGreeAcInfo();
        // The presenter must exist before findView runs, because findView ends by calling
        // acHomePresenter.initSwitchView.
        acHomePresenter = new GreeAcHomePresenter(this, this, mSubDevice);
        unitModel = new UnitModelImpl(this);
        findView();
        setListener();
    }

    private void findView() {
        mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
        mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
        mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);
        mVAcOpen = findViewById(R.id.v_ac_open);
        mVAcClose = findViewById(R.id.v_ac_close);
        // 温度显示初始化
        mTemTextView = (TemTextView)findViewById(R.id.ac_tem);

        mTemUnit = (ImageView)findViewById(R.id.ac_tem_unit);

        // 设置模式Text
        mModeText = (TextView)findViewById(R.id.ac_mode);

        // 节能模块时间值
        mEnergySavingValue = (TextView)findViewById(R.id.energy_saving_value);

        // 温度加减按钮
        mTemAddButton = (Button)findViewById(R.id.btn_tem_add);
        mTemSubtractButton = (Button)findViewById(R.id.btn_tem_subtract);

        // 风设置按钮
        mWindButton = (Button) findViewById(R.id.btn_wind);

        // 上下摆风按钮
        mUpDownWindButton = (Button)findViewById(R.id.btn_up_down_wind);

        // 左右摆风按钮
        mLeftRightButton = (Button)findViewById(R.id.btn_left_right_wind);

        // 睡眠开关按钮
        mSleepCheckBox = (Button)findViewById(R.id.btn_sleep);
        // 定时器按钮
        mTimer2Button = (Button)findViewById(R.id.btn_timer2);

        // 换气模块布局
        mAerationLayout = (RelativeLayout) findViewById(R.id.aeration_layout);

        // 干燥模块布局
        mDryLayout = (RelativeLayout) findViewById(R.id.dry_layout);

        // 健康模块布局
        mHeathLayout = (RelativeLayout) findViewById(R.id.heath_layout);

        // 灯光模块布局
        mLightLayout = (RelativeLayout) findViewById(R.id.light_layout);

        // 睡眠曲线编辑布局
        mSleepLineLayout = (RelativeLayout) findViewById(R.id.sleep_line_layout);

        // 睡眠模块布局
        mSleepEnableLayout = (RelativeLayout) findViewById(R.id.sleep_layout);

        // 节能模块布局
        mEnergyLayout = (RelativeLayout) findViewById(R.id.energy_saing_layout);
        //电量曲线模块
        mElcLineLayout = (RelativeLayout) findViewById(R.id.elec_line_layout);

        // 换气模块按钮
        mAerationCheckBox = (Button) findViewById(R.id.btn_aeration);

        // 干燥模块按钮
        mDryCheckBox = (Button) findViewById(R.id.btn_dry);

        // 健康模块按钮
        mHeathCheckBox = (Button) findViewById(R.id.btn_heath);

        // 灯光模块按钮
        mLightCheckBox = (Button) findViewById(R.id.btn_light);

        // 换气模块小图标
        mIconAerationSmall = (ImageView)findViewById(R.id.icon_aeration_small);

        // 干燥模块小图标
        mIconDrySmall = (ImageView)findViewById(R.id.icon_dry_small);

        // 健康模块小图标
        mIconHeathSmall = (ImageView)findViewById(R.id.icon_heath_small);

        // 灯光模块小图标
        mIconLightSmall = (ImageView)findViewById(R.id.icon_light_small);

        // 节能模块小图标
        mIconEnergySavingSmall = (ImageView)findViewById(R.id.icon_energy_saving_small);

        // 睡眠模块小图标
        mIconSleepSmall = (ImageView)findViewById(R.id.icon_sleep_small);

        mCloseFloatView = findViewById(R.id.close_float_view);

        //空调故障信息
        mlayout_error_layout = (FrameLayout)findViewById(R.id.layout_error_layout);

        // Hands the title bar's right button, inherited from TitleActivity, to the presenter.
        // setSwitchView changes the image of this same button later.
        acHomePresenter.initSwitchView(mImageRightButton);
    }

    private void setListener() {
        // 风模块按钮事件
        mWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Request code 2 marks the wind page, and onActivityResult passes it on to the
                // presenter.
                acHomePresenter.turnToActivity(GreeAcWindSetActivity.class, 2);
            }
        });

        // 设置模式点击事件，跳转页面
        mModeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The mode page uses request code 0, the same code as the timer list and the
                // sleep-line page, so the presenter cannot tell results from these three pages
                // apart by request code alone.
                acHomePresenter.turnToActivity(GreeAcModeSetActivity.class, 0);
            }
        });
        mTemTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Tapping the temperature value opens the temperature page with request code 1.
                acHomePresenter.turnToActivity(GreeAcTempSetActivity.class, 1);
            }
        });

        // 温度加事件处理函数
        mTemAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike most handlers here, this one is a plain View.OnClickListener, so every
                // tap reaches setTem. The add button passes true and the subtract button passes
                // false, and the presenter gets the TextView it should update.
                acHomePresenter.setTem(mTemTextView, true);
            }
        });

        // 温度减事件处理函数
        mTemSubtractButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                acHomePresenter.setTem(mTemTextView, false);
            }
        });

        mTimer2Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                acHomePresenter.turnToActivity(GreeAcTimerListActivity.class,0);
            }
        });

        // 换气模块按钮
        mAerationCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The aeration, dry and sleep handlers do not change any switch image themselves.
                // The images change only when the presenter calls setAreationView, setDryView or
                // setSleepView.
                acHomePresenter.setAeration();
            }
        });

        // 干燥模块按钮
        mDryCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                acHomePresenter.setDry();
            }
        });

        // 睡眠模块按钮
        mSleepCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                acHomePresenter.setSleep();
            }
        });

        // 灯光模块按钮，暂不支持
        mLightCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                CommonUtil.toastShow(GreeAcHomeActivity.this, R.string.not_support_this_function);
            }
        });

        // 睡眠曲线编辑点击事件
        mSleepLineLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                acHomePresenter.turnToActivity(GreeAcSleepLineEditActivity.class,0);
            }
        });

        // 电量曲线点击事件
        mElcLineLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The electricity curve is queried through the presenter instead of opening a page
                // from here.
                acHomePresenter.queryElcLine();
            }
        });

        // The whole energy row is the tap target, and no separate switch button exists for it.
        mEnergyLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                acHomePresenter.setEnergy();
            }
        });

        // 开关事件
        setControlButtonOnClick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Title-bar power switch from TitleActivity. This page shows the new power state
                // only when setSwitchView is called.
                acHomePresenter.setSwitch();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the presenter along with the request codes set in setListener:
        // 0 for mode, timer and sleep line, 1 for temperature and 2 for wind.
        acHomePresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the health row on every resume, before the presenter runs. setHealthView changes
        // only the row's backgrounds, so nothing in this class shows the row again.
        mHeathLayout.setVisibility(View.GONE);
        acHomePresenter.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the presenter's onResume call above.
        acHomePresenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 初始化整个界面
    public void initUIView(){
        // The title is set even when no AC info is available.
        setTitle(mSubDevice.getSubDeviceName());
        if(mGreeAcInfo!=null){
            // An error flag of 1 replaces the function rows with the error layout and skips every
            // other update. The mode, temperature, switch and background views therefore keep
            // whatever they showed before.
            if(mGreeAcInfo.getGetEr()==1) {
                mLayoutMoreFunction.setVisibility(View.GONE);
                mlayout_error_layout.setVisibility(View.VISIBLE);
            }else {
                mlayout_error_layout.setVisibility(View.GONE);
                //设置换气
                acHomePresenter.setAreationView();

                //设置干燥
                acHomePresenter.setDryView();

                // 设置健康
                acHomePresenter.setHealthView();
                // getOutMID() decides the electricity row. A non-zero value shows the row with the
                // gray selector background, and zero hides it.
                if(mGreeAcInfo.getOutMID()!=0){
                    mElcLineLayout.setVisibility(View.VISIBLE);
                    mElcLineLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
                }else {
                    mElcLineLayout.setVisibility(View.GONE);
                }

                // 设置睡眠
                acHomePresenter.setSleepView();

                // In mode 0 the temperature and its unit become INVISIBLE rather than GONE, so
                // they keep their space in the layout. In any other mode the presenter fills in
                // the value.
                if(mGreeAcInfo.getMode() == 0){
                    mTemTextView.setVisibility(View.INVISIBLE);
                    mTemUnit.setVisibility(View.INVISIBLE);
                }else {
                    mTemTextView.setVisibility(View.VISIBLE);
                    mTemUnit.setVisibility(View.VISIBLE);
                    acHomePresenter.setTemView(mTemTextView);
                }

                // 背景颜色
                acHomePresenter.setBackgroundView();

                // 设置模式
                acHomePresenter.setModeView(mModeText);

                // 开关View
                acHomePresenter.setSwitchView();

                // 节能模块
                acHomePresenter.setEnergyView(mEnergySavingValue, mEnergyLayout, mIconEnergySavingSmall);
                acHomePresenter.setWindView(mWindButton);
            }
        }
    }

    /**
     * 设置开关View
     * @param isOpen 是否是打开
     */
    @Override
    public void setSwitchView(final boolean isOpen) {
        // Open: the open view shows, the closed view and the dark overlay are hidden, and the
        // function rows appear. The title word reads switch_off while the unit is open and
        // switch_on while it is closed.
        if (isOpen) {
            mVAcOpen.setVisibility(View.VISIBLE);
            mVAcClose.setVisibility(View.GONE);
            mCloseFloatView.setVisibility(View.GONE);
            mImageRightButton.setImageResource(R.drawable.btn_open);
            mImageRightWord.setText(R.string.switch_off);

            mLayoutMoreFunction.setVisibility(View.VISIBLE);
        } else {
            mVAcOpen.setVisibility(View.GONE);
            mVAcClose.setVisibility(View.VISIBLE);
            mCloseFloatView.setVisibility(View.VISIBLE);
            mImageRightButton.setImageResource(R.drawable.btn_close_white);
            mImageRightWord.setText(R.string.switch_on);

            // Closing also hides the function rows, so only a later setSwitchView(true) brings
            // them back.
            mLayoutMoreFunction.setVisibility(View.GONE);
        }
    }

    /**
     * 运行模式背景色
     * @param isNeed 是否使用黄色背景
     */
    @Override
    public void setModeBackgroundView(final boolean isNeed) {
        // Only the info panel background changes here; true picks the yellow drawable.
        if (isNeed) {
            mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
        } else {
            mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);
        }
    }

    /**
     * 睡眠功能View
     * @param isSleep 是否打开睡眠
     */
    @Override
    public void setSleepView(final boolean isSleep) {
        // On sets the switch image to on, gives the row the white selector and shows the small
        // sleep icon, and off reverses all three. The health and aeration setters follow the same
        // pattern.
        if (isSleep) {
            mSleepCheckBox.setBackgroundResource(R.drawable.switch_on);
            mSleepEnableLayout.setBackgroundResource(R.drawable.list_item_white_selector);
            mIconSleepSmall.setVisibility(View.VISIBLE);
        } else {
            mSleepCheckBox.setBackgroundResource(R.drawable.switch_off);
            mSleepEnableLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
            mIconSleepSmall.setVisibility(View.GONE);
        }
    }

    /**
     * 健康模块View
     * @param isHealth 是否打开健康模块
     */
    @Override
    public void setHealthView(final boolean isHealth) {
        if (isHealth) {
            mHeathCheckBox.setBackgroundResource(R.drawable.switch_on);
            mHeathLayout.setBackgroundResource(R.drawable.list_item_white_selector);
            mIconHeathSmall.setVisibility(View.VISIBLE);
        } else {
            mHeathCheckBox.setBackgroundResource(R.drawable.switch_off);
            mHeathLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
            mIconHeathSmall.setVisibility(View.GONE);
        }
    }


    /**
     * 干燥模块View
     * @param hasDry 当前是否有干燥功能
     * @param isDry 是否打开干燥模块
     */
    @Override
    public void setDryView(final boolean hasDry, final boolean isDry) {
        // When hasDry is false the whole row and its small icon are hidden and isDry is not read.
        // The aeration, sleep and health rows have no such case and keep their visibility.
        if (hasDry) {
            mDryLayout.setVisibility(View.VISIBLE);
            if (isDry) {
                mIconDrySmall.setVisibility(View.VISIBLE);
                mDryCheckBox.setBackgroundResource(R.drawable.switch_on);
                mDryLayout.setBackgroundResource(R.drawable.list_item_white_selector);
            } else {
                mIconDrySmall.setVisibility(View.GONE);
                mDryCheckBox.setBackgroundResource(R.drawable.switch_off);
                mDryLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
            }
        } else {
            mIconDrySmall.setVisibility(View.GONE);
            mDryLayout.setVisibility(View.GONE);
        }
    }
    /**
     * 换气模块View
     * @param isAreation 是否开启换气
     */
    @Override
    public void setAreationView(final boolean isAreation) {
        if (isAreation) {
            mAerationCheckBox.setBackgroundResource(R.drawable.switch_on);
            mAerationLayout.setBackgroundResource(R.drawable.list_item_white_selector);
            mIconAerationSmall.setVisibility(View.VISIBLE);
        } else {
            mAerationCheckBox.setBackgroundResource(R.drawable.switch_off);
            mAerationLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
            mIconAerationSmall.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView() {
        // runOnUiThread lets the presenter call initView from any thread. On the UI thread the
        // redraw runs at once; from another thread it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initUIView();
            }
        });
    }
}
