/*
 * Runs an air-conditioner infrared remote screen around one shared state entity,
 * mGreeAcIrControlInfo. onResume loads it from shared preferences and onPause writes it back.
 * Buttons, the rotary cycle view and the touch strips change fields of the entity. Most of them
 * then call controlIrDevice, which encodes the whole state with the parser and transmits it
 * through ConsumerIrManager, and then initView, which redraws every indicator. While mInSetTimer
 * is true, the wheel steps a timer value and most other keys only leave that mode. A vertical drag
 * or fling on the scroll layout slides the extra-function panel between collapsed and expanded.
 */
package com.talveren.smarthome.activity.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.ac.parse.GreeIrParser;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.protocol.entity.GreeAcIrControlInfoEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.util.device.GreeIrSharedPreferencesUtil;
import com.talveren.smarthome.view.GreeAcLayout;
import com.talveren.smarthome.view.MiCyclView;
import com.talveren.smarthome.view.TrapezoidImageButton;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 空调的遥控器界面
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class IrContolActivty extends IrTitleActivity {

    /**
     * Singleton parser obtained in init; controlIrDevice asks it to turn the current entity into
     * an IR pulse pattern.
     */
    private GreeIrParser mGreeIrParser;
    /**
     * System IR service obtained in init and used only from the worker thread started by
     * controlIrDevice.
     */
    private ConsumerIrManager mCIrManager;
    private Button mPowerButton;
    private ImageView mIVSlide;
    private Button mModeButton;
    /**
     * Current remote state. It stays null until onResume loads it, so every handler and initView
     * relies on onResume having run first.
     */
    private GreeAcIrControlInfoEntity mGreeAcIrControlInfo;
    /**
     * Preferences helper created in onCreate; it supplies the state in onResume and stores it
     * again in onPause.
     */
    private GreeIrSharedPreferencesUtil mGreeIrSharedPreferencesUint;
    private LinearLayout mMoreActionLayout;

    private TextView mTemView, mWindValueView, mTemUnitView;
    private ImageView mIconWind, mIconHealth, mIconSleep, mIconSuper, mIconAeration,
            mIconEnergySaving, mIconLight, mIconMode, mIconLeftRight, mIconWindUpDown;
    private Button mDryButton, mAuxiliaryEatingButton, mLightButton;
    private TrapezoidImageButton mWindButton;
    /**
     * Each long strip sits behind two touchable labels: the upper label gives it the up
     * background, the lower label the down background.
     */
    private LinearLayout mLayoutLongLeft, mLayoutLongMid;
    private LinearLayout mLayoutLongRight;
    private TextView mTvHeath, mTvSleep, mTvSuper, mTvAeration, mTvEnergySave, mTvMute;
    /**
     * Rotary control: index 0 raises and index 2 lowers (temperature or timer), index 1 toggles
     * left-right sweep and index 3 toggles up-down sweep.
     */
    private MiCyclView mMiCyclView;
    private RelativeLayout mLayoutControl1;
    private FrameLayout mLayoutControl2;
    /**
     * Scroll container whose scrollY, kept between 0 and the height of mLayoutControl2, sets how
     * much of the extra-function panel is shown.
     */
    private GreeAcLayout mLayoutScroll;
    /**
     * Last raw screen Y of the finger. onDown sets it and each move updates it, so a move scrolls
     * only by the change since the previous event.
     */
    private int currentY;
    /**
     * Sees every touch on the scroll layout before the drag logic, so a fast fling can be handled
     * on its own.
     */
    private GestureDetector mGestureDetector;
    private Button mTimerButton;  //定时按钮
    private boolean mInSetTimer = false;  //是否正在设置定时器
    /**
     * Non-null only while the timer hint is blinking; startSetTimer checks it so a second blink
     * timer is never scheduled.
     */
    private Timer mTwinkleTimer;  //提示闪烁使用的timer
    /**
     * Drawables handed to the cycle view as its background list in onCreate.
     */
    private int[] mResId = {R.drawable.ir_default, R.drawable.ir_up, R.drawable.ir_right, R.drawable.ir_down, R.drawable.ir_left};
    private TextView mTimerValueView; //设定的定时时间
    private TextView mTimerResultView; //定时开关提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_gree_control_layout);
        mGreeIrSharedPreferencesUint = new GreeIrSharedPreferencesUtil(this);
        // init and findView must run before setListener, which dereferences the views and the
        // gesture detector; the entity is not loaded yet, so nothing is drawn until onResume.
        init();
        findView();
        setListener();
        mMiCyclView.setBgList(mResId);
        mTemUnitView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto_Thin.ttf"));
        mTemView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto_Thin.ttf"));
    }

    /**
     * 绑定控件
     */
    private void findView() {
        mLayoutScroll = (GreeAcLayout) findViewById(R.id.layout_scroll);
        mLayoutControl1 = (RelativeLayout) findViewById(R.id.set_layout);
        mLayoutControl2 = (FrameLayout) findViewById(R.id.layout_more_function);
        mIVSlide = (ImageView) findViewById(R.id.iv_slide);

        mTemUnitView = (TextView) findViewById(R.id.tem_unit); //温度的°
        mTemView = (TextView) findViewById(R.id.tem_view); //温度值
        mWindValueView = (TextView) findViewById(R.id.wind_value);
        mTimerValueView = (TextView) findViewById(R.id.timer_value);
        mTimerResultView = (TextView) findViewById(R.id.timer_result);

        mModeButton = (Button) findViewById(R.id.btn_mode);//模式
        mTimerButton = (Button) findViewById(R.id.btn_timer); //定时
        mPowerButton = (Button) findViewById(R.id.btn_power);//开关
        mWindButton = (TrapezoidImageButton) findViewById(R.id.btn_wind); //风

        mLayoutLongLeft = (LinearLayout) findViewById(R.id.layout_long_left);
        mLayoutLongMid = (LinearLayout) findViewById(R.id.layout_long_mid);
        mLayoutLongRight = (LinearLayout) findViewById(R.id.layout_long_right);
        mTvHeath = (TextView) findViewById(R.id.tv_heath);
        mTvSleep = (TextView) findViewById(R.id.tv_sleep);
        mTvSuper = (TextView) findViewById(R.id.tv_super);
        mTvAeration = (TextView) findViewById(R.id.tv_aeration);
        mTvEnergySave = (TextView) findViewById(R.id.tv_energy_saving);
        mTvMute = (TextView) findViewById(R.id.tv_mute);
        mDryButton = (Button) findViewById(R.id.btn_dry);
        mAuxiliaryEatingButton = (Button) findViewById(R.id.btn_auxiliary_eating);
        mLightButton = (Button) findViewById(R.id.btn_light);

        mIconWind = (ImageView) findViewById(R.id.wind_icon);   //风级icon
        mIconHealth = (ImageView) findViewById(R.id.icon_health);//健康
        mIconWindUpDown = (ImageView) findViewById(R.id.icon_wind_updown);  //上下吹风
        mIconMode = (ImageView) findViewById(R.id.icon_mode);//模式
        mIconLeftRight = (ImageView) findViewById(R.id.icon_wind_leftright); //左右吹风
        mIconLight = (ImageView) findViewById(R.id.icon_light);//灯光
        mIconAeration = (ImageView) findViewById(R.id.icon_aeration);//除氧离子
        mIconSleep = (ImageView) findViewById(R.id.icon_sleep);//睡眠
        mIconEnergySaving = (ImageView) findViewById(R.id.icon_energy_saving);//节能
        mIconSuper = (ImageView) findViewById(R.id.icon_super);//超强

        mMoreActionLayout = (LinearLayout) findViewById(R.id.more_action_layout);
        mMiCyclView = (MiCyclView) findViewById(R.id.cycle_view);
    }

    /**
     * 设定控件事件
     */
    private void setListener() {
        /**
         * 屏幕的滑动界面
         */
        mLayoutControl1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Sizes the extra panel to the settings area's height less the dip2px amount for
                // 21, once the settings area has been measured and has a real height.
                int height = mLayoutControl1.getHeight() - CommonUtil.dip2px(IrContolActivty.this, 21.0f);
                LogUtil.i("_broadlink", "main:" + height);
                mLayoutControl2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                // Removes itself so it runs once; setting layout params starts another layout pass
                // that would otherwise call it again.
                mLayoutControl1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        mLayoutScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Read on every event so the snap and clamp follow whatever height the panel was
                // given above.
                int maxHeight = mLayoutControl2.getHeight();
                // A fling has already scrolled to an end inside MyOnGestureListener, so the snap
                // logic is skipped.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // On release the panel snaps to the nearer end. For example, with
                        // maxHeight 600, scrollY 250 scrolls back by -250 to 0, while scrollY 350
                        // scrolls by 250 to 600.
                        if (mLayoutScroll.getScrollY() < maxHeight / 2) { //1--->0
                            mLayoutScroll.smoothScrollBy(-mLayoutScroll.getScrollY());
                            mIVSlide.setImageResource(R.drawable.slide_up);
                        } else {                                           //0--->1
                            mLayoutScroll.smoothScrollBy(maxHeight - mLayoutScroll.getScrollY());
                            mIVSlide.setImageResource(R.drawable.slide_down);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int y = (int) event.getRawY();
                        // The finger's movement is added to the current scroll. For example,
                        // scrollY 100, currentY 500, y 460 gives 140, so moving the finger up 40
                        // px reveals 40 px more; the result is then clamped to 0..maxHeight.
                        int offSet = mLayoutScroll.getScrollY() + currentY - y;
                        if (offSet < 0) {
                            offSet = 0;
                        }
                        if (offSet > maxHeight) {
                            offSet = maxHeight;
                        }
                        mLayoutScroll.scrollTo(0, offSet);
                        currentY = y;
                        break;
                }
                // Always consumes the event, so the layout keeps receiving the rest of the gesture
                // even though onDown returns false.
                return true;
            }
        });
        /**
         * 右上角点击进入DIY睡眠界面
         */
        setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the DIY sleep screen with the current entity passed under the
                // "INTENT_ACTION" extra.
                Intent intent = new Intent();
                intent.setClass(IrContolActivty.this, IrDIYSleepContolActivity.class);
                intent.putExtra("INTENT_ACTION", mGreeAcIrControlInfo);
                startActivity(intent);
            }
        });

        /**
         * 开关键
         */
        mPowerButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // While the timer is being set, power only leaves that mode; nothing is toggled or
                // sent.
                if (mInSetTimer) { //取消设定定时
                    cancelSetTimer();
                    return;
                }
                // Any power toggle clears the stored timer first. The toggle maps 1 to 0 and any
                // other value to 1, the same pattern the feature keys use.
                mGreeAcIrControlInfo.setTimerTime(0);
                mGreeAcIrControlInfo.setPower(mGreeAcIrControlInfo.getPower() == 1 ? 0 : 1);
                controlIrDevice();
                initView();
            }
        });

        /**
         * 转盘中间控件
         */
        mMiCyclView.setOnItemListener(new MiCyclView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 0) { //温度+调整or定时加
                    if (mInSetTimer) { //定时加
                        // The text always holds a number, written by startSetTimer or by an
                        // earlier step.
                        float value = Float.parseFloat(mTimerValueView.getText().toString());
                        value += 0.5;
                        // Steps of 0.5 hour wrap around: 24.0 + 0.5 = 24.5 is over 24, so the text
                        // becomes 0.0.
                        mTimerValueView.setText(String.valueOf(value > 24 ? 0 : value));
                    } else if (mGreeAcIrControlInfo.getPower() == 1) { //温度调整
                        // Clamped to 16..30: 29 becomes 30, and 30 stays 30. With power off
                        // nothing changes here, but the unchanged state is still sent below.
                        mGreeAcIrControlInfo.setTem(mGreeAcIrControlInfo.getTem() < 30 ? mGreeAcIrControlInfo.getTem() + 1 : 30);
                    }
                } else if (index == 2) {//温度-调整or定时减
                    if (mInSetTimer) {
                        float value = Float.parseFloat(mTimerValueView.getText().toString());
                        value -= 0.5;
                        // Wraps the other way: 0.0 - 0.5 = -0.5 is below 0, so the text becomes
                        // 24.
                        mTimerValueView.setText(String.valueOf(value < 0 ? 24 : value));
                    } else if (mGreeAcIrControlInfo.getPower() == 1) {
                        mGreeAcIrControlInfo.setTem(mGreeAcIrControlInfo.getTem() > 16 ? mGreeAcIrControlInfo.getTem() - 1 : 16);
                    }
                } else if (index == 3) { //取消设定定时 or  上吹风
                    // With power off or in timer mode, the sweep keys only run cancelSetTimer,
                    // which also redraws.
                    if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                        cancelSetTimer();
                        return;
                    }
                    mGreeAcIrControlInfo.setUpDownWindsweeper(mGreeAcIrControlInfo.getUpDownWindsweeper() == 1 ? 0 : 1);
                } else if (index == 1) {
                    if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                        cancelSetTimer();
                        return;
                    }
                    mGreeAcIrControlInfo.setLeftRightWindsweeper(mGreeAcIrControlInfo.getLeftRightWindsweeper() == 1 ? 0 : 1);
                }
                // Reached by every index without an early return, including timer steps, so a
                // timer step also resends the unchanged state; initView leaves the timer views
                // alone while mInSetTimer is true.
                controlIrDevice();
                initView();
            }
        });

        /**
         * 瘦长的健康, 抠那个上面
         */
        mTvHeath.setOnTouchListener(new View.OnTouchListener() {
            // Returns true on ACTION_DOWN so the later UP or CANCEL arrives. Only those end events
            // restore the strip background and apply the toggle.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLayoutLongLeft.setBackgroundResource(R.drawable.btn_ir_long_up);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mLayoutLongLeft.setBackgroundResource(R.drawable.btn_ir_long_normal);
                        // Power off or timer mode blocks the toggle; cancelSetTimer still runs, so
                        // the screen is redrawn.
                        if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                            cancelSetTimer();
                            return true;
                        }
                        mGreeAcIrControlInfo.setHealth(mGreeAcIrControlInfo.getHealth() == 1 ? 0 : 1);
                        controlIrDevice();
                        initView();
                        break;
                }
                return true;
            }
        });

        /**
         * 瘦长的睡眠 ,中间的上面
         */
        mTvSleep.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLayoutLongMid.setBackgroundResource(R.drawable.btn_ir_long_up);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mLayoutLongMid.setBackgroundResource(R.drawable.btn_ir_long_normal);
                        if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                            cancelSetTimer();
                            return true;
                        }
                        // Turning sleep off also clears the DIY sleep flag; turning it on leaves
                        // that flag unchanged.
                        if (mGreeAcIrControlInfo.getSleep() == 1) { //是打开的情况
                            mGreeAcIrControlInfo.setSleep(0);
                            mGreeAcIrControlInfo.setDiySleepEnable(0);//取消DIY睡眠
                        } else {
                            mGreeAcIrControlInfo.setSleep(1);
                        }
                        controlIrDevice();
                        initView();
                        break;
                }
                return true;
            }
        });

        /**
         * 瘦长的超强
         */
        mTvSuper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLayoutLongRight.setBackgroundResource(R.drawable.btn_ir_long_up);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mLayoutLongRight.setBackgroundResource(R.drawable.btn_ir_long_normal);
                        if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                            cancelSetTimer();
                            return true;
                        }
                        mGreeAcIrControlInfo.setSuperstrong(mGreeAcIrControlInfo.getSuperstrong() == 1 ? 0 : 1);
                        controlIrDevice();
                        initView();
                        break;
                }
                return true;
            }
        });

        /**
         * 瘦长的除氧 ,抠离子下面
         */
        mTvAeration.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Shares the left strip with the health label, using the lower-half
                        // pressed background.
                        mLayoutLongLeft.setBackgroundResource(R.drawable.btn_ir_long_down);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mLayoutLongLeft.setBackgroundResource(R.drawable.btn_ir_long_normal);
                        if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                            cancelSetTimer();
                            return true;
                        }
                        mGreeAcIrControlInfo.setAeration(mGreeAcIrControlInfo.getAeration() == 1 ? 0 : 1);
                        controlIrDevice();
                        initView();
                        break;
                }
                return true;
            }
        });

        /**
         * 瘦长的节能
         */
        mTvEnergySave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Shares the middle strip with sleep, using the lower-half pressed
                        // background.
                        mLayoutLongMid.setBackgroundResource(R.drawable.btn_ir_long_down);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mLayoutLongMid.setBackgroundResource(R.drawable.btn_ir_long_normal);
                        if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                            cancelSetTimer();
                            return true;
                        }
                        mGreeAcIrControlInfo.setPowerSaving(mGreeAcIrControlInfo.getPowerSaving() == 1 ? 0 : 1);
                        controlIrDevice();
                        initView();
                        break;
                }
                return true;
            }
        });

        /**
         * 瘦长的静音
         */
        mTvMute.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Shares the right strip with the super label, using the lower-half
                        // pressed background.
                        mLayoutLongRight.setBackgroundResource(R.drawable.btn_ir_long_down);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mLayoutLongRight.setBackgroundResource(R.drawable.btn_ir_long_normal);
                        if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                            cancelSetTimer();
                            return true;
                        }
                        mGreeAcIrControlInfo.setMute(mGreeAcIrControlInfo.getMute() == 1 ? 0 : 1);
                        controlIrDevice();
                        initView();
                        break;
                }
                return true;
            }
        });


        /**
         * 风键
         */
        mWindButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                    cancelSetTimer();
                    return;
                }
                // Cycles 0→1→2→3→0; initView shows these as auto, low, mid and high.
                if (mGreeAcIrControlInfo.getWind() < 3) { //最高值是3
                    mGreeAcIrControlInfo.setWind(mGreeAcIrControlInfo.getWind() + 1);
                } else {
                    mGreeAcIrControlInfo.setWind(0);
                }
                controlIrDevice();
                initView();
            }
        });

        /**
         * 模式键
         */
        mModeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                    cancelSetTimer();
                    return;
                }
                // Cycles through modes 0..5 and wraps 5 back to 0; initView picks a mode icon for
                // each.
                if (mGreeAcIrControlInfo.getMode() < 5) {
                    mGreeAcIrControlInfo.setMode(mGreeAcIrControlInfo.getMode() + 1);
                } else {
                    mGreeAcIrControlInfo.setMode(0);
                }
                controlIrDevice();
                initView();
            }
        });

        /**
         * 干燥键, 只有模式为制冷时才有用
         */
        mDryButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Works only in mode 1, which initView shows with the refrigeration icon; in any
                // other mode the press only runs cancelSetTimer.
                if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0 || mGreeAcIrControlInfo.getMode() != 1) {
                    cancelSetTimer();
                    return;
                }
                mGreeAcIrControlInfo.setDry(mGreeAcIrControlInfo.getDry() == 1 ? 0 : 1);
                controlIrDevice();
                initView();
            }
        });

        /**
         * 辅助电热键
         */
        mAuxiliaryEatingButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Works only in mode 4, which initView shows with the heating icon; otherwise the
                // press only runs cancelSetTimer.
                if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0 || mGreeAcIrControlInfo.getMode() != 4) {
                    cancelSetTimer();
                    return;
                }
                mGreeAcIrControlInfo.setDry(mGreeAcIrControlInfo.getDry() == 1 ? 0 : 1);
                controlIrDevice();
                initView();
            }
        });

        /**
         * 灯光键
         */
        mLightButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (mInSetTimer || mGreeAcIrControlInfo.getPower() == 0) {
                    cancelSetTimer();
                    return;
                }
                mGreeAcIrControlInfo.setLight(mGreeAcIrControlInfo.getLight() == 1 ? 0 : 1);
                controlIrDevice();
                initView();
            }
        });

        /**
         * 定时键
         */
        mTimerButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // A second press confirms: the shown value becomes the entity's timer time.
                if (mInSetTimer) { //如果在设定中，则点击确定
                    float time = Float.parseFloat(mTimerValueView.getText().toString());
                    mGreeAcIrControlInfo.setTimerTime(time);
                    mTimerResultView.setVisibility(View.VISIBLE);
                    // cancelSetTimer stops the blinking, clears the flag and redraws the timer
                    // views from the new stored time; only then is the state transmitted.
                    cancelSetTimer();
                    controlIrDevice();
                    return;
                }
                // First press enters timer-setting mode without sending anything.
                startSetTimer();
            }
        });
    }

    /**
     * 开始设定定时
     */
    private void startSetTimer() {
        // Set first so the handlers route wheel and key presses to timer logic from now on.
        mInSetTimer = true;
        // The steps and the confirm read this text as a number, so it starts from the stored time.
        mTimerValueView.setText(String.valueOf(mGreeAcIrControlInfo.getTimerTime()));
        mTimerValueView.setVisibility(View.VISIBLE);
        // The hint follows the power state: the close text when on, the open text when off.
        if (mGreeAcIrControlInfo.getPower() == 1) {
            mTimerResultView.setText(R.string.hour_late_close);
        } else {
            mTimerResultView.setText(R.string.hour_late_open);
        }
        if (mTwinkleTimer == null) {
            mTwinkleTimer = new Timer();
            // First tick runs at once, then every 500 ms. Each tick flips the hint between visible
            // and invisible, so it blinks with a one-second cycle. The ticks run on the Timer's
            // thread, so the view change is posted to the UI thread.
            mTwinkleTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    IrContolActivty.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTimerResultView.getVisibility() == View.VISIBLE) {
                                mTimerResultView.setVisibility(View.INVISIBLE);
                            } else {
                                mTimerResultView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }, 0, 500);
        }
    }

    /**
     * 取消设定定时
     */
    private void cancelSetTimer() {
        // Cleared before initView so the timer views are restored from the stored value instead of
        // being left alone.
        mInSetTimer = false;
        // Null check needed because most keys call this even when no timer setting is active, for
        // example whenever power is off.
        if (mTwinkleTimer != null) {
            mTwinkleTimer.cancel();
            mTwinkleTimer = null;
        }
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the in-memory state on every resume; since onCreate never calls initView, this
        // is also the first draw.
        mGreeAcIrControlInfo = mGreeIrSharedPreferencesUint.gutGreeIrInfo();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists whatever the handlers changed while the screen was visible.
        mGreeIrSharedPreferencesUint.putGreeIrInfo(mGreeAcIrControlInfo);
    }

    @Override
    protected void onDestroy() {
        // Stops the blink timer so it no longer posts visibility changes to a destroyed activity.
        if (mTwinkleTimer != null) {
            mTwinkleTimer.cancel();
            mTwinkleTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Redraws all indicators from the entity and sends nothing. For the toggles, 1 means shown and
     * any other value hides the icon with GONE.
     */
    private void initView() {
        // INVISIBLE keeps the extra-actions area's space while power is off, so the layout does
        // not jump.
        if (mGreeAcIrControlInfo.getPower() == 1) {
            mMoreActionLayout.setVisibility(View.VISIBLE);
        } else {
            mMoreActionLayout.setVisibility(View.INVISIBLE);
        }
        mTemView.setText(String.valueOf(mGreeAcIrControlInfo.getTem()));
        if (mGreeAcIrControlInfo.getHealth() == 1) {
            mIconHealth.setVisibility(View.VISIBLE);
        } else {
            mIconHealth.setVisibility(View.GONE);
        }
        if (mGreeAcIrControlInfo.getSleep() == 1) {
            mIconSleep.setVisibility(View.VISIBLE);
        } else {
            mIconSleep.setVisibility(View.GONE);
        }
        if (mGreeAcIrControlInfo.getSuperstrong() == 1) {
            mIconSuper.setVisibility(View.VISIBLE);
        } else {
            mIconSuper.setVisibility(View.GONE);
        }
        if (mGreeAcIrControlInfo.getAeration() == 1) {
            mIconAeration.setVisibility(View.VISIBLE);
        } else {
            mIconAeration.setVisibility(View.GONE);
        }
        if (mGreeAcIrControlInfo.getPowerSaving() == 1) {
            mIconEnergySaving.setVisibility(View.VISIBLE);
        } else {
            mIconEnergySaving.setVisibility(View.GONE);
        }
        if (mGreeAcIrControlInfo.getMute() == 1) {
        }
        if (mGreeAcIrControlInfo.getLight() == 1) {
            mIconLight.setVisibility(View.VISIBLE);
        } else {
            mIconLight.setVisibility(View.GONE);
        }

        // Any mode outside 1..5 falls to the auto icon.
        switch (mGreeAcIrControlInfo.getMode()) {
            case 0:
            default:
                mIconMode.setImageResource(R.drawable.mode_white_auto);
                break;
            case 1:
                mIconMode.setImageResource(R.drawable.mode_white_refrigeration);
                break;
            case 2:
                mIconMode.setImageResource(R.drawable.mode_white_dehumidification);
                break;
            case 3:
                mIconMode.setImageResource(R.drawable.mode_white_blast);
                break;
            case 4:
                mIconMode.setImageResource(R.drawable.mode_white_heating);
                break;
            case 5:
                mIconMode.setImageResource(R.drawable.mode_white_energy_saving);
                break;
        }

        // The sweep icons use the opposite test: only 0 hides them, and any nonzero value shows
        // them.
        if (mGreeAcIrControlInfo.getLeftRightWindsweeper() == 0) {
            mIconLeftRight.setVisibility(View.GONE);
        } else {
            mIconLeftRight.setVisibility(View.VISIBLE);
        }
        if (mGreeAcIrControlInfo.getUpDownWindsweeper() == 0) {
            mIconWindUpDown.setVisibility(View.GONE);
        } else {
            mIconWindUpDown.setVisibility(View.VISIBLE);
        }

        // A wind value outside 0..3 leaves the icon and text as they were.
        switch (mGreeAcIrControlInfo.getWind()) {
            case 0:
                mIconWind.setImageResource(R.drawable.ir_wind_0);
                mWindValueView.setText(R.string.auto);
                break;
            case 1:
                mIconWind.setImageResource(R.drawable.ir_wind_1);
                mWindValueView.setText(R.string.low);
                break;
            case 2:
                mIconWind.setImageResource(R.drawable.ir_wind_3);
                mWindValueView.setText(R.string.auto);
                mWindValueView.setText(R.string.mid);
                break;
            case 3:
                mIconWind.setImageResource(R.drawable.ir_wind_5);
                mWindValueView.setText(R.string.auto);
                mWindValueView.setText(R.string.high);
                break;
        }

        //不是在设定中
        if (!mInSetTimer) {
            // While setting, these views are skipped so the blinking and the stepped value are not
            // overwritten. Otherwise a stored time of 0.0 hides both views.
            if (mGreeAcIrControlInfo.getTimerTime() == 0.0f) {
                mTimerResultView.setVisibility(View.GONE);
                mTimerValueView.setVisibility(View.GONE);
            } else {
                mTimerResultView.setVisibility(View.VISIBLE);
                mTimerValueView.setVisibility(View.VISIBLE);
                mTimerValueView.setText(String.valueOf(mGreeAcIrControlInfo.getTimerTime()));
                if (mGreeAcIrControlInfo.getPower() == 1) {
                    mTimerResultView.setText(R.string.hour_late_close);
                } else {
                    mTimerResultView.setText(R.string.hour_late_open);
                }
            }
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // Creates the fling detector used by the scroll layout's touch listener, gets the IR
        // service and parser, and sets up the title bar.
        mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
        mCIrManager = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);
        mGreeIrParser = GreeIrParser.getInstance();
        setBackVisible();
        setTitle(R.string.remote);
    }

    /**
     * 发送指令
     */
    private void controlIrDevice() {
        // The pattern is built on the calling thread from the current state. Transmit runs on a
        // new thread because ConsumerIrManager.transmit returns only after the whole pattern has
        // been sent, which would otherwise hold up the UI thread.
        final int[] sendData = mGreeIrParser.setNoTimerCommand(mGreeAcIrControlInfo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The first argument is the carrier frequency in hertz that transmit expects.
                    mCIrManager.transmit(37800, sendData);
                }
            }).start();
        }
    }

    /**
     * Handles flings that move the panel fully open or closed, and records where each touch
     * starts.
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only flings faster than 1500 px/s count; a negative Y velocity means the finger
            // moved up, so the panel scrolls fully open.
            if (velocityY < -1500) { //手指向上移动
                mLayoutScroll.smoothScrollBy(mLayoutControl2.getHeight() - mLayoutScroll.getScrollY());
                mIVSlide.setImageResource(R.drawable.slide_down);
                return true;
            } else if (velocityY > 1500) { //手指向下移动
                mLayoutScroll.smoothScrollBy(-mLayoutScroll.getScrollY());
                mIVSlide.setImageResource(R.drawable.slide_up);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the starting Y for the drag logic; returning false leaves the rest of the
            // gesture to onTouch.
            currentY = (int) e.getRawY();
            return false;
        }
    }

}
