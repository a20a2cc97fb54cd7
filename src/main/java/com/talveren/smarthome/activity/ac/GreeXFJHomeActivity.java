/*
 * Shows the fresh-air unit's main screen for one sub-device and hands every control to
 * GreeXFJHomePresenter. The presenter holds the device state (mGreeXfjInfo, GasQ,
 * mSubDeviceEntity) and calls back through setViewText, setViewVisible and setViewBackground.
 * onCreate must build the presenter before it looks up views and builds the pager, because both
 * read the presenter's state; the pager gets one GreeAirBoxFragment and one page dot per air box.
 * initView redraws the screen from the current state. It runs on create, on return from any
 * sub-screen started for REQUEST_SKIP_REFRESH, and on the presenter's -1 text signal.
 */
package com.talveren.smarthome.activity.ac;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.fragment.GreeAirBoxFragment;
import com.talveren.smarthome.interfaces.ac.IGreeCommonView;
import com.talveren.smarthome.presenter.ac.GreeXFJHomePresenter;
import com.talveren.smarthome.util.device.GreeXFJEmutualExclusionUtil;

import java.util.ArrayList;

/**
 * 新风机主页界面
 */
public class GreeXFJHomeActivity extends TitleActivity implements
        IGreeCommonView {
    public static final String AUTOMODE_TARGE = "autoModeTarge";

    /**
     * Request code for each sub-screen whose return should redraw this screen; onActivityResult
     * acts on it whatever the result code.
     */
    private static final int REQUEST_SKIP_REFRESH = 1;//跳过界面刷新
    GreeXFJHomePresenter mGreeXFJHomePresenter;

    // ------------------------------fragment-----------------------------
    private ViewPager viewPager; // android-support-v4中的滑动组件
    /**
     * Pages in pager order, filled once by initViewPage and read by MyFragmentAdapter.
     */
    private ArrayList<Fragment> fragmentList; // 不同页面的对象
    /**
     * Dots for the pages that exist, in the same order as fragmentList, so index i of both lists
     * refers to the same air box.
     */
    private ArrayList<ImageView> imageViewsList = new ArrayList<ImageView>();// 存放圆点
    private MyFragmentAdapter myFragmentAdapter;
    private GreeAirBoxFragment mMainBoxFragment; // 不同页面的对象
    private GreeAirBoxFragment mSecondBoxFragment;
    private GreeAirBoxFragment mThreeBoxFragment;
    private GreeAirBoxFragment mFourBoxFragment;
    private GreeAirBoxFragment mFiveBoxFragment;

    /**
     * 不同页面的索引滚动点
     */
    private ImageView iv_ring1, iv_ring2, iv_ring3, iv_ring4, iv_ring5;

    /**
     * 污染等级设置布局
     */
    private RelativeLayout rlayout_pollutionLevel;
    /**
     * 风挡按钮提示布局
     */
    private View mAutoModeTargelCloseLayout;

    /**
     * 风挡按钮三角形
     */
    private ImageView mIconTriangleServer;
    /**
     * 设备错误提示布局
     */
    private View mErrFloatView;
    /**
     * 设备关闭提示布局
     */
    private View mCloseFloatView;
    /**
     * 底部按钮点
     */
    private RelativeLayout mLayoutControl;

    /**
     * 更多功能布局
     */
    private FrameLayout mLayoutMoreFunction;

    /**
     * 外部环境布局
     */
    private LinearLayout mOutTemCloseLayout;
    /**
     * 室外温度
     */
    private TextView text_outdoorTem;
    /**
     * 室外湿度
     */
    private TextView text_outdoorHum;

    /**
     * 风速按钮
     */
    private Button btn_wind;

    /**
     * 运行模式按钮
     */
    private Button btn_mod;

    /**
     * 预约管理按钮
     */
    private Button btn_appointment;

    /**
     * 清洗重置按钮
     */
    private Button btn_cleaningSet;

    /**
     * 污染等级
     */
    private TextView text_pollutionLevel;

    /**
     * 自动模式目标值
     */
    private TextView mAutoModeTargeValue;

    /**
     * 自动模式添加布局
     */
    private RelativeLayout mAutoAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate stops the support library from
        // restoring old fragments; initViewPage builds fresh ones each time.
        if (savedInstanceState != null) {
            String FRAGMENT_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENT_TAG);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_xfj_home_layout);
        // Must come before findViewById and initViewPage, which read mGreeXfjInfo and GasQ from
        // the presenter.
        mGreeXFJHomePresenter = new GreeXFJHomePresenter(
                GreeXFJHomeActivity.this, this);
        setBackVisible();
        findViewById();
        initViewPage();
        mGreeXFJHomePresenter.initWeather();
        setListenenr();
        initView();
    }

    /**
     * 查控件
     */
    private void findViewById() {
        viewPager = (ViewPager) findViewById(R.id.gree_xfj_viewpager);
        iv_ring1 = (ImageView) findViewById(R.id.iv_ring1);
        iv_ring2 = (ImageView) findViewById(R.id.iv_ring2);
        iv_ring3 = (ImageView) findViewById(R.id.iv_ring3);
        iv_ring4 = (ImageView) findViewById(R.id.iv_ring4);
        iv_ring5 = (ImageView) findViewById(R.id.iv_ring5);
        mLayoutControl = (RelativeLayout) findViewById(R.id.layout_control);
        mLayoutMoreFunction = (FrameLayout) findViewById(R.id.layout_more_function);
        mOutTemCloseLayout = (LinearLayout) findViewById(R.id.xfj_environment_layout);
        btn_wind = (Button) findViewById(R.id.btn_wind);
        btn_mod = (Button) findViewById(R.id.btn_mode);
        btn_appointment = (Button) findViewById(R.id.btn_timer2);
        btn_cleaningSet = (Button) findViewById(R.id.btn_clear2);
        rlayout_pollutionLevel = (RelativeLayout) findViewById(R.id.gree_xfj_pollution_level_layout);
        text_pollutionLevel = (TextView) findViewById(R.id.text_pollution_level);
        mAutoModeTargeValue = (TextView) findViewById(R.id.text_automode_level);
        mAutoModeTargelCloseLayout = findViewById(R.id.gree_xfj_home_more_close_float_view);
        mIconTriangleServer = (ImageView) findViewById(R.id.icon_triangle_automode);
        mCloseFloatView = findViewById(R.id.close_float_view);
        mErrFloatView = findViewById(R.id.err_float_view);
        text_outdoorTem = (TextView) findViewById(R.id.text_xfj_tem1);
        text_outdoorHum = (TextView) findViewById(R.id.text_xfj_hum1);
        mAutoAdd = (RelativeLayout) findViewById(R.id.gree_xfj_autoMode_add);

        // Power 1 shows the open icon with the switch-off label; any other value shows the closed
        // icon and hides the outdoor panel. The panel is made visible only when the presenter has
        // network data; otherwise it keeps its layout visibility.
        if (mGreeXFJHomePresenter.mGreeXfjInfo.getPower() == 1) {
            mImageRightButton.setImageResource(R.drawable.btn_open);
            mImageRightWord.setText(R.string.switch_off);
            if (mGreeXFJHomePresenter.isHaveNetWork()) {//有网络数据
                mOutTemCloseLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mImageRightButton.setImageResource(R.drawable.btn_close_white);
            mImageRightWord.setText(R.string.switch_on);
            mOutTemCloseLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 创建页面 创建ViewPage管理页面
     */
    private void initViewPage() {
        // 不同页面的集合

        fragmentList = new ArrayList<Fragment>();
        // One page and one dot per air box, up to five. Example: GasQ 3 creates pages with GasN 0,
        // 1 and 2, each given GasQ 3, and shows dots 1 to 3. GasQ 0 or below gives an empty pager.
        // The presenter caps GasQ at 5.
        if (mGreeXFJHomePresenter.GasQ >= 1) {
            mMainBoxFragment = new GreeAirBoxFragment();
            Bundle mBundle1 = new Bundle();
            mBundle1.putInt("GasN", 0);
            mBundle1.putInt("GasQ",
                    mGreeXFJHomePresenter.GasQ);//空气盒子数量
            mMainBoxFragment.setArguments(mBundle1);
            // Inserting at a fixed index matches appending, because each block runs only when
            // every earlier block has run.
            fragmentList.add(0, mMainBoxFragment);
            iv_ring1.setVisibility(View.VISIBLE);
            imageViewsList.add(0, iv_ring1);
        }
        if (mGreeXFJHomePresenter.GasQ >= 2) {
            mSecondBoxFragment = new GreeAirBoxFragment();
            Bundle mBundle2 = new Bundle();
            mBundle2.putInt("GasN", 1);
            mBundle2.putInt("GasQ",
                    mGreeXFJHomePresenter.GasQ);
            mSecondBoxFragment.setArguments(mBundle2);
            fragmentList.add(1, mSecondBoxFragment);
            iv_ring2.setVisibility(View.VISIBLE);
            imageViewsList.add(1, iv_ring2);
        }
        if (mGreeXFJHomePresenter.GasQ >= 3) {
            mThreeBoxFragment = new GreeAirBoxFragment();
            Bundle mBundle3 = new Bundle();
            mBundle3.putInt("GasN", 2);
            mBundle3.putInt("GasQ",
                    mGreeXFJHomePresenter.GasQ);
            mThreeBoxFragment.setArguments(mBundle3);
            fragmentList.add(2, mThreeBoxFragment);
            iv_ring3.setVisibility(View.VISIBLE);
            imageViewsList.add(2, iv_ring3);
        }
        if (mGreeXFJHomePresenter.GasQ >= 4) {
            mFourBoxFragment = new GreeAirBoxFragment();
            Bundle mBundle4 = new Bundle();
            mBundle4.putInt("GasN", 3);
            mBundle4.putInt("GasQ",
                    mGreeXFJHomePresenter.GasQ);
            mFourBoxFragment.setArguments(mBundle4);
            fragmentList.add(3, mFourBoxFragment);
            iv_ring4.setVisibility(View.VISIBLE);
            imageViewsList.add(3, iv_ring4);
        }
        if (mGreeXFJHomePresenter.GasQ == 5) {
            mFiveBoxFragment = new GreeAirBoxFragment();
            Bundle mBundle5 = new Bundle();
            mBundle5.putInt("GasN", 4);
            mBundle5.putInt("GasQ",
                    mGreeXFJHomePresenter.GasQ);
            mFiveBoxFragment.setArguments(mBundle5);
            fragmentList.add(4, mFiveBoxFragment);
            iv_ring5.setVisibility(View.VISIBLE);
            imageViewsList.add(4, iv_ring5);
        }

        // The adapter reads fragmentList on demand, so the list must be complete before the pager
        // gets it.
        myFragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(myFragmentAdapter);
        // 注册一个监听器，当前显示滚动页面改变是就会被触发
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            // onPageScrolled reports the left-most visible page, so during a drag from page 0
            // toward page 1 the first dot stays pressed until page 1 fills the view.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // 设置底部小点选中状态
                setSmallCircle(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            // Marks dot choose as pressed and every other dot as normal; with three dots and
            // choose 1, only the second dot gets btn_rm_press. An empty list, as with GasQ 0,
            // changes nothing.
            private void setSmallCircle(int choose) {
                if (!imageViewsList.isEmpty()) {
                    for (int i = 0; i <= imageViewsList.size() - 1; i++) {
                        if (i == choose) {
                            imageViewsList
                                    .get(i)
                                    .setBackgroundDrawable(
                                            getResources()
                                                    .getDrawable(
                                                            R.drawable.btn_rm_press));
                        } else {
                            imageViewsList
                                    .get(i)
                                    .setBackgroundDrawable(
                                            getResources()
                                                    .getDrawable(
                                                            R.drawable.btn_rm_normal));
                        }
                    }
                }
            }

        });
    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Keeps the press position, in screen coordinates, in currentY; returning false leaves
            // the event unconsumed.
            currentY = (int) e.getRawY();
            return false;
        }
    }

    private void setListenenr() {
        // The title bar's control button toggles power through the presenter;
        // OnSingleClickListener routes the click to doOnClick.
        setControlButtonOnClick(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                mGreeXFJHomePresenter.setPower();
            }
        });

        // 下方按钮响应
        btn_wind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the wind screen only when device data exists and
                // GreeXFJEmutualExclusionUtil allows a wind change in the current state; it is
                // started for result so that returning redraws this screen.
                if (mGreeXFJHomePresenter.mGreeXfjInfo != null
                        && GreeXFJEmutualExclusionUtil.checkSetWind(
                        GreeXFJHomeActivity.this,
                        mGreeXFJHomePresenter.mGreeXfjInfo)) {
                    Intent intent = new Intent(GreeXFJHomeActivity.this,
                            GreeXFJWindSetActivity.class);
                    startActivityForResult(intent, REQUEST_SKIP_REFRESH);
                }
            }

        });

        btn_mod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mGreeXFJHomePresenter.mGreeXfjInfo != null
                        && GreeXFJEmutualExclusionUtil.checkSetFanMode(
                        GreeXFJHomeActivity.this,
                        mGreeXFJHomePresenter.mGreeXfjInfo)) {
                    Intent intent = new Intent(GreeXFJHomeActivity.this,
                            GreeXFJModeSetActivity.class);
                    // Tells the mode screen whether the main air box exists, as the presenter
                    // reports it.
                    intent.putExtra("isMainBoxExist", mGreeXFJHomePresenter.isMainAirBoxExist());
                    startActivityForResult(intent, REQUEST_SKIP_REFRESH);
                }
            }
        });

        btn_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Started without a request code, so returning from the timer list does not
                // trigger the redraw in onActivityResult.
                CommonUtil.toActivity(GreeXFJHomeActivity.this,
                        GreeXFJTimerListActivity.class);
            }
        });

        btn_cleaningSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mGreeXFJHomePresenter.setCleaning(btn_cleaningSet);
            }
        });

        // 一键污染
        rlayout_pollutionLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(GreeXFJHomeActivity.this, GreeXFJPollutionLevelSetActivity.class);
                // Started for result as well, so returning from the pollution-level screen redraws
                // this one.
                startActivityForResult(intent, REQUEST_SKIP_REFRESH);
            }
        });

        //风速目标值点击事件
        mAutoModeTargeValue.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The target value reacts only in fan mode 3, the mode setViewText treats as
                // automatic; in other modes the click does nothing.
                if (mGreeXFJHomePresenter.mGreeXfjInfo.getFanMod() == 3) {
                    mGreeXFJHomePresenter.showAutoModeWindow(mAutoModeTargeValue);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result code, including a cancel: it redraws from the current state and
        // sets the presenter's mSkipRefresh flag.
        if (requestCode == REQUEST_SKIP_REFRESH) {
            initView();
            mGreeXFJHomePresenter.mSkipRefresh = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so the presenter's refresh timer runs only while this screen is in
        // the foreground.
        mGreeXFJHomePresenter.startRefreshGreeXfjInfoTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer that onResume started.
        mGreeXFJHomePresenter.stopRefreshGreeXfjInfoTimer();
    }

    @Override
    public void initView() {

        // The title is set even when device data is missing; everything below needs mGreeXfjInfo.
        setTitle(mGreeXFJHomePresenter.mSubDeviceEntity.getSubDeviceName());

        if (mGreeXFJHomePresenter.mGreeXfjInfo != null) {
            // Error flag 1 hides the controls and extra functions and shows the error overlay; the
            // power icon and outdoor panel keep their previous state.
            if (mGreeXFJHomePresenter.mGreeXfjInfo.getGetEr() == 1) {// 设备故障，请检查设备
                mLayoutControl.setVisibility(View.GONE);
                mErrFloatView.setVisibility(View.VISIBLE);
                mLayoutMoreFunction.setVisibility(View.GONE);
            } else {
                mErrFloatView.setVisibility(View.GONE);
                mLayoutMoreFunction.setVisibility(View.VISIBLE);
                mLayoutControl.setVisibility(View.VISIBLE);
                // Power 0 shows the closed overlay and hides the outdoor panel; any other value
                // hides the overlay and shows the outdoor panel only when the presenter has
                // network data.
                if (mGreeXFJHomePresenter.mGreeXfjInfo.getPower() == 0) {
                    mImageRightButton.setImageResource(R.drawable.btn_close_white);
                    mImageRightWord.setText(R.string.switch_on);
                    mOutTemCloseLayout.setVisibility(View.INVISIBLE);
                    mCloseFloatView.setVisibility(View.VISIBLE);
                } else {
                    //外部环境
                    mImageRightButton.setImageResource(R.drawable.btn_open);
                    mImageRightWord.setText(R.string.switch_off);
                    mCloseFloatView.setVisibility(View.GONE);
                    if (mGreeXFJHomePresenter.isHaveNetWork()) {//有数据
                        mOutTemCloseLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The presenter refreshes these buttons and labels from device state in every case,
            // the error state included.
            mGreeXFJHomePresenter.initWind(btn_wind);
            mGreeXFJHomePresenter.initCleanReset(btn_cleaningSet);
            mGreeXFJHomePresenter.initFandMOde(btn_mod);
            mGreeXFJHomePresenter.initpollutionLevel(text_pollutionLevel);
            mGreeXFJHomePresenter.initAutoModeTargeView();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mLayoutMoreFunction.getHeight();
        // Returning true marks every touch that reaches the activity itself as handled.
        return true;
    }

    /**
     * Written by MyOnGestureListener.onDown.
     */
    private int currentY; // 当前滑动到的Y坐标
    private GestureDetector mGestureDetector; // 手势检测器

    /**
     * 创建适配器
     */
    public class MyFragmentAdapter extends FragmentPagerAdapter {
        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            // Pages come straight from fragmentList, so the page count equals the number of air
            // boxes built, from 0 to 5.
            return fragmentList.get(index);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public void setViewText(int viewId, final String text) {
        // -1 is the presenter's full-refresh signal; the work is posted to the UI thread, so the
        // signal can be sent from any thread.
        switch (viewId) {
            case -1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initView();
                        //当前设备是自动挡，调用自动算法
                        if (mGreeXFJHomePresenter.mGreeXfjInfo.getPower() == 1 && mGreeXFJHomePresenter.mGreeXfjInfo.getFanMod() == 3) {//自动挡
                            // After the redraw, the presenter's automatic algorithm runs only
                            // while power is 1 and fan mode is 3.
                            mGreeXFJHomePresenter.checkAutoMode();
                        }
                    }
                });
                break;
            // These cases set text directly, without runOnUiThread, so callers must use them on
            // the main thread.
            case R.id.text_automode_level://自动目标风速
                mAutoModeTargeValue.setText(text);
                break;
            case R.id.text_xfj_tem1://室外温度
                text_outdoorTem.setText(text);
                break;
            case R.id.text_xfj_hum1://室外湿度
                text_outdoorHum.setText(text);
                break;
            default:
                break;
        }
    }

    @Override
    public void setViewVisible(int viewId, int visible) {
        // Maps a layout id to its stored view; ids not listed are ignored.
        switch (viewId) {
            case R.id.close_float_view:
                mCloseFloatView.setVisibility(visible);
                break;
            case R.id.layout_more_function:
                mLayoutMoreFunction.setVisibility(visible);
                break;
            case R.id.xfj_environment_layout:
                mOutTemCloseLayout.setVisibility(visible);
                break;
            case R.id.gree_xfj_home_more_close_float_view:
                mAutoModeTargelCloseLayout.setVisibility(visible);
                break;
            case R.id.icon_triangle_automode:
                mIconTriangleServer.setVisibility(visible);
            default:
                break;
        }
    }

    @Override
    public void setViewBackground(int viewId, int resId) {
        switch (viewId) {
            case R.id.btn_image_right:
                mImageRightButton.setImageResource(resId);
                // The label follows the icon: btn_open gives the switch-off label and any other
                // resource gives the switch-on label, the same pairing that findViewById and
                // initView set.
                mImageRightWord.setText(resId == R.drawable.btn_open ? R.string.switch_off : R.string.switch_on);
                break;
            default:
                break;
        }
    }
}
