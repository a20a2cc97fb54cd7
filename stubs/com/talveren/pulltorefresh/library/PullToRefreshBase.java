// Stand-in for the pull-to-refresh library's base view: wraps a refreshable view, calls its listener when pulled past an end or told to refresh, and shows a progress bar at that end until the refresh is complete.
package com.talveren.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean start() {
			return this != PULL_FROM_END;
		}

		boolean end() {
			return this != PULL_FROM_START;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private final ProgressBar mHeader, mFooter;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private OnRefreshListener2<T> mListener2;
	private boolean mRefreshing, mPulling;
	private float mDownX, mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new ProgressBar(context);
		mFooter = new ProgressBar(context);
		mRefreshableView = createRefreshableView(context, attrs);
		for (View v : new View[] { mHeader, mRefreshableView, mFooter }) {
			super.addView(v, -1, new LayoutParams(LayoutParams.MATCH_PARENT, v == mRefreshableView ? 0 : LayoutParams.WRAP_CONTENT, v == mRefreshableView ? 1f : 0f));
		}
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Children given in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
		mListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener2 = listener;
		mListener = null;
	}

	/** Starts a refresh from the start end (the end one in PULL_FROM_END mode), as if pulled. */
	public final void setRefreshing() {
		startRefresh(mMode.start());
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	private void startRefresh(boolean fromStart) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		(fromStart ? mHeader : mFooter).setVisibility(VISIBLE);
		if (mListener != null) {
			mListener.onRefresh(this);
		} else if (mListener2 != null) {
			if (fromStart) {
				mListener2.onPullDownToRefresh(this);
			} else {
				mListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** 1 for a pull down at the top, -1 for a pull up at the bottom, 0 for neither. */
	private int pulledEnd(float dy, int slop) {
		float x = mDownX - mRefreshableView.getLeft(), y = mDownY - mRefreshableView.getTop();
		if (dy > slop && mMode.start() && !canScroll(mRefreshableView, x, y, -1)) {
			return 1;
		}
		return dy < -slop && mMode.end() && !canScroll(mRefreshableView, x, y, 1) ? -1 : 0;
	}

	/** Whether v, or a view in it under its point (x, y), can still scroll that way: that one takes the drag first. */
	private static boolean canScroll(View v, float x, float y, int direction) {
		if (v.canScrollVertically(direction)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				float cx = x + v.getScrollX() - child.getLeft(), cy = y + v.getScrollY() - child.getTop();
				if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()
						&& canScroll(child, cx, cy, direction)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mRefreshing) {
			mPulling = pulledEnd(ev.getY() - mDownY, mTouchSlop) != 0;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_UP) {
			onInterceptTouchEvent(ev);
			return true;
		}
		// A release counts once pulled three touch slops past the end.
		int end = mPulling ? pulledEnd(ev.getY() - mDownY, 3 * mTouchSlop) : 0;
		mPulling = false;
		if (end != 0) {
			startRefresh(end > 0);
		}
		return true;
	}
}
