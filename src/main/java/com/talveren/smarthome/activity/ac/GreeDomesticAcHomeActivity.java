/*
 * Displays and controls one air-conditioner sub-device. A presenter owns the device state
 * (mGreeAcInfo, mSubDevice, mGreeControlUnit) and the animation handlers, and it sends commands.
 * The activity reads those presenter fields directly and redraws every widget from them in
 * initView. onCreate builds the presenter before findView and setListener, because the listeners
 * and the refresh manager read its fields. onResume redraws and starts periodic polling, onPause
 * stops it, and each poll result is posted back to the main thread into initView. Holding a voice
 * button starts speech recognition and a layered ripple animation, releasing it hands analysis to
 * the presenter, and recognized text returns through recCallback.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.model.GreeDomesticAcModel;
import com.talveren.smarthome.presenter.ac.GreeDomesticAcHomePresent;
import com.talveren.smarthome.util.MyRecognitionListener;
import com.talveren.smarthome.util.VoiceHelperUtil;
import com.talveren.smarthome.util.device.GreeAcEmutualExclusionUtil;
import com.talveren.smarthome.util.device.GreeDomesticAcRefreshManager;
import com.talveren.smarthome.view.TemTextView;

/**
 * Plays the view role for the presenter: the presenter calls back through IDomesticAcView for
 * temperature text, the unit icon and ripple animations, while the activity calls presenter
 * methods for every user action.
 */
public class GreeDomesticAcHomeActivity extends TitleActivity implements IDomesticAcView {
    /**
     * Created in onCreate with this activity as both context and view. Almost every listener
     * dereferences it, so it must exist before setListener runs.
     */
    private GreeDomesticAcHomePresent mGreeDomesticAcHomePresent;
    /**
     * Built at the end of setListener. Its timer runs only between onResume and onPause.
     */
    GreeDomesticAcRefreshManager mGreeDomesticAcRefreshManager;
    private FrameLayout mLayoutInfo;
    private RelativeLayout mLayoutControl;
    private FrameLayout mLayoutMoreFunction;
    private View mVAcOpen;
    private View mVAcClose;
    private TextView mModeText;
    private TemTextView mTemTextView;
    private Button mWindButton;
    private Button mUpDownWindButton;
    private Button mLeftRightButton;
    private Button mSleepCheckBox;
    private Button mEnergyCheckBox;
    private Button mTimer2Button;
    private Button mTemAddButton;
    private Button mTemSubtractButton;
    private RelativeLayout mAerationLayout;
    private RelativeLayout mDryLayout;
    private RelativeLayout mHeathLayout;
    private RelativeLayout mLightLayout;
    private RelativeLayout mSleepLineLayout;
    private RelativeLayout mSleepEnableLayout;
    private RelativeLayout mEnergyLayout;
    private Button mAerationCheckBox;
    private Button mDryCheckBox;
    private Button mHeathCheckBox;
    private Button mLightCheckBox;
    private ImageView mIconEnergySavingSmall;
    private ImageView mIconSleepSmall;
    private ImageView mTemUintView;
    private View mCloseFloatView;
    private TextView mEnergySavingValue;

    private ImageView mIconLightSmall;
    private ImageView mIconHeathSmall;
    private ImageView mIconDrySmall;
    private ImageView mIconAerationSmall;
    //语音控制相关
    private RelativeLayout mVoiceFrameLayout;
    /**
     * Ripple layers behind the main voice button: layer1 is started directly in showAnimation,
     * layer2 through startAnimation tag 2, and cancalAnimation clears all three.
     */
    private static ImageView control_voicebtn_layer2;
    private static ImageView control_voicebtn_layer3;
    private ImageView control_voicebtn_layer1;

    private RelativeLayout mDomesticEnergyLayout;
    private RelativeLayout mCloseVoiceLayout;
    private ImageView mCloseVoice;
    private ImageView control_voicebtn_logo;
    /**
     * Ripple layers of the voice button shown while the unit is off: the first starts in
     * showCloseAnimation, the other two through startAnimation tags 3 and 4.
     */
    private ImageView mCloseWater;
    private ImageView mCloseWater1;
    private ImageView mCloseWater2;
    private int currentY;
    /**
     * Delay in milliseconds between ripple layers. With 1000, the follow-up messages are posted at
     * 1000 ms and 2000 ms after the press.
     */
    private long ANIMATIONEACHOFFSET = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.gree_domestic_home_layout);
        setBackVisible();
        // Must come before findView and setListener, because the refresh manager built in
        // setListener reads mSubDevice and mGreeControlUnit from this presenter at construction
        // time.
        mGreeDomesticAcHomePresent = new GreeDomesticAcHomePresent(this, this);
        findView();
        setListener();
        // Needs the views bound by findView. It sets the header from power state only if the
        // presenter already holds data at this point.
        inintDomesticView();
        // Hides the generic energy-saving row and shows the domestic one. From here on initView
        // shows or hides the domestic row by mode.
        mEnergyLayout.setVisibility(View.GONE);
        mDomesticEnergyLayout.setVisibility(View.VISIBLE);
        // Registers this activity's callback with the static voice helper, so recognition results
        // produced after Recongnizer_start come back here.
        VoiceHelperUtil.setRecognitionCallback(recCallback);
    }
    /**
     * Only onSucces, onERROR and onFailure react; the other callbacks are intentionally empty.
     */
    MyRecognitionListener.RecognitionCallback recCallback = new MyRecognitionListener.RecognitionCallback() {
        @Override
        public void onReadyForSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onSucces(String origin_result) {
            //识别成功后的结果  交给语音处理类处理
            mGreeDomesticAcHomePresent.voiceonSucces(origin_result);
        }

        @Override
        public void onERROR(String message) {
            // 失败
            CommonUtil.toastShow(GreeDomesticAcHomeActivity.this, "识别失败，可以开始下一次语音控制");
        }

        @Override
        public void onFailure() {
            CommonUtil.toastShow(GreeDomesticAcHomeActivity.this, "我听不懂你说什么哦~~~");
        }

        @Override
        public void onResults(Bundle results) {

        }

        @Override
        public void onPartialResults(String partialResult) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            VoiceHelperUtil.onResults(data.getExtras());
        }
    }
    /**
     * Binds every field to its layout id. Each cast must match the view type declared in
     * gree_domestic_home_layout, or the activity fails with a ClassCastException at startup.
     * setListener and inintDomesticView dereference these fields, so this must run first.
     */
    private void findView() {
        mLayoutInfo = (FrameLayout) findViewById(R.id.ac_info_layout);
        mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
        mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);
        mVAcOpen = findViewById(R.id.v_ac_open);
        mVAcClose = findViewById(R.id.v_ac_close);
        mTemTextView = (TemTextView) findViewById(R.id.ac_tem);
        mModeText = (TextView) findViewById(R.id.ac_mode);
        mEnergySavingValue = (TextView) findViewById(R.id.energy_saving_value);
        mTemUintView = (ImageView) findViewById(R.id.ac_tem_unit);
        mTemAddButton = (Button) findViewById(R.id.btn_tem_add);
        mTemSubtractButton = (Button) findViewById(R.id.btn_tem_subtract);
        mWindButton = (Button) findViewById(R.id.btn_wind);
        mUpDownWindButton = (Button) findViewById(R.id.btn_up_down_wind);
        mLeftRightButton = (Button) findViewById(R.id.btn_left_right_wind);
        mSleepCheckBox = (Button) findViewById(R.id.btn_sleep);
        mEnergyCheckBox = (Button) findViewById(R.id.btn_energy_saing_switch);
        mTimer2Button = (Button) findViewById(R.id.btn_timer2);
        mAerationLayout = (RelativeLayout) findViewById(R.id.aeration_layout);
        mDryLayout = (RelativeLayout) findViewById(R.id.dry_layout);
        mHeathLayout = (RelativeLayout) findViewById(R.id.heath_layout);
        mLightLayout = (RelativeLayout) findViewById(R.id.light_layout);
        mSleepLineLayout = (RelativeLayout) findViewById(R.id.sleep_line_layout);
        mSleepEnableLayout = (RelativeLayout) findViewById(R.id.sleep_layout);
        mEnergyLayout = (RelativeLayout) findViewById(R.id.energy_saing_layout);
        mDomesticEnergyLayout = (RelativeLayout) findViewById(R.id.domestic_energy_saing_layout);
        mAerationCheckBox = (Button) findViewById(R.id.btn_aeration);
        mDryCheckBox = (Button) findViewById(R.id.btn_dry);
        mHeathCheckBox = (Button) findViewById(R.id.btn_heath);
        mLightCheckBox = (Button) findViewById(R.id.btn_light);
        mIconAerationSmall = (ImageView) findViewById(R.id.icon_aeration_small);
        mIconDrySmall = (ImageView) findViewById(R.id.icon_dry_small);
        mIconHeathSmall = (ImageView) findViewById(R.id.icon_heath_small);
        mIconLightSmall = (ImageView) findViewById(R.id.icon_light_small);
        mIconEnergySavingSmall = (ImageView) findViewById(R.id.icon_energy_saving_small);
        mIconSleepSmall = (ImageView) findViewById(R.id.icon_sleep_small);
        mCloseFloatView = findViewById(R.id.close_float_view);
        mVoiceFrameLayout = (RelativeLayout) findViewById(R.id.frame_voice);//语音控制
        control_voicebtn_logo = (ImageView) findViewById(R.id.control_voicebtn_logo);
        control_voicebtn_layer1 = (ImageView) findViewById(R.id.control_voicebtn_layer1);
        control_voicebtn_layer2 = (ImageView) findViewById(R.id.control_voicebtn_layer2);
        control_voicebtn_layer3 = (ImageView) findViewById(R.id.control_voicebtn_layer3);
        mCloseVoiceLayout = (RelativeLayout)findViewById(R.id.rlayout_voice);
        mCloseWater = (ImageView)findViewById(R.id.iv_control_voice1);
        mCloseWater1 = (ImageView)findViewById(R.id.iv_control_voice2);
        mCloseWater2 = (ImageView)findViewById(R.id.iv_control_voice3);
        mCloseVoice = (ImageView)findViewById(R.id.iv_close_control_voice);
    }


    /**
     * Wires every control to either a presenter call or a sub-screen, then creates the refresh
     * manager last, once the presenter fields it needs are in place.
     */
    private void setListener() {
        //语音相关
        control_voicebtn_logo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN starts the ripple and recognition. Every other action, including
                // ACTION_MOVE and ACTION_CANCEL, falls into the release path, so sliding the
                // finger ends capture the same way lifting it does.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 按下开始识别
                        showAnimation();
                        VoiceHelperUtil.Recongnizer_start(GreeDomesticAcHomeActivity.this, true);

                        break;
                    case MotionEvent.ACTION_UP:// 松开开始分析
                        mGreeDomesticAcHomePresent.action_up();
                        cancalAnimation();

                        break;
                    default:
                        mGreeDomesticAcHomePresent.action_up();
                        cancalAnimation();
                        break;
                }

                // Returning true consumes the gesture, which is what keeps the later MOVE and UP
                // events of the same touch arriving at this listener.
                return true;
            }
        });
        //关机状态下的语音按钮
        mCloseVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The power-off voice button handles only DOWN and UP; MOVE and any other action
                // are ignored here and leave the recognition running.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:// 按下开始识别
                        showCloseAnimation();
                        VoiceHelperUtil.Recongnizer_start(GreeDomesticAcHomeActivity.this, true);
                        break;
                    case MotionEvent.ACTION_UP:// 松开开始分析
                        mGreeDomesticAcHomePresent.action_up();
                        cancalCloseAnimation();
                        break;
                }
                return true;
            }
        });

        // Opens wind-speed settings only when state is loaded and no blocking condition holds. The
        // checks run in order: energy saving, then eight-degree heating, then mode 2, and only the
        // first match is toasted. For example, energy saving 1 with mode 2 shows just the
        // energy-saving message.
        mWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeDomesticAcHomePresent.mGreeAcInfo != null) {
                    if (mGreeDomesticAcHomePresent.mGreeAcInfo.getEnergySaving() == 1) {
                        CommonUtil.toastShow(GreeDomesticAcHomeActivity.this, R.string.energy_saving_can_not_set_wind);
                    } else if (mGreeDomesticAcHomePresent.mGreeAcInfo.getSetEightTempHeat() == 1) {
                        CommonUtil.toastShow(GreeDomesticAcHomeActivity.this, R.string.eight_temp_heat_can_not_set_wind);
                    } else if (mGreeDomesticAcHomePresent.mGreeAcInfo.getMode() == 2) {
                        CommonUtil.toastShow(GreeDomesticAcHomeActivity.this, R.string.mode_dry_can_not_set_wind);
                    } else {
                        CommonUtil.toActivity(GreeDomesticAcHomeActivity.this, GreeDomesticAcWindSetActivity.class);
                    }
                }
            }
        });
        // Mode settings open only once device data is loaded; before the first refresh the tap
        // does nothing.
        mModeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeDomesticAcHomePresent.mGreeAcInfo != null) {
                    CommonUtil.toActivity(GreeDomesticAcHomeActivity.this, GreeDomesticAcModeSetActivity.class);
                }
            }
        });
        mLeftRightButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                CommonUtil.toActivity(GreeDomesticAcHomeActivity.this, GreeDomesticAcWindLeftRightActivity.class);
            }
        });
        mUpDownWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                CommonUtil.toActivity(GreeDomesticAcHomeActivity.this, GreeDomesticAcWindUpDownActivity.class);
            }
        });

        // The temperature screen opens only if state is loaded and checkDomesticAcSetTem accepts
        // the current state. That check receives this activity, so any refusal message comes from
        // it.
        mTemTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeDomesticAcHomePresent.mGreeAcInfo != null) {
                    if (GreeAcEmutualExclusionUtil.checkDomesticAcSetTem(GreeDomesticAcHomeActivity.this, mGreeDomesticAcHomePresent.mGreeAcInfo)) {
                        CommonUtil.toActivity(GreeDomesticAcHomeActivity.this, GreeDomesticAcTempSetActivity.class);
                    }
                }
            }
        });
        // Unlike the other controls, the two temperature steps use a plain View.OnClickListener.
        // true asks the presenter to raise the setpoint and false to lower it.
        mTemAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGreeDomesticAcHomePresent.onTemClick(true);
            }
        });
        mTemSubtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGreeDomesticAcHomePresent.onTemClick(false);
            }
        });
        mTimer2Button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                CommonUtil.toActivity(GreeDomesticAcHomeActivity.this, GreeDomesticAcTimerListActivity.class);
            }
        });
        // The feature switches only tell the presenter to flip a flag. The switch drawables here
        // change only on the next initView, from a refresh or on resume.
        mAerationCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mGreeDomesticAcHomePresent.setmAeration();
            }
        });
        mDryCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mGreeDomesticAcHomePresent.setmDry();
            }
        });
        mHeathCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mGreeDomesticAcHomePresent.setmHealth();
            }
        });

        mEnergyCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mGreeDomesticAcHomePresent.setmEnergy();
            }
        });
        mSleepCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mGreeDomesticAcHomePresent.setmSleep();
            }
        });
        mLightCheckBox.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mGreeDomesticAcHomePresent.setmLight();
            }
        });
        mSleepLineLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                CommonUtil.toActivity(GreeDomesticAcHomeActivity.this, GreeAcSleepLineEditActivity.class);
            }
        });
        // Redraws for the opposite of the current power state before setControl runs, so the
        // screen shows the target state at once. Power 1 (on) switches to the off layout, and any
        // other value switches to the on layout. The off-state voice button is shown only in a
        // Chinese locale.
        setControlButtonOnClick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                if (mGreeDomesticAcHomePresent.mGreeAcInfo != null) {
                    if (mGreeDomesticAcHomePresent.mGreeAcInfo.getPower() == 1) {
                        mVAcOpen.setVisibility(View.GONE);
                        mVAcClose.setVisibility(View.VISIBLE);
                        mCloseFloatView.setVisibility(View.VISIBLE);
                        mLayoutMoreFunction.setVisibility(View.GONE);
                        mImageRightButton.setImageResource(R.drawable.btn_close_white);
                        mImageRightWord.setText(R.string.switch_on);
                        if (CommonUtil.isZh(GreeDomesticAcHomeActivity.this)) {
                            mCloseVoiceLayout.setVisibility(View.VISIBLE);
                        }else{
                            mCloseVoiceLayout.setVisibility(View.GONE);
                        }
                    } else {
                        mVAcOpen.setVisibility(View.VISIBLE);
                        mVAcClose.setVisibility(View.GONE);
                        mCloseFloatView.setVisibility(View.GONE);
                        mLayoutMoreFunction.setVisibility(View.VISIBLE);
                        mImageRightButton.setImageResource(R.drawable.btn_open);
                        mImageRightWord.setText(R.string.switch_off);
                        mCloseVoiceLayout.setVisibility(View.GONE);

                    }
                    mGreeDomesticAcHomePresent.setControl();
                }
            }
        });

        //定时刷新数据
        mGreeDomesticAcRefreshManager = new GreeDomesticAcRefreshManager(
                mGreeDomesticAcHomePresent.mSubDevice,
                mGreeDomesticAcHomePresent.mGreeControlUnit,
                new GreeDomesticAcRefreshManager.ThreadListener() {
                    @Override
                    public void onResultListener() {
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
     * Sets the domestic swing-direction icons and shows the light row. The power-dependent header
     * here takes effect only if data is already loaded; otherwise initView from onResume sets it.
     */
    private void inintDomesticView() {
        mUpDownWindButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wind_updown_direction, 0, 0);
        mLeftRightButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_wind_leftright_wndirection, 0, 0);
        mLightLayout.setVisibility(View.VISIBLE);
        if (mGreeDomesticAcHomePresent != null && mGreeDomesticAcHomePresent.mGreeAcInfo != null) {
            if (mGreeDomesticAcHomePresent.mGreeAcInfo.getPower() == 1) {
                mImageRightButton.setImageResource(R.drawable.btn_open);
                mImageRightWord.setText(R.string.switch_off);
            } else {
                mImageRightButton.setImageResource(R.drawable.btn_add_white);
                mImageRightWord.setText(R.string.switch_on);
                // Voice control is offered only when CommonUtil.isZh reports a Chinese locale;
                // otherwise the frame is removed from layout with GONE.
                if (CommonUtil.isZh(GreeDomesticAcHomeActivity.this)) {
                    mVoiceFrameLayout.setVisibility(View.VISIBLE);
                }else{
                    mVoiceFrameLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Recomputes voice-frame visibility on every resume, so a locale change made while away is
     * picked up. Calling initView before starting the timer draws the cached state without waiting
     * for the first poll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CommonUtil.isZh(GreeDomesticAcHomeActivity.this)) {
            mVoiceFrameLayout.setVisibility(View.VISIBLE);
        }else{
            mVoiceFrameLayout.setVisibility(View.GONE);
        }
        initView();
        mGreeDomesticAcRefreshManager.startRefreshGreeAcInfoTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the start in onResume. Without it, polling would keep posting initView into
        // an activity that is no longer in the foreground.
        mGreeDomesticAcRefreshManager.stopRefreshGreeAcInfoTimer();
    }

    //data refresh ui
    @Override
    public void initView() {
        setTitle(mGreeDomesticAcHomePresent.mSubDevice.getDeviceName());
        if (mGreeDomesticAcHomePresent.mGreeAcInfo != null) {
            // Each feature flag treats exactly 1 as on: on gives the on switch drawable, a white
            // row and a visible small status icon. Any other value, such as 0 or 2, is drawn as
            // off.
            mAerationCheckBox.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getAeration() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mAerationLayout.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getAeration() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconAerationSmall.setVisibility(mGreeDomesticAcHomePresent.mGreeAcInfo.getAeration() == 1 ? View.VISIBLE : View.GONE);

            mDryCheckBox.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getDry() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mDryLayout.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getDry() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconDrySmall.setVisibility(mGreeDomesticAcHomePresent.mGreeAcInfo.getDry() == 1 ? View.VISIBLE : View.GONE);

            mHeathCheckBox.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getHealth() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mHeathLayout.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getHealth() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconHeathSmall.setVisibility(mGreeDomesticAcHomePresent.mGreeAcInfo.getHealth() == 1 ? View.VISIBLE : View.GONE);

            mSleepCheckBox.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getSleep() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mSleepEnableLayout.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getSleep() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconSleepSmall.setVisibility(mGreeDomesticAcHomePresent.mGreeAcInfo.getSleep() == 1 ? View.VISIBLE : View.GONE);

            mLightCheckBox.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getLight() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mLightLayout.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getLight() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconLightSmall.setVisibility(mGreeDomesticAcHomePresent.mGreeAcInfo.getLight() == 1 ? View.VISIBLE : View.GONE);

            // The header's small energy icon follows the same value-1 rule as the other features.
            mIconEnergySavingSmall.setVisibility(mGreeDomesticAcHomePresent.mGreeAcInfo.getEnergySaving() == 1 ? View.VISIBLE : View.GONE);
            //节能
            mEnergyCheckBox.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getEnergySaving() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
            mDomesticEnergyLayout.setBackgroundResource(mGreeDomesticAcHomePresent.mGreeAcInfo.getEnergySaving() == 1 ? R.drawable.list_item_white_selector : R.drawable.list_item_gray_selector);
            mIconSleepSmall.setVisibility(mGreeDomesticAcHomePresent.mGreeAcInfo.getSleep() == 1 ? View.VISIBLE : View.GONE);


            // Temperature value and unit are set by the presenter, not by this method; setViewText
            // is the entry it can use for them.
            mGreeDomesticAcHomePresent.setTempIcon();
            // Mode 4, labelled as heat below, gets the yellow header background; every other mode
            // gets the default one.
            if (mGreeDomesticAcHomePresent.mGreeAcInfo.getMode() == 4) {
                mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg_yellow);
            } else {
                mLayoutInfo.setBackgroundResource(R.drawable.ac_info_bg);

            }
            // Maps mode codes 0 to 4 to the auto, cool, dry, blast and heat labels and icons. An
            // unknown code leaves the previous text and icon in place.
            switch (mGreeDomesticAcHomePresent.mGreeAcInfo.getMode()) {
                case 0:
                    mModeText.setText(R.string.mode_auto);
                    mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_auto_gray, 0, 0, 0);
                    break;
                case 1://制冷
                    mModeText.setText(R.string.mode_cool);
                    mModeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ac_mode_cool_gray, 0, 0, 0);
                    break;
                case 2://除湿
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
            // In mode 0 (auto) the temperature and unit are hidden with INVISIBLE rather than
            // GONE, so the header layout keeps its size.
            if (mGreeDomesticAcHomePresent.mGreeAcInfo.getMode() == 0) {
                mTemTextView.setVisibility(View.INVISIBLE);
                mTemUintView.setVisibility(View.INVISIBLE);
            } else {
                mTemTextView.setVisibility(View.VISIBLE);
                mTemUintView.setVisibility(View.VISIBLE);
            }

            // Power 0 gives the off layout; any other value gives the on layout. This is the same
            // view set that the power button applies, with the off-state voice button again
            // limited to a Chinese locale.
            if (mGreeDomesticAcHomePresent.mGreeAcInfo.getPower() == 0) {
                mVAcOpen.setVisibility(View.GONE);
                mVAcClose.setVisibility(View.VISIBLE);
                mCloseFloatView.setVisibility(View.VISIBLE);
                mLayoutMoreFunction.setVisibility(View.GONE);
                mImageRightButton.setImageResource(R.drawable.btn_close_white);
                mImageRightWord.setText(R.string.switch_on);
                if (CommonUtil.isZh(GreeDomesticAcHomeActivity.this)) {
                    mCloseVoiceLayout.setVisibility(View.VISIBLE);
                }else{
                    mCloseVoiceLayout.setVisibility(View.GONE);
                }
            } else {
                mVAcOpen.setVisibility(View.VISIBLE);
                mVAcClose.setVisibility(View.GONE);
                mCloseFloatView.setVisibility(View.GONE);
                mLayoutMoreFunction.setVisibility(View.VISIBLE);
                mImageRightButton.setImageResource(R.drawable.btn_open);
                mImageRightWord.setText(R.string.switch_off);
                mCloseVoiceLayout.setVisibility(View.GONE);

            }
            if (mGreeDomesticAcHomePresent.mGreeAcInfo.getEnergySaving() == 1) {
                mDomesticEnergyLayout.setBackgroundResource(R.drawable.list_item_white_selector);
            } else {
                mDomesticEnergyLayout.setBackgroundResource(R.drawable.list_item_gray_selector);
            }

            // The domestic energy-saving row is hidden in modes 3 and 0 (blast and auto) and shown
            // in every other mode.
            if (mGreeDomesticAcHomePresent.mGreeAcInfo.getMode() == 3
                    || mGreeDomesticAcHomePresent.mGreeAcInfo.getMode() == 0) {
                mDomesticEnergyLayout.setVisibility(View.GONE);
            } else {
                mDomesticEnergyLayout.setVisibility(View.VISIBLE);
            }
            //风速
            GreeDomesticAcModel.initWind(mGreeDomesticAcHomePresent.mGreeAcInfo, mWindButton);
        }
    }

    /**
     * Starts the first ripple layer now and posts messages 546 and 819 to the presenter's
     * closeHandler, at one and two offsets after the press. startAnimation tags 3 and 4 are how
     * the later close-state layers get started.
     */
    private void showCloseAnimation() {

        mCloseWater.startAnimation(mGreeDomesticAcHomePresent.getNewAnimationSet());
        mGreeDomesticAcHomePresent.closeHandler.sendEmptyMessageDelayed(546,ANIMATIONEACHOFFSET);
        mGreeDomesticAcHomePresent.closeHandler.sendEmptyMessageDelayed(819,ANIMATIONEACHOFFSET *2);

    }

    /**
     * Removes both pending messages before clearing, so a release within two seconds cannot start
     * a later layer after the animation has been cleared.
     */
    private void cancalCloseAnimation(){
        mGreeDomesticAcHomePresent.closeHandler.removeMessages(546);
        mGreeDomesticAcHomePresent.closeHandler.removeMessages(819);
        mCloseWater.clearAnimation();
        mCloseWater1.clearAnimation();
        mCloseWater2.clearAnimation();
    }
    /**
     * Same layered start as showCloseAnimation, but on the presenter's main handler and the main
     * voice button's layers.
     */
    private void showAnimation() {

        control_voicebtn_layer1.startAnimation(mGreeDomesticAcHomePresent.getNewAnimationSet());
        mGreeDomesticAcHomePresent.handler.sendEmptyMessageDelayed(546,ANIMATIONEACHOFFSET);
        mGreeDomesticAcHomePresent.handler.sendEmptyMessageDelayed(819,ANIMATIONEACHOFFSET *2);
    }

    /**
     * The pending messages must be removed first, as in cancalCloseAnimation, so a short press
     * does not leave a layer animating afterwards.
     */
    private void cancalAnimation(){
        mGreeDomesticAcHomePresent.handler.removeMessages(546);
        mGreeDomesticAcHomePresent.handler.removeMessages(819);
        control_voicebtn_layer1.clearAnimation();
        control_voicebtn_layer2.clearAnimation();
        control_voicebtn_layer3.clearAnimation();
    }

    /**
     * @param tag 标示，1、2为语音按钮的第一、二层，3、4为关机语音的第二、三层
     */
    @Override
    public void startAnimation(Animation animation, int tag){
        switch (tag){
            case 1:
                control_voicebtn_layer1.startAnimation(animation);
                break;
            case  2:
                control_voicebtn_layer2.startAnimation(animation);
                break;
            case 3:
                mCloseWater1.startAnimation(animation);
                break;
            case 4:
                mCloseWater2.startAnimation(animation);
                break;
        }
    }
    @Override
    public void toActivity() {

    }

    @Override
    public void setViewVisibility(int viewId, int visib) {

    }

    @Override
    public void setViewText(int viewId, int text) {
        switch (viewId) {
            case 1:
                mTemTextView.setRes(text);
                break;
            case R.id.ac_tem:
                mTemTextView.setValue(text);
                break;
            case R.id.ac_tem_unit:
                mTemUintView.setImageResource(text);
                break;
            default:
                break;
        }
    }

    @Override
    public void setCompoundDrawablesWith(int start, int top, int end, int bottom) {

    }

    @Override
    public Boolean setViewCheck() {
        return null;
    }

    @Override
    public void setAddView(View view) {

    }

    @Override
    public void backActivity() {

    }

    @Override
    public int getWheelValue(int viewId) {
        return 0;
    }

    @Override
    public void upateCheck(String checkRes) {

    }

    @Override
    public void initTempUnitView() {
    }


}
