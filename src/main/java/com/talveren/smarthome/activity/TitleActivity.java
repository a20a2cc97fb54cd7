/*
 * Base screen that wraps each subclass layout in a shared title bar. onCreate installs
 * title_layout and looks up the bar and body views; a subclass then calls setContentView after
 * super.onCreate, and its layout is inflated into the body frame instead of replacing the whole
 * window. The public setters restyle the title text, return button, right text button and right
 * image button. The return button and the system back key both end in back(), so a subclass that
 * overrides back changes both.
 */
package com.talveren.smarthome.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.CommonUnit;
import com.talveren.smarthome.view.OnSingleClickListener;

public class TitleActivity extends BaseActivity {
	private RelativeLayout mTitleLayout;
	private TextView mTitle;
	private FrameLayout mBody;
	private FrameLayout mBodyBg;
	private Button mReturnButton;
	private Button mRightButton;

	/**
	 * Two-button header shown in place of the title text, but only for
	 * GreeAllDeviceTimerListActivity. The two buttons are public so that screen can attach its own
	 * listeners.
	 */
	private LinearLayout mGreeOrderLayout;
	public Button mTopGreeLeftButton;
	public Button mTopGreeRightButton;

	public ImageButton mImageRightButton;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Calls the base setContentView on purpose: this class overrides it to inflate into mBody,
		// which is still null at this point.
		super.setContentView(R.layout.title_layout);
		findView();
		// Must follow findView, because it attaches the listener to mReturnButton.
		setListener();

		// Chosen once at creation: GreeAllDeviceTimerListActivity gets the two-button layout with
		// the title hidden, and every other subclass gets the plain title.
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
		// Inflates with attachToRoot true, so the layout is added to the body frame. Calling this
		// twice stacks both layouts rather than replacing the first.
		getLayoutInflater().inflate(layoutResID, mBody, true);
	}

	private void findView() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mBody = (FrameLayout) findViewById(R.id.body);
		mBodyBg = (FrameLayout) findViewById(R.id.body_bg);
		mReturnButton = (Button) findViewById(R.id.btn_return);
		mRightButton = (Button) findViewById(R.id.btn_right);

		mImageRightButton = (ImageButton) findViewById(R.id.btn_image_right);

		mTitle = (TextView) findViewById(R.id.title);
		mGreeOrderLayout = (LinearLayout) findViewById(R.id.top_all_time_layout);
		mTopGreeLeftButton = (Button) findViewById(R.id.btn_top_left);
		mTopGreeRightButton = (Button) findViewById(R.id.btn_top_right);
	}

	/**
	 * 设置BODY 背影图片 ，background，不是src
	 * 
	 * @param bodyBg
	 */
	public void setBodyBackGround(int bodyBg) {
		mBodyBg.setBackgroundResource(bodyBg);
	}

	/**
	 * 白色TITLE样式
	 */
	public void titleSytleWhite() {
		mTitleLayout.setBackgroundColor(getResources().getColor(
				R.color.m1_title_bg));
		mTitle.setTextColor(getResources().getColor(R.color.eair_text_black));

	}

	/**
	 * Uses the deprecated View.setBackgroundDrawable, which still replaces the bar's background.
	 */
	public void setTitleBackground(Drawable background) {
		mTitleLayout.setBackgroundDrawable(background);
	}

	public void setTitleBackgroundColor(int color) {
		mTitleLayout.setBackgroundColor(color);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void setTitle(int titleId, int resColor) {
		mTitle.setText(titleId);
		mTitle.setTextColor(getResources().getColor(resColor));
	}

	public void setTitle(String titleString, int resColor) {
		mTitle.setText(titleString);
		mTitle.setTextColor(getResources().getColor(resColor));
	}

	public void setTitle(String titleString, OnSingleClickListener l) {
		mTitle.setText(titleString);
		mTitle.setOnClickListener(l);
	}

	/**
	 * 为标题添加左侧、上、右侧、下的图标，参数0标识不设置。
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setTitleDrawable(int left, int top, int right, int bottom) {
		mTitle.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
	}

	public void setTitle(String titleString) {
		mTitle.setText(titleString);
	}

	public void setBackVisible() {
		mReturnButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the icon on the left only, the text, and the colour resolved from a resource id, then
	 * shows the button.
	 */
	public void setBackVisible(int drawableId, int resColor, int textId) {
		mReturnButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0,
				0);
		mReturnButton.setText(textId);
		mReturnButton.setTextColor(getResources().getColor(resColor));
		mReturnButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Same as the three-argument overload, but leaves the button's current text unchanged.
	 */
	public void setBackVisible(int drawableId, int resColor) {
		mReturnButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0,
				0);
		mReturnButton.setTextColor(getResources().getColor(resColor));
		mReturnButton.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		mReturnButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View view) {
				TitleActivity.this.back();
			}
		});
	}

	public void setRightButtonOnClick(int textId,
			OnSingleClickListener onClickListener) {
		mRightButton.setText(textId);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(onClickListener);
	}

	public void setRightImageButtonOnClick(int drawableId,
			OnSingleClickListener onClickListener) {
		mImageRightButton.setImageResource(drawableId);
		mImageRightButton.setVisibility(View.VISIBLE);
		mImageRightButton.setOnClickListener(onClickListener);
	}

	/**
	 * Shows the image button and sets its listener without changing its image.
	 */
	public void setControlButtonOnClick(
			OnSingleClickListener onClickListener) {
		mImageRightButton.setVisibility(View.VISIBLE);
		mImageRightButton.setOnClickListener(onClickListener);
	}

	/**
	 * Shows the image button without touching its listener, so any listener set earlier stays in
	 * place.
	 */
	public void setRightImageButtonOnClick(int drawableId) {
		mImageRightButton.setImageResource(drawableId);
		mImageRightButton.setVisibility(View.VISIBLE);
	}

	public void setRightButtonOnClick(int textId, int textcolor,
			OnSingleClickListener onClickListener) {
		mRightButton.setText(textId);
		mRightButton.setTextColor(getResources().getColor(textcolor));
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(onClickListener);
	}

	/**
	 * Takes a colour value directly, unlike the other overloads, which take a colour resource id
	 * and resolve it through getResources().getColor.
	 */
	public void setRightButtonTextColor(int textColor) {
		mRightButton.setTextColor(textColor);
	}

	@Override
	public void back() {
		finish();
	}

	/**
	 * Routes the system back key through back(), the same path the return button uses.
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	public int getTitleHeight() {
		return CommonUnit.dip2px(this, 45);
	}

	public void setTitleBarGone() {
		mTitleLayout.setVisibility(View.GONE);
		setBodyNullPadding();
	}

	public void setTitleBarVisble() {
		mTitleLayout.setVisibility(View.VISIBLE);
		// Restores the body's top padding to the same CommonUnit.dip2px(this, 45) value that
		// getTitleHeight returns. setTitleBarGone clears it to zero.
		mBody.setPadding(0, CommonUnit.dip2px(this, 45), 0, 0);
	}

	public void setBodyNullPadding() {
		mBody.setPadding(0, 0, 0, 0);
	}
}
