package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows visibleItems items of its adapter around the current one; dragging moves the
 * current item one step per item height and tells the changing and scrolling listeners.
 */
public class WheelView extends View {

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private String mLabel;
	private float mTextSize;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private float mLastY;
	private float mOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextSize = 20 * getResources().getDisplayMetrics().scaledDensity;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		if (mCurrentItem >= getCount()) mCurrentItem = Math.max(0, getCount() - 1);
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) return;
		if (index < 0 || index >= count) {
			if (!mCyclic) return;
			index = ((index % count) + count) % count;
		}
		if (index == mCurrentItem) return;
		int old = mCurrentItem;
		mCurrentItem = index;
		invalidate();
		for (OnWheelChangedListener l : mChangingListeners) l.onChanged(this, old, index);
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private float itemHeight() {
		return mTextSize * 1.8f;
	}

	private String itemText(int index) {
		int count = getCount();
		if (count == 0) return null;
		if (index < 0 || index >= count) {
			if (!mCyclic) return null;
			index = ((index % count) + count) % count;
		}
		return mAdapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(mTextSize);
		float w = 0;
		for (int i = 0; i < getCount(); i++) {
			String s = mAdapter.getItem(i);
			if (s != null) w = Math.max(w, mPaint.measureText(s));
		}
		if (mLabel != null) w += mPaint.measureText(mLabel) * 2 + mTextSize;
		w += mTextSize * 2;
		setMeasuredDimension(resolveSize((int) w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) (itemHeight() * mVisibleItems) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setTextSize(mTextSize);
		float h = itemHeight();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float base = cy - (mPaint.ascent() + mPaint.descent()) / 2 + mOffset;
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String s = itemText(mCurrentItem + i);
			if (s == null) continue;
			// the others in a grey that still reads on a light ground
			mPaint.setColor(i == 0 ? Color.BLACK : 0xff666666);
			canvas.drawText(s, cx, base + i * h, mPaint);
		}
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, cy - h / 2, getWidth(), cy - h / 2, mPaint);
		canvas.drawLine(0, cy + h / 2, getWidth(), cy + h / 2, mPaint);
		if (mLabel != null) {
			mPaint.setColor(Color.BLACK);
			String s = itemText(mCurrentItem);
			float tw = s == null ? 0 : mPaint.measureText(s);
			canvas.drawText(mLabel, cx + tw / 2 + mPaint.measureText(mLabel) / 2 + mTextSize / 4, base - mOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener l : mScrollingListeners) l.onScrollingStarted(this);
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			float h = itemHeight();
			while (Math.abs(mOffset) >= h) {
				int step = mOffset > 0 ? -1 : 1;
				int before = mCurrentItem;
				setCurrentItem(mCurrentItem + step);
				if (before == mCurrentItem) { mOffset = 0; break; }
				mOffset += step * h;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (Math.abs(mOffset) > itemHeight() / 2) setCurrentItem(mCurrentItem + (mOffset > 0 ? -1 : 1));
			mOffset = 0;
			invalidate();
			for (OnWheelScrollListener l : mScrollingListeners) l.onScrollingFinished(this);
			break;
		}
		return true;
	}
}
