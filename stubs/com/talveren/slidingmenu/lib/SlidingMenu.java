// Stand-in for the sliding menu library's view: holds the content view above the menu (behind) view and slides the content aside to show the menu.
package com.talveren.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private static final int RIGHT = 1, TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mAbove, mBehind;
	private final int mTouchSlop;
	private int mMode, mTouchModeAbove = TOUCHMODE_MARGIN, mBehindOffset;
	private float mFadeDegree, mDownX, mDownY;
	private boolean mShowing, mTracking;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(INVISIBLE);
	}

	void setContent(View v, ViewGroup.LayoutParams params) {
		put(mAbove, v, params);
	}

	void setMenu(View v, ViewGroup.LayoutParams params) {
		put(mBehind, v, params);
	}

	private static void put(FrameLayout frame, View v, ViewGroup.LayoutParams params) {
		frame.removeAllViews();
		frame.addView(v, params != null ? params : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Width of the content left in sight while the menu shows. */
	public void setBehindOffsetRes(int resID) {
		mBehindOffset = getResources().getDimensionPixelSize(resID);
		placeBehind();
	}

	public void setShadowWidth(int pixels) {
		mAbove.setElevation(pixels);
	}

	/** Kept for the slide; the menu here shows at once, so it never fades. */
	public void setFadeDegree(float f) {
		mFadeDegree = f;
	}

	/** 1: the menu is on the right, else on the left. */
	public void setMode(int mode) {
		mMode = mode;
		placeBehind();
	}

	/** 0: a swipe from the content's edge opens the menu, 1: a swipe anywhere, 2: none. */
	public void setTouchModeAbove(int i) {
		mTouchModeAbove = i;
	}

	private void placeBehind() {
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.gravity = mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
		lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
		mBehind.setLayoutParams(lp);
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		show(true);
	}

	public void showContent() {
		show(false);
	}

	public void toggle() {
		show(!mShowing);
	}

	private void show(boolean menu) {
		mShowing = menu;
		mBehind.setVisibility(menu ? VISIBLE : INVISIBLE);
		slide();
	}

	private void slide() {
		int d = Math.max(0, getWidth() - mBehindOffset);
		mAbove.setTranslationX(!mShowing ? 0 : mMode == RIGHT ? -d : d);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		slide();
	}

	/** With the menu showing, a tap on the content closes it; else a swipe toward the menu's side opens it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			float x = mDownX - mAbove.getTranslationX();
			mTracking = mShowing && x >= mAbove.getLeft() && x <= mAbove.getRight();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mShowing && !mTracking) {
			float dx = ev.getX() - mDownX;
			boolean edge = mMode == RIGHT ? mDownX > getWidth() * 0.9f : mDownX < getWidth() * 0.1f;
			mTracking = (mTouchModeAbove == TOUCHMODE_FULLSCREEN || mTouchModeAbove == TOUCHMODE_MARGIN && edge)
					&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && (mMode == RIGHT) == (dx < 0);
		}
		return mTracking;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_UP) {
			onInterceptTouchEvent(ev);
		} else if (mTracking) {
			mTracking = false;
			toggle();
		}
		return true;
	}
}
