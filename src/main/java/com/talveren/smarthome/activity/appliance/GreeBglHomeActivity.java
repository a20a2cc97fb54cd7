/*
 * Drives the control screen for one water-heating unit, showing either a winter layout with two
 * swipeable pages (heating and domestic hot water) or a summer layout with a single hot-water
 * page, chosen by the entity's Wmod flag. The device and its field entity come from the
 * application-wide controlled device in onCreate; if either is missing, no presenter, pages or
 * listeners are set up. Clicks are passed to GreeBglHomePresenter together with a page index (0
 * heating, 1 winter water, 2 summer water). The presenter calls back through initView and
 * controlCallback, and those calls redraw the pages from the entity. Power and mode changes
 * rebuild the shared page list in place and ask the adapter to recreate every page.
 */
package com.talveren.smarthome.activity.appliance;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeBGLFeildInfoEntity;
import com.talveren.smarthome.interfaces.ac.IDeviceCommonView;
import com.talveren.smarthome.presenter.ac.GreeBglHomePresenter;
import com.talveren.smarthome.view.TemTextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GreeBglHomeActivity extends TitleActivity implements IDeviceCommonView {

    /**
     * Status snapshot that every handler and refresh reads; set once in onCreate from the
     * controlled device and never replaced, so later refreshes see whatever that same object holds
     * at the time.
     */
    private GreeBGLFeildInfoEntity greeBglInfo;
    /**
     * Device taken from the application's static controlled-device slot; its name becomes the
     * screen title.
     */
    private ManageDeviceEntity manageDevice;
    /**
     * Null whenever the device or its entity was missing in onCreate, which is why onResume and
     * onPause check it before use.
     */
    private GreeBglHomePresenter bglHomePresenter;

    /**
     * Page roots inflated once in onCreate with no parent; they are reused for the life of the
     * activity and moved in and out of the pager as the mode changes.
     */
    private View winHeatingView, winWaterView, sumWaterView;
    private ViewPager viewPager;
    /**
     * Same list instance the adapter holds, so clearing and refilling it here changes the pager's
     * content directly; notifyDataSetChanged must follow each change.
     */
    private List<View> list_view;
    private ViewPagerAdapter viewPagerAdapter;

    //冬天制热模式
    private Button bgl_mode_btn_win_heating;
    private Button temSubtractBtn_win_heating;
    private Button temAddBtn_win_heating;
    private RelativeLayout temQueryRl_win_heating;
    private TemTextView tempTxt_win_heating;
    private FrameLayout mLayoutMoreFunction_win_heating;
    private Button bgl_outside_btn_win_heating;
    private Button bgl_timer_btn_win_heating;
    private RelativeLayout energySavingRl_win_heating;
    private ImageView energySavingIcon_win_heating;
    private ImageView outsideIcon_win_heating;
    private ImageView timerIcon_win_heating;
    private RelativeLayout bgl_open_layout_win_heating;
    private TextView mVAcClose_win_heating;//关机、关机浮层
    private View mCloseFloatView_win_heating; //浮层
    private FrameLayout mlayout_error_layout_win_heating;
    /**
     * Shows the energy-saving curve type; only the heating page has this view.
     */
    private TextView lineType;

    //冬天生活热水
    private Button bgl_mode_btn_win_life;
    private Button temSubtractBtn_win_life;
    private Button temAddBtn_win_life;
    private RelativeLayout temQueryRl_win_life;
    private TemTextView tempTxt_win_life;
    private RelativeLayout bgl_open_layout_win_life;
    private TextView mVAcClose_win_life;
    private View mCloseFloatView_win_life;
    private FrameLayout mlayout_error_layout_win_life;
    private FrameLayout mLayoutMoreFunction_win_life;

    //夏天生活热水
    private RelativeLayout bgl_open_layout_sum_life;
    private Button temSubtractBtn_sum_life;
    private TextView mVAcClose_sum_life;
    private View mCloseFloatView_sum_life;
    private Button bgl_mode_btn_sum_life;
    private Button temAddBtn_sum_life;
    private RelativeLayout temQueryRl_sum_life;
    private FrameLayout mLayoutMoreFunction_sum_life;
    private TemTextView tempTxt_sum_life;
    private FrameLayout mlayout_error_layout_sum_life;

    /**
     * Order matters: the presenter is built before any listener can call it, the page views are
     * looked up before initScreenHeight and setListeners touch them, and nothing is set up when
     * the device or its entity is absent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_bgl_fragment);

        winHeatingView = getLayoutInflater().inflate(R.layout.gree_bgl_win_heating_layout, null);
        winWaterView = getLayoutInflater().inflate(R.layout.gree_bgl_win_life_layout, null);
        sumWaterView = getLayoutInflater().inflate(R.layout.gree_bgl_sum_home_layout, null);

        // Cast of a shared static; the screen assumes the caller stored a ManageDeviceEntity there
        // before starting this activity.
        manageDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
        if (manageDevice != null) {
            greeBglInfo = manageDevice.getGreeBGLFeildInfoEntity();
            if (greeBglInfo != null) {
                // Cleared before the presenter is created; what the flag guards is decided outside
                // this class.
                manageDevice.lockInfo = false;
                setTitle(manageDevice.getDeviceName());
                setBackVisible();
                // The activity is passed both as the context and as the IDeviceCommonView that
                // receives the presenter's callbacks.
                bglHomePresenter = new GreeBglHomePresenter(GreeBglHomeActivity.this, manageDevice, this);
                //先初始化ViewPager
                initViewPager();
                //再初始化View
                findView();
                // Must run after findView, because it writes layout params to the three
                // close-overlay views that findView looks up.
                initScreenHeight();
                //最后设置监听
                setListeners();
            }
        }

    }

    /**
     * Initial page set: Wmod ENABLE gives two pages, heating then winter water; any other value
     * gives the single summer page. Position 0 is selected, so the heating page shows first in
     * winter mode.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.bgl_viewpager);
        list_view = new ArrayList<>();

        if (greeBglInfo.getWmod() == GreeBGLFeildInfoEntity.ENABLE) {
            list_view.add(winHeatingView);
            list_view.add(winWaterView);
        } else {
            list_view.add(sumWaterView);

        }

        viewPagerAdapter = new ViewPagerAdapter(list_view);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Each layout reuses the same ids (bgl_mode_btn, btn_tem_add, v_ac_open and so on), so each
     * lookup must go through its own page root rather than the activity; looking up from the
     * activity would find none of them, because the pages are not in the content view at this
     * point.
     */
    private void findView() {
        bgl_mode_btn_win_heating = (Button) winHeatingView.findViewById(R.id.bgl_mode_btn);
        temAddBtn_win_heating = (Button) winHeatingView.findViewById(R.id.btn_tem_add);
        temSubtractBtn_win_heating = (Button) winHeatingView.findViewById(R.id.btn_tem_subtract);
        temQueryRl_win_heating = (RelativeLayout) winHeatingView.findViewById(R.id.bgl_tem_layout);
        tempTxt_win_heating = (TemTextView) winHeatingView.findViewById(R.id.bgl_win_tem);
        mLayoutMoreFunction_win_heating = (FrameLayout) winHeatingView.findViewById(R.id.layout_more_function);
        bgl_outside_btn_win_heating = (Button) winHeatingView.findViewById(R.id.bgl_outside_btn);
        bgl_timer_btn_win_heating = (Button) winHeatingView.findViewById(R.id.btn_timer2);
        energySavingRl_win_heating = (RelativeLayout) winHeatingView.findViewById(R.id.bgl_energy_layout);
        energySavingIcon_win_heating = (ImageView) winHeatingView.findViewById(R.id.bgl_enery_iv);
        outsideIcon_win_heating = (ImageView) winHeatingView.findViewById(R.id.bgl_outside_iv);
        timerIcon_win_heating = (ImageView) winHeatingView.findViewById(R.id.bgl_timer_iv);
        bgl_open_layout_win_heating = (RelativeLayout) winHeatingView.findViewById(R.id.v_ac_open);
        mVAcClose_win_heating = (TextView) winHeatingView.findViewById(R.id.v_ac_close);
        mCloseFloatView_win_heating = winHeatingView.findViewById(R.id.close_float_view); //浮层
        mlayout_error_layout_win_heating = (FrameLayout) winHeatingView.findViewById(R.id.layout_error_layout);
        lineType = (TextView) winHeatingView.findViewById(R.id.line_type);


        bgl_mode_btn_win_life = (Button) winWaterView.findViewById(R.id.bgl_mode_btn);
        temAddBtn_win_life = (Button) winWaterView.findViewById(R.id.btn_tem_add);
        temSubtractBtn_win_life = (Button) winWaterView.findViewById(R.id.btn_tem_subtract);
        tempTxt_win_life = (TemTextView) winWaterView.findViewById(R.id.bgl_win_tem);
        bgl_open_layout_win_life = (RelativeLayout) winWaterView.findViewById(R.id.v_ac_open);
        mVAcClose_win_life = (TextView) winWaterView.findViewById(R.id.v_ac_close);
        mCloseFloatView_win_life = winWaterView.findViewById(R.id.close_float_view); //浮层
        mlayout_error_layout_win_life = (FrameLayout) winWaterView.findViewById(R.id.layout_error_layout);
        mLayoutMoreFunction_win_life = (FrameLayout) winWaterView.findViewById(R.id.layout_more_function);
        temQueryRl_win_life = (RelativeLayout) winWaterView.findViewById(R.id.bgl_tem_layout);


        bgl_open_layout_sum_life = (RelativeLayout) sumWaterView.findViewById(R.id.v_ac_open);
        mVAcClose_sum_life = (TextView) sumWaterView.findViewById(R.id.v_ac_close);
        mCloseFloatView_sum_life = sumWaterView.findViewById(R.id.close_float_view);
        bgl_mode_btn_sum_life = (Button) sumWaterView.findViewById(R.id.bgl_mode_btn);
        temAddBtn_sum_life = (Button) sumWaterView.findViewById(R.id.btn_tem_add);
        temSubtractBtn_sum_life = (Button) sumWaterView.findViewById(R.id.btn_tem_subtract);
        mLayoutMoreFunction_sum_life = (FrameLayout) sumWaterView.findViewById(R.id.layout_more_function);
        temQueryRl_sum_life = (RelativeLayout) sumWaterView.findViewById(R.id.bgl_tem_layout);
        tempTxt_sum_life = (TemTextView) sumWaterView.findViewById(R.id.bgl_win_tem);
        mlayout_error_layout_sum_life = (FrameLayout) sumWaterView.findViewById(R.id.layout_error_layout);

    }

    /**
     * 初始化屏幕高度
     */
    private void initScreenHeight() {
        // Sets the close overlays' height to the window height minus the status bar minus 45dp;
        // for example, with getHeight 1920 and a 72px status bar, the overlay is 1848 minus the
        // pixel value of 45dp.
        int statusBarHeight = 0;
        int viewHight = 0;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        // getRealMetrics is looked up by reflection and fills dm; if that lookup or call throws,
        // the catch skips the rest and the overlays keep their layout heights.
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(d, dm);
            //获取状态栏高度
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the platform dimen is not found, in which case the
            // status bar height stays 0 and the full display height is used.
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            viewHight = d.getHeight() - statusBarHeight;
            int realHight = viewHight - CommonUtil.dip2px(this, 45f);
            // The same height goes to all three overlays, so each page is covered the same way
            // whichever mode is active.
            mCloseFloatView_win_heating.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realHight));//设置关机浮层高度
            mCloseFloatView_sum_life.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realHight));//设置关机浮层高度
            mCloseFloatView_win_life.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realHight));//设置关机浮层高度

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds every click handler. The power button works only when Werr is UNABLE. The mode,
     * temperature, query and timer buttons pass their page index to the presenter; the outside,
     * timer and curve buttons exist only on the heating page.
     */
    private void setListeners() {

        //电源开关
        setControlButtonOnClick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {

                // A null Pow means the unit has not reported power state yet, so the tap is
                // ignored.
                if (greeBglInfo != null && greeBglInfo.getPow() != null) {
                    // While the unit reports an error (Werr not UNABLE) the power button does
                    // nothing; the error layouts from initUIView stay in place.
                    if (greeBglInfo.getWerr() == GreeBGLFeildInfoEntity.UNABLE) {
                        // The UI flips to the new state before the command is sent. A unit
                        // reported as on is drawn as off here (overlay shown, more-functions
                        // hidden), then controlPow(UNABLE) is sent; the else branch does the
                        // reverse.
                        if (greeBglInfo.getPow() == GreeBGLFeildInfoEntity.ENABLE) {//机组状态->开机

                            mImageRightButton.setImageResource(R.drawable.btn_close_white);
                            mImageRightWord.setText(R.string.switch_on);
                            if (greeBglInfo.getWmod() == GreeBGLFeildInfoEntity.ENABLE) {//用水模式-》外图卡模式
                                bgl_open_layout_win_heating.setVisibility(View.GONE);
                                mVAcClose_win_heating.setVisibility(View.VISIBLE);
                                mCloseFloatView_win_heating.setVisibility(View.VISIBLE);
                                mLayoutMoreFunction_win_heating.setVisibility(View.GONE);

                                bgl_open_layout_win_life.setVisibility(View.GONE);
                                mVAcClose_win_life.setVisibility(View.VISIBLE);
                                mCloseFloatView_win_life.setVisibility(View.VISIBLE);
                                mLayoutMoreFunction_win_life.setVisibility(View.GONE);
                            } else {
                                bgl_open_layout_sum_life.setVisibility(View.GONE);
                                mVAcClose_sum_life.setVisibility(View.VISIBLE);
                                mCloseFloatView_sum_life.setVisibility(View.VISIBLE);
                                mLayoutMoreFunction_sum_life.setVisibility(View.GONE);
                            }
                            // Sent after the views change, so the screen shows the target state
                            // even before the unit confirms it.
                            bglHomePresenter.controlPow(GreeBGLFeildInfoEntity.UNABLE);
                        } else {
                            mImageRightButton.setImageResource(R.drawable.btn_open);
                            mImageRightWord.setText(R.string.switch_off);
                            if (greeBglInfo.getWmod() == GreeBGLFeildInfoEntity.ENABLE) {//用水模式-》外图卡模式
                                bgl_open_layout_win_heating.setVisibility(View.VISIBLE);
                                mVAcClose_win_heating.setVisibility(View.GONE);
                                mCloseFloatView_win_heating.setVisibility(View.GONE);
                                mLayoutMoreFunction_win_heating.setVisibility(View.VISIBLE);
                                // On power-on with outside mode active, the heating display shows
                                // 30 instead of WsetTmpC and the outside icon appears, matching
                                // what initWinUIView and controlCallback case 3 draw.
                                if (greeBglInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE) {// 外图卡开/关开机不改变外图卡状态，也就是说外图开机状态为上一次关机时一样
                                    tempTxt_win_heating.setValue(30);
                                    outsideIcon_win_heating.setVisibility(View.VISIBLE);
                                } else {
                                    tempTxt_win_heating.setValue(greeBglInfo.getWsetTmpC());
                                }

                                bgl_open_layout_win_life.setVisibility(View.VISIBLE);
                                tempTxt_win_life.setValue(greeBglInfo.getWsetTmp());
                                mVAcClose_win_life.setVisibility(View.GONE);
                                mCloseFloatView_win_life.setVisibility(View.GONE);
                                mLayoutMoreFunction_win_life.setVisibility(View.VISIBLE);
                            } else {
                                bgl_open_layout_sum_life.setVisibility(View.VISIBLE);
                                tempTxt_sum_life.setValue(greeBglInfo.getWsetTmp());
                                mVAcClose_sum_life.setVisibility(View.GONE);
                                mCloseFloatView_sum_life.setVisibility(View.GONE);
                                mLayoutMoreFunction_sum_life.setVisibility(View.VISIBLE);
                            }
                            // Power-on command; the refreshed entity later redraws the screen
                            // through initView.
                            bglHomePresenter.controlPow(GreeBGLFeildInfoEntity.ENABLE);
                        }
                    }
                }
            }
        });

        //出水模式按钮
        bgl_mode_btn_win_heating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode buttons differ only in the page index passed; changeMode decides the
                // target, and the outcome comes back through controlCallback.
                bglHomePresenter.changeMode(0);
            }
        });

        //出水模式按钮
        bgl_mode_btn_win_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bglHomePresenter.changeMode(1);
            }
        });

        //出水模式按钮
        bgl_mode_btn_sum_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bglHomePresenter.changeMode(2);
            }
        });

        //加温度按钮
        temAddBtn_win_heating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (greeBglInfo != null) {
                    if (greeBglInfo.getWsetTmpC() != null) {
                        boolean isFuncOpen = false;
                        // When the presenter is not in the middle of a control sequence, its
                        // working temperature is reset to the unit's heating setpoint, so the
                        // first step starts from the reported value; during a sequence, repeated
                        // taps build on presenter.temp.
                        if (!bglHomePresenter.mInControl) {
                            bglHomePresenter.temp = greeBglInfo.getWsetTmpC();
                        }//不是控制状态，以当前设定温度为基准
                        // isFuncOpen is true when outside mode, the timer or energy saving is on;
                        // the presenter is told so it can treat the heating setpoint as governed
                        // by one of those functions.
                        if (greeBglInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE || greeBglInfo.getWschOn() == GreeBGLFeildInfoEntity.ENABLE || greeBglInfo.getSvSt() == GreeBGLFeildInfoEntity.ENABLE) {
                            isFuncOpen = true;
                        }
                        // true means step up, false means step down; the TemTextView is passed so
                        // the presenter can redraw the value it sets.
                        bglHomePresenter.changeTem(tempTxt_win_heating, true, 0, isFuncOpen);
                    }
                }
            }
        });

        //减温度按钮
        temSubtractBtn_win_heating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (greeBglInfo != null) {
                    if (greeBglInfo.getWsetTmpC() != null) {
                        boolean isFuncOpen = false;
                        if (!bglHomePresenter.mInControl) {
                            bglHomePresenter.temp = greeBglInfo.getWsetTmpC();
                        }//不是控制状态，以当前设定温度为基准
                        if (greeBglInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE || greeBglInfo.getWschOn() == GreeBGLFeildInfoEntity.ENABLE || greeBglInfo.getSvSt() == GreeBGLFeildInfoEntity.ENABLE) {
                            isFuncOpen = true;
                        }
                        bglHomePresenter.changeTem(tempTxt_win_heating, false, 0, isFuncOpen);
                    }
                }
            }
        });

        //加温度按钮
        temAddBtn_win_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (greeBglInfo != null) {
                    if (greeBglInfo.getWsetTmp() != null) {
                        boolean isFuncOpen = false;
                        if (!bglHomePresenter.mInControl) {
                            bglHomePresenter.temp = greeBglInfo.getWsetTmp();
                        }//不是控制状态，以当前设定温度为基准
                        // The water pages use WsetTmp as their base and always pass isFuncOpen
                        // false, because no function flags are checked for them.
                        bglHomePresenter.changeTem(tempTxt_win_life, true, 1, isFuncOpen);
                    }
                }
            }
        });

        //减温度按钮
        temSubtractBtn_win_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (greeBglInfo != null) {
                    if (greeBglInfo.getWsetTmp() != null) {
                        boolean isFuncOpen = false;
                        if (!bglHomePresenter.mInControl) {
                            bglHomePresenter.temp = greeBglInfo.getWsetTmp();
                        }//不是控制状态，以当前设定温度为基准
                        bglHomePresenter.changeTem(tempTxt_win_life, false, 1, isFuncOpen);
                    }
                }
            }
        });

        //加温度按钮
        temAddBtn_sum_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (greeBglInfo != null) {
                    if (greeBglInfo.getWsetTmp() != null) {
                        boolean isFuncOpen = false;
                        if (!bglHomePresenter.mInControl) {
                            bglHomePresenter.temp = greeBglInfo.getWsetTmp();
                        }//不是控制状态，以当前设定温度为基准
                        // Summer water page: same base and flags as the winter water page, but
                        // index 2 tells the presenter which layout is in use.
                        bglHomePresenter.changeTem(tempTxt_sum_life, true, 2, isFuncOpen);
                    }
                }
            }
        });

        //减温度按钮
        temSubtractBtn_sum_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (greeBglInfo != null) {
                    if (greeBglInfo.getWsetTmp() != null) {
                        boolean isFuncOpen = false;
                        if (!bglHomePresenter.mInControl) {
                            bglHomePresenter.temp = greeBglInfo.getWsetTmp();
                        }//不是控制状态，以当前设定温度为基准
                        bglHomePresenter.changeTem(tempTxt_sum_life, false, 2, isFuncOpen);
                    }
                }
            }
        });

        //温度点击
        tempTxt_win_heating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the number itself is handled apart from the plus/minus buttons; clickTem
                // receives only the page index.
                bglHomePresenter.clickTem(0);
            }
        });

        //温度点击
        tempTxt_win_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bglHomePresenter.clickTem(1);
            }
        });

        //温度点击
        tempTxt_sum_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bglHomePresenter.clickTem(2);
            }
        });

        //温度查询
        temQueryRl_win_heating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the whole temperature block start a query for that page; the presenter
                // decides what is shown.
                bglHomePresenter.queryTemp(0);
            }
        });

        temQueryRl_win_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bglHomePresenter.queryTemp(1);
            }
        });

        temQueryRl_sum_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bglHomePresenter.queryTemp(2);
            }
        });

        // Toggles outside mode. Turning it off (Wout ENABLE) sends control type 0, hides the icon
        // at once and puts the display back to WsetTmpC. Turning it on sends type 1, and
        // isFuncOpen records whether the timer or energy saving is also on.
        bgl_outside_btn_win_heating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isFuncOpen = false;
                int controlType = 0;
                // Unlike the temperature handlers, this one does not check greeBglInfo for null;
                // it relies on onCreate having set it before wiring the listener.
                if (greeBglInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE) {//外图卡功能开的时候，才会有
                    controlType = 0;
                    outsideIcon_win_heating.setVisibility(View.GONE);

                    tempTxt_win_heating.setValue(greeBglInfo.getWsetTmpC());//不能用图卡那就恢复到以前
                } else {
                    // The on case leaves the icon and display alone; controlCallback case 3 draws
                    // them once the presenter reports success.
                    controlType = 1;//变外图卡状态，变成开
                    if (greeBglInfo.getWschOn() == GreeBGLFeildInfoEntity.ENABLE || greeBglInfo.getSvSt() == GreeBGLFeildInfoEntity.ENABLE) {
                        isFuncOpen = true;
                    }
                }


                bglHomePresenter.changeWout(controlType, isFuncOpen);
            }
        });

        bgl_timer_btn_win_heating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Timer and curve handling live wholly in the presenter; this screen only forwards
                // the tap.
                bglHomePresenter.clickTimer();
            }
        });

        //节能状态-》实际上是查询曲线状态
        energySavingRl_win_heating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite the energy-saving layout, the tap asks for curve data.
                bglHomePresenter.queryChart();
            }
        });
    }

    /**
     * Presenter result codes: 0 and 1 switch to the single summer page, 2 switches to the two
     * winter pages, 3 shows outside mode as on, and 4 hides all three function icons. Any other
     * code changes nothing.
     */
    @Override
    public void controlCallback(int controlType) {
        switch (controlType) {
            case 0: {
                // Detaches the current page views first so that each View can be added again to
                // the pager by instantiateItem; a view that still has a parent cannot be added a
                // second time.
                viewPager.removeAllViewsInLayout();
                list_view.clear();
                list_view.add(sumWaterView);
                viewPagerAdapter.notifyDataSetChanged();

                // The new page is seeded with the water setpoint straight away rather than waiting
                // for the next initView.
                tempTxt_sum_life.setValue(greeBglInfo.getWsetTmp());
            }
            break;
            case 1: {
                viewPager.removeAllViewsInLayout();
                list_view.clear();
                list_view.add(sumWaterView);
                viewPagerAdapter.notifyDataSetChanged();

                tempTxt_sum_life.setValue(greeBglInfo.getWsetTmp());
            }
            break;
            case 2: {
                viewPager.removeAllViewsInLayout();
                list_view.clear();
                list_view.add(winHeatingView);
                list_view.add(winWaterView);
                viewPagerAdapter.notifyDataSetChanged();

                // Same outside-mode rule as the power-on path: with Wout on, heating shows 30 and
                // the icon is visible; otherwise it shows the reported heating setpoint.
                if (greeBglInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE) {// 外图卡开/关开机不改变外图卡状态，也就是说外图开机状态为上一次关机时一样
                    tempTxt_win_heating.setValue(30);
                    outsideIcon_win_heating.setVisibility(View.VISIBLE);
                } else {
                    tempTxt_win_heating.setValue(greeBglInfo.getWsetTmpC());
                }

                tempTxt_win_life.setValue(greeBglInfo.getWsetTmp());
            }
            break;

            // Outside mode just turned on: heating shows 30 and the timer and energy icons are
            // hidden, so outside is the only function icon shown.
            case 3: {
                outsideIcon_win_heating.setVisibility(View.VISIBLE);
                tempTxt_win_heating.setValue(30);

                timerIcon_win_heating.setVisibility(View.GONE);
                energySavingIcon_win_heating.setVisibility(View.GONE);
            }
            break;

            // All function icons hidden; the temperature display is left as it is.
            case 4: {
                timerIcon_win_heating.setVisibility(View.GONE);
                outsideIcon_win_heating.setVisibility(View.GONE);
                energySavingIcon_win_heating.setVisibility(View.GONE);
            }
            break;

        }
    }

    /**
     * May be called off the main thread (the presenter is handed this view), so the redraw is
     * posted to the UI thread.
     */
    @Override
    public void initView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initUIView();
            }
        });
    }

    /**
     * Full redraw from the entity, guarded by mSkipRefresh. A call that finds the flag set returns
     * at once, and the flag is cleared when the redraw ends. The presenter can also set this
     * shared flag itself to hold off refreshes.
     */
    private void initUIView() {
        if (!bglHomePresenter.mSkipRefresh) {
            bglHomePresenter.mSkipRefresh = true;
            // Error state: both winter pages and the summer page get their error layouts,
            // whichever mode is active, and the normal on/off drawing is skipped.
            if (greeBglInfo.getWerr() == GreeBGLFeildInfoEntity.ENABLE) {
                initWinErrorView();
                initSumErrorView();

            } else {
                mlayout_error_layout_win_heating.setVisibility(View.GONE);
                mlayout_error_layout_win_life.setVisibility(View.GONE);
                mlayout_error_layout_sum_life.setVisibility(View.GONE);

                // Rebuilds the page list to match Wmod before drawing. Both checks run in order,
                // and since Wmod is either ENABLE or UNABLE at most one of them applies; any other
                // value leaves the pages unchanged.
                if (greeBglInfo.getWmod() == GreeBGLFeildInfoEntity.UNABLE) {
                    viewPager.removeAllViewsInLayout();
                    list_view.clear();
                    list_view.add(sumWaterView);
                    if (greeBglInfo.getWsetTmp() != null) {
                        tempTxt_sum_life.setValue(greeBglInfo.getWsetTmp());
                    }
                    viewPagerAdapter.notifyDataSetChanged();
                }

                // Setpoints are written before notifyDataSetChanged so recreated pages show
                // current values; initWinUIView then clamps the shown values.
                if (greeBglInfo.getWmod() == GreeBGLFeildInfoEntity.ENABLE) {
                    viewPager.removeAllViewsInLayout();
                    list_view.clear();
                    list_view.add(winHeatingView);
                    list_view.add(winWaterView);
                    tempTxt_win_heating.setValue(greeBglInfo.getWsetTmpC());
                    tempTxt_win_life.setValue(greeBglInfo.getWsetTmp());
                    viewPagerAdapter.notifyDataSetChanged();
                }

                if (greeBglInfo.getWmod() == GreeBGLFeildInfoEntity.ENABLE) {
                    initWinUIView();
                } else {
                    initSumUIView();
                }
            }
            // Cleared only inside this branch, so a call that found the flag set leaves it set.
            bglHomePresenter.mSkipRefresh = false;
        }

    }

    /**
     * Sets only the power icon and swaps the two winter pages' function area for the error layout;
     * the on/off overlays are not changed.
     */
    private void initWinErrorView() {

        if (greeBglInfo.getPow() == GreeBGLFeildInfoEntity.ENABLE) {
            mImageRightButton.setImageResource(R.drawable.btn_open);
            mImageRightWord.setText(R.string.switch_off);
        } else {
            mImageRightButton.setImageResource(R.drawable.btn_close_white);
            mImageRightWord.setText(R.string.switch_on);
        }
        mLayoutMoreFunction_win_heating.setVisibility(View.GONE);
        mlayout_error_layout_win_heating.setVisibility(View.VISIBLE);

        mLayoutMoreFunction_win_life.setVisibility(View.GONE);
        mlayout_error_layout_win_life.setVisibility(View.VISIBLE);

    }

    /**
     * Summer counterpart of initWinErrorView; both run on every error refresh, so the power icon
     * is set twice to the same state.
     */
    private void initSumErrorView() {

        if (greeBglInfo.getPow() == GreeBGLFeildInfoEntity.ENABLE) {
            mImageRightButton.setImageResource(R.drawable.btn_open);
            mImageRightWord.setText(R.string.switch_off);
        } else {
            mImageRightButton.setImageResource(R.drawable.btn_close_white);
            mImageRightWord.setText(R.string.switch_on);
        }
        mLayoutMoreFunction_sum_life.setVisibility(View.GONE);
        mlayout_error_layout_sum_life.setVisibility(View.VISIBLE);

    }

    /**
     * Draws both winter pages from Pow, Wout, SvSt, WschOn and the two setpoints. Any exception,
     * such as unboxing a missing value, is printed and leaves the remaining views as they were.
     */
    private void initWinUIView() {
        try {
            ///电源开关键和开关量
            if (greeBglInfo.getPow() == GreeBGLFeildInfoEntity.ENABLE) {//机组状态->开机
                mImageRightButton.setImageResource(R.drawable.btn_open);
                mImageRightWord.setText(R.string.switch_off);

                bgl_open_layout_win_heating.setVisibility(View.VISIBLE);
                mVAcClose_win_heating.setVisibility(View.GONE);
                mCloseFloatView_win_heating.setVisibility(View.GONE);
                mLayoutMoreFunction_win_heating.setVisibility(View.VISIBLE);

                if (greeBglInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE) {// 外图卡开/关开机不改变外图卡状态，也就是说外图开机状态为上一次关机时一样
                    tempTxt_win_heating.setValue(30);
                    outsideIcon_win_heating.setVisibility(View.VISIBLE);
                } else {
                    outsideIcon_win_heating.setVisibility(View.GONE);
                    // Heating display is clamped to 30..HEATING_MAX_TEMP: a reported 25 shows 30,
                    // a value above the presenter's maximum shows that maximum, and anything in
                    // range shows as reported.
                    if (greeBglInfo.getWsetTmpC() < 30) {
                        tempTxt_win_heating.setValue(30);
                    } else if (greeBglInfo.getWsetTmpC() > bglHomePresenter.HEATING_MAX_TEMP) {
                        tempTxt_win_heating.setValue(bglHomePresenter.HEATING_MAX_TEMP);
                    } else {
                        tempTxt_win_heating.setValue(greeBglInfo.getWsetTmpC());
                    }
                }

                // The energy and timer icons track SvSt and WschOn on every refresh while the unit
                // is on; when it is off they keep whatever was last drawn.
                if (greeBglInfo.getSvSt() == GreeBGLFeildInfoEntity.ENABLE) {// 节能开关旁边的图卡
                    energySavingIcon_win_heating.setVisibility(View.VISIBLE);
                } else {
                    energySavingIcon_win_heating.setVisibility(View.GONE);
                }

                //定时
                if (greeBglInfo.getWschOn() == GreeBGLFeildInfoEntity.ENABLE) {
                    timerIcon_win_heating.setVisibility(View.VISIBLE);
                } else {
                    timerIcon_win_heating.setVisibility(View.GONE);
                }

                // SvLineType 0, 1 and 2 map to the south, north and custom strings; any other
                // value keeps the previous text. With energy saving off, the label reads off
                // whatever the line type is.
                if (greeBglInfo.getSvSt() == GreeBGLFeildInfoEntity.ENABLE) {
                    switch (greeBglInfo.getSvLineType()) {
                        case 0:
                            lineType.setText(R.string.south);
                            break;
                        case 1:
                            lineType.setText(R.string.north);
                            break;
                        case 2:
                            lineType.setText(R.string.diy);
                            break;
                    }
                } else {
                    lineType.setText(R.string.off);
                }

                bgl_open_layout_win_life.setVisibility(View.VISIBLE);
                mVAcClose_win_life.setVisibility(View.GONE);
                mCloseFloatView_win_life.setVisibility(View.GONE);
                mLayoutMoreFunction_win_life.setVisibility(View.VISIBLE);

                // Water display is clamped to 35..60: 30 shows 35, 70 shows 60, 45 shows 45.
                int temp = greeBglInfo.getWsetTmp();
                if (temp < 35) {
                    tempTxt_win_life.setValue(35);
                } else if (temp > 60) {
                    tempTxt_win_life.setValue(60);
                } else {
                    tempTxt_win_life.setValue(temp);
                }

            } else {// 机组关机
                mImageRightButton.setImageResource(R.drawable.btn_close_white);
                mImageRightWord.setText(R.string.switch_on);

                bgl_open_layout_win_heating.setVisibility(View.GONE);
                mVAcClose_win_heating.setVisibility(View.VISIBLE);
                mCloseFloatView_win_heating.setVisibility(View.VISIBLE);
                mLayoutMoreFunction_win_heating.setVisibility(View.GONE);
                mCloseFloatView_win_heating.setBackgroundColor(Color.parseColor("#abeeeeee"));

                mLayoutMoreFunction_win_life.setVisibility(View.GONE);
                bgl_open_layout_win_life.setVisibility(View.GONE);
                mVAcClose_win_life.setVisibility(View.VISIBLE);
                mCloseFloatView_win_life.setVisibility(View.VISIBLE);
            }

            // Only matters if Wmod changed between the caller's check and this point; initUIView
            // calls this method only when Wmod is ENABLE.
            if (greeBglInfo.getWmod() == GreeBGLFeildInfoEntity.UNABLE) {
                viewPager.removeAllViewsInLayout();
                list_view.clear();
                list_view.add(sumWaterView);
                tempTxt_sum_life.setValue(greeBglInfo.getWsetTmp());
                viewPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the summer page from Pow and WsetTmp, then rebuilds the winter pages if Wmod reports
     * ENABLE. Unlike initWinUIView it has no try/catch, so a failure here propagates to the UI
     * thread.
     */
    private void initSumUIView() {
        if (greeBglInfo.getPow() == GreeBGLFeildInfoEntity.ENABLE) {//机组状态->开机
            mImageRightButton.setImageResource(R.drawable.btn_open);
            mImageRightWord.setText(R.string.switch_off);

            bgl_open_layout_sum_life.setVisibility(View.VISIBLE);
            mVAcClose_sum_life.setVisibility(View.GONE);
            Integer temp = greeBglInfo.getWsetTmp();
            // A missing setpoint leaves the current number shown; otherwise the value is clamped
            // to 35..60 like the winter water page.
            if (temp == null) {
                // 设定温度未上报时保持当前显示
            } else if (temp < 35) {
                tempTxt_sum_life.setValue(35);
            } else if (temp > 60) {
                tempTxt_sum_life.setValue(60);
            } else {
                tempTxt_sum_life.setValue(temp);
            }
            mCloseFloatView_sum_life.setVisibility(View.GONE);
            mLayoutMoreFunction_sum_life.setVisibility(View.VISIBLE);

        } else {
            mImageRightButton.setImageResource(R.drawable.btn_close_white);
            mImageRightWord.setText(R.string.switch_on);
            mLayoutMoreFunction_sum_life.setVisibility(View.GONE);
            bgl_open_layout_sum_life.setVisibility(View.GONE);
            mVAcClose_sum_life.setVisibility(View.VISIBLE);
            mCloseFloatView_sum_life.setVisibility(View.VISIBLE);
        }

        // Same winter rebuild as controlCallback case 2, including the rule that outside mode
        // shows 30 on the heating page.
        if (greeBglInfo.getWmod() == GreeBGLFeildInfoEntity.ENABLE) {
            viewPager.removeAllViewsInLayout();
            list_view.clear();
            list_view.add(winHeatingView);
            list_view.add(winWaterView);

            if (greeBglInfo.getWout() == GreeBGLFeildInfoEntity.ENABLE) {
                tempTxt_win_heating.setValue(30);
                outsideIcon_win_heating.setVisibility(View.VISIBLE);
            } else {
                tempTxt_win_heating.setValue(greeBglInfo.getWsetTmpC());
            }

            tempTxt_win_life.setValue(greeBglInfo.getWsetTmp());
            viewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void toActivity() {

    }

    @Override
    public void backActivity() {

    }

    /**
     * Each return to the screen redraws from the current entity before the presenter resumes;
     * nothing runs when onCreate found no device.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (bglHomePresenter != null) {
            initView();
            bglHomePresenter.onResume();
        }
    }

    /**
     * Pauses the presenter with the activity; with no presenter there is nothing to stop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bglHomePresenter != null) {
            bglHomePresenter.onPause();
        }
    }

    /**
     * Pager adapter over a list of fixed, reused View instances, one page per entry, shared by
     * reference with list_view.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        private List<View> viewList;

        public ViewPagerAdapter(List<View> viewList) {
            this.viewList = viewList;
        }

        /**
         * Returning POSITION_NONE makes the pager drop and rebuild every page on
         * notifyDataSetChanged, which the mode switches need because the list holds different
         * views afterwards.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        /**
         * Adds the reused view to the pager and returns it as the page key, so isViewFromObject
         * can match by identity; the modulo leaves any position below getCount unchanged.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position % viewList.size()));
            return viewList.get(position % viewList.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes by position from the current list, so the view at that index is the one
            // detached.
            container.removeView(viewList.get(position % viewList.size()));

        }
    }
}
