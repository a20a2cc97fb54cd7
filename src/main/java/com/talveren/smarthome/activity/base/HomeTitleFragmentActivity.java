/*
 * Base screen for the sliding-menu home pages, with a shared title bar and a body frame that
 * subclasses fill. onCreate installs slide_menu_layout, then findView caches the bar's views and
 * the body, then setListener wires the back button. The setContentView override inflates each
 * subclass layout into that body. So subclasses must call setContentView only after
 * super.onCreate, while mBody is set. dispatchTouchEvent lets a touch outside either pop-up "more"
 * panel close that panel instead of reaching the screen.
 */
package com.talveren.smarthome.activity.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.slidingmenu.lib.SlidingFragmentActivity;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;

public class HomeTitleFragmentActivity extends SlidingFragmentActivity {

    private FrameLayout mBody;
    protected GreeApplaction mApplaction;
    protected TextView mTitle;
    protected ImageButton mSildeLeftMenuButton;
    protected ImageButton mSildeRightMenuButton;
    public RelativeLayout mTitleLayout;
    public LinearLayout mMoreLayout;
    public ListView mMoreListView;
    protected Button mBackButton;
    protected TextView mTitleControl;
    protected ImageView mIconTriangleServer;
    protected RelativeLayout mS1HomeUpLayout;

    protected LinearLayout mS1MoreLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through super to set the frame layout itself, because this class's own
        // setContentView inflates into mBody, which is still null here.
        super.setContentView(R.layout.slide_menu_layout);
        mApplaction = (GreeApplaction) getApplication();
        findView();
        setListener();
    }

    @Override
    public void setContentView(int layoutResID) {
        // With attachToRoot true the layout is added as a child of mBody. Repeated calls stack
        // more children rather than replacing the body.
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }

    private void findView() {
        mBody = (FrameLayout) findViewById(R.id.body);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mMoreLayout = (LinearLayout) findViewById(R.id.more_layout);
        mSildeLeftMenuButton = (ImageButton) findViewById(R.id.slide_left_menu);
        mSildeRightMenuButton = (ImageButton) findViewById(R.id.slide_right_menu);
        mMoreListView = (ListView) findViewById(R.id.more_listview);
        mTitle = (TextView) findViewById(R.id.title);
        mTitleControl = (TextView) findViewById(R.id.title_control);
        mIconTriangleServer = (ImageView) findViewById(R.id.icon_triangle_server);
        mBackButton = (Button) findViewById(R.id.btn_back);
        mS1HomeUpLayout = (RelativeLayout) findViewById(R.id.s1_home_up_layout);
        mS1MoreLayout = (LinearLayout) findViewById(R.id.s1_more_layout);
    }

    private void setListener() {
        // The back button only closes this activity; it does not go through any overridable back
        // hook.
        mBackButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                finish();
            }
        });

    }


    /**
     * title为白色样式
     */
    public void titleSytleWhite() {
        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.m1_title_bg));
        mTitle.setTextColor(getResources().getColor(R.color.eair_text_black));
    }

    /**
     * 设置有返回按钮
     */
    protected void setBackVisible() {
        mBackButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置body的背景色
     *
     * @param colorId 颜色
     */
    protected void setBodyByColor(int colorId) {
        // colorId goes straight to setBackgroundColor, so it must be a resolved ARGB color, not a
        // resource id.
        mBody.setBackgroundColor(colorId);
    }

    @Override
    public void setTitle(int resId) {
        mTitle.setText(resId);
    }


    /**
     * set title name and color
     *
     * @param resId,      title name
     * @param titleColor, title color
     */
    public void setTitle(int resId, int titleColor) {
        mTitle.setText(resId);
        // titleColor is likewise used as a raw color value, with no resource lookup.
        mTitle.setTextColor(titleColor);
    }

    /***
     * 设置更多菜单列表
     *
     * @param adapter 适配器
     * @param listen  点击事件
     */
    public void setMoreList(BaseAdapter adapter, AdapterView.OnItemClickListener listen) {
        mMoreListView.setAdapter(adapter);
        mMoreListView.setOnItemClickListener(listen);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside a visible panel only hides it and returns true, so the views underneath
        // never see that event. mMoreLayout is checked first, so with both panels open one outside
        // touch closes just that one.
        if (mMoreLayout.getVisibility() == View.VISIBLE && !inRangeOfView(mMoreLayout, ev)) {
            mMoreLayout.setVisibility(View.GONE);
            return true;
        }
        if (mS1MoreLayout.getVisibility() == View.VISIBLE && !inRangeOfView(mS1MoreLayout, ev)) {
            mS1MoreLayout.setVisibility(View.GONE);
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch's raw screen coordinates with the view's on-screen rectangle. The edges
     * count as inside: for a view at x=100 and 300 wide, rawX 400 is in and 401 is out.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;

    }


    /**
     * Only shows the layout; nothing in this class hides it again.
     */
    public void setS1HomeUpLayutVisible() {
        mS1HomeUpLayout.setVisibility(View.VISIBLE);
    }
}
