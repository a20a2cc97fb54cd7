/*
 * Base activity that puts a custom title bar over a body frame and sends back presses from both
 * the bar and the system to one overridable back(). Its parent's onCreate runs first, then
 * title_layout is installed, findView caches the views and setListener wires the return button.
 * After that, setContentView, addView and removeView all work on the body frame. The setters show
 * and set up the title text, the return button, a right text button and a right image button with
 * its word. For GreeAllDeviceTimerListActivity and its subclasses, a two-button top layout takes
 * the title text's place.
 */
package com.talveren.smarthome.activity.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.GreeAllDeviceTimerListActivity;

/**
 * 展示自定义titleTitleActivity.
 */

public class TitleActivity extends BaseIntentFrameActivity {

    private FrameLayout mBody;
    private TextView mTitle;
    private Button mRightButton;
    public Button mReturnButton;

    public ImageButton mImageRightButton;
    /** The word on mImageRightButton: set it where the button's picture is set. */
    public TextView mImageRightWord;

    private FrameLayout mBodyBg;
    public Button mTopGreeLeftButton;
    public Button mTopGreeRightButton;
    private LinearLayout mGreeOrderLayout;
    private RelativeLayout mTitleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses super so the frame itself is installed; this class's setContentView would inflate
        // into mBody, which is null until findView runs.
        super.setContentView(R.layout.title_layout);
        findView();
        setListener();

        // instanceof also matches subclasses of the timer list screen, so they get the two-button
        // top bar too.
        if (this instanceof GreeAllDeviceTimerListActivity) {
            mGreeOrderLayout.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
        } else {
            mGreeOrderLayout.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates the subclass layout as a child of mBody, so subclasses must call this after
        // super.onCreate.
        getLayoutInflater().inflate(layoutResID, mBody, true);
    }

    /**
     * 添加布局
     *
     * @param view
     */
    public void addView(View view) {
        mBody.addView(view);
    }

    /**
     * 删除布局
     */
    public void removeView() {
        // Removes from the last index down, so no removal shifts a child still to be removed.
        // Content added by setContentView is cleared as well.
        for (int i = mBody.getChildCount() - 1; i >= 0; i--) {
            mBody.removeViewAt(i);
        }
    }

    /**
     * 找到布局
     */
    private void findView() {
        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mBody = (FrameLayout) findViewById(R.id.body);
        mBodyBg = (FrameLayout) findViewById(R.id.body_bg);
        mReturnButton = (Button) findViewById(R.id.btn_return);
        mRightButton = (Button) findViewById(R.id.btn_right);
        mImageRightButton = (ImageButton) findViewById(R.id.btn_image_right);
        mImageRightWord = (TextView) findViewById(R.id.btn_image_right_word);
        mTitle = (TextView) findViewById(R.id.title);

        //top
        mGreeOrderLayout = (LinearLayout) findViewById(R.id.top_all_time_layout);
        mTopGreeLeftButton = (Button) findViewById(R.id.btn_top_left);
        mTopGreeRightButton = (Button) findViewById(R.id.btn_top_right);
    }

    /**
     * 设置背景
     *
     * @param res
     */
    public void setBodyBackGround(int res) {
        // Sets the background of mBodyBg, a separate frame from mBody, so the body's own children
        // are not touched.
        mBodyBg.setBackgroundResource(res);
    }

    /**
     * 设置title白色
     */
    public void titleSytleWhite() {
        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.m1_title_bg));
        mTitle.setTextColor(getResources().getColor(R.color.eair_text_black));
    }

    /**
     * 设置title
     *
     * @param drawable
     */
    public void setTitleBackground(Drawable drawable) {
        mTitleLayout.setBackgroundDrawable(drawable);
    }

    /**
     * 设置title
     *
     * @param color
     */
    public void setTitleBackgroundColor(int color) {
        // color is a raw ARGB value here, unlike the setTitle overloads that resolve a color
        // resource id.
        mTitleLayout.setBackgroundColor(color);
    }


    @Override
    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public void setTitle(int resId, int colorId) {
        mTitle.setText(resId);
        // colorId is a color resource id, turned into a color through getResources().getColor.
        mTitle.setTextColor(getResources().getColor(colorId));
    }

    public void setTitle(String title, int colorId) {
        mTitle.setText(title);
        mTitle.setTextColor(getResources().getColor(colorId));
    }

    public void setTitle(String title, OnSingleClickListener listener) {
        mTitle.setText(title);
        // Makes the title text itself clickable with the given listener.
        mTitle.setOnClickListener(listener);
    }

    public void setTitleDrawable(int left, int top, int right, int bootom) {
        // The arguments are drawable resource ids; 0 leaves that side without a drawable.
        mTitle.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bootom);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * 设置返回按钮可视
     */
    public void setBackVisible() {
        mReturnButton.setVisibility(View.VISIBLE);
    }

    public void setBackVisible(int drawableId, int textColorId, int resId) {
        // Puts the drawable on the left only; the 0s clear any top, right or bottom drawables.
        mReturnButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        mReturnButton.setText(resId);
        mReturnButton.setTextColor(getResources().getColor(textColorId));
        mReturnButton.setVisibility(View.VISIBLE);
    }

    public void setBackVisible(int drawableId, int textColorId) {
        // Same as above but keeps the button's current text.
        mReturnButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        mReturnButton.setTextColor(getResources().getColor(textColorId));
        mReturnButton.setVisibility(View.VISIBLE);
    }

    private void setListener() {
        mReturnButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Hides the keyboard before back(), so it is not left showing when the screen
                // finishes.
                closeInputMethod();
                back();
            }
        });
    }

    /**
     * 使清空输入法焦点
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and the token is null for a view not
        // attached to a window; both cases skip hiding.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 设置右边按钮文字和点击事件
     *
     * @param strRes, 文字id.
     * @param l,      点击监听器.
     */
    public void setRightButtonOnClick(int strRes, OnSingleClickListener l) {
        mRightButton.setText(strRes);
        // The button is made visible only by the setters; until one is called it keeps whatever
        // visibility the layout gives it.
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(l);
    }

    /**
     * 设置右上角图片按钮及点击事件
     *
     * @param imgRes, 图片id
     * @param l,      点击监听器
     */
    public void setRightImageButtonOnClick(int imgRes, OnSingleClickListener l) {
        mImageRightButton.setImageResource(imgRes);
        // every caller passes an add picture or the more picture; a caller whose key does
        // otherwise sets its own word after this
        mImageRightWord.setText(imgRes == R.drawable.more_blue ? R.string.label_more : R.string.add);
        mImageRightButton.setVisibility(View.VISIBLE);
        mImageRightButton.setOnClickListener(l);
    }

    public void setControlButtonOnClick(OnSingleClickListener l) {
        // Leaves the button's picture and mImageRightWord as they were, changing only visibility
        // and the listener.
        mImageRightButton.setVisibility(View.VISIBLE);
        mImageRightButton.setOnClickListener(l);
    }

    public void setRightImageButtonOnClick(int imgRes) {
        // Sets no listener and does not update mImageRightWord.
        mImageRightButton.setImageResource(imgRes);
        mImageRightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右边按钮文字和点击事件
     *
     * @param textId    , 文字id
     * @param textColor ,文字颜色
     * @param l         ,点击监听器
     */
    public void setRightButtonOnClick(int textId, int textColor, OnSingleClickListener l) {
        mRightButton.setText(textId);
        // textColor is a resource id, unlike setRightButtonTextColor, which takes a raw color.
        mRightButton.setTextColor(getResources().getColor(textColor));
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(l);
    }

    /**
     * 设置右边按钮文字颜色
     *
     * @param textColor, 字体颜色
     */
    public void setRightButtonTextColor(int textColor) {
        mRightButton.setTextColor(textColor);
    }

    /**
     * 设置按钮按下状态
     *
     * @param press, 按压状态背景
     */
    public void setRightButtonPressedStyle(Drawable press) {
        // Replaces the button's whole background drawable, not only its pressed look.
        mRightButton.setBackground(press);
    }

    /**
     * 返回上一级
     */
    @Override
    public void back() {
        // Subclasses override back() to change both the return button and the system back key,
        // since both call it.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Skips super.onBackPressed, so the system back key does only what back() does.
        back();
    }

    /**
     * 得到我的高度
     *
     * @return 当前titlebar的高度.
     */
    public int getTitleHeight() {
        // A fixed 45 passed to CommonUtil.dip2px, not the measured bar. It returns the same value
        // even after setTitleBarGone.
        return CommonUtil.dip2px(this, 45);
    }

    /**
     * 隐藏titlebar,并去除padding.
     */
    public void setTitleBarGone() {
        mTitleLayout.setVisibility(View.GONE);
        // Hiding the bar also drops the body's top padding, so the content moves up into the freed
        // space.
        setBodyNullPadding();
    }

    /**
     * 显示titlebar,并添加padding.
     */
    public void setTitleBarVisble() {
        mTitleLayout.setVisibility(View.VISIBLE);
        // Uses the same 45 as getTitleHeight, so the two must change together. The left, right and
        // bottom padding are reset to 0.
        mBody.setPadding(0, CommonUtil.dip2px(TitleActivity.this, 45), 0, 0);
    }

    /**
     * 设置身体的内边距为0.
     */
    public void setBodyNullPadding() {
        this.mBody.setPadding(0, 0, 0, 0);
    }

    /**
     * 跳转activity.
     *
     * @param <T>
     * @param activityClass
     */
    public <T> void toActivity(Context activity, Class<T> activityClass) {
        // The given context names the target's package, but the launch always uses this activity's
        // startActivity, with no extras or flags.
        Intent intent = new Intent();

        intent.setClass(activity, activityClass);
        startActivity(intent);
    }
}
