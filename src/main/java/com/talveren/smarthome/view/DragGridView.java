package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.talveren.smarthome.adapter.RmDragGridBaseAdapter;

/**
 * A grid whose items can be dragged to a new place after a long press: the adapter (an
 * RmDragGridBaseAdapter) reorders its items and hides the dragged cell while a copy of it follows
 * the finger. A long press released without moving to another cell goes to the OnItemLongTouchListener.
 */
public class DragGridView extends GridView {

	public interface OnItemLongTouchListener {
		void onLongClick(int position);

		void move();

		void stopDrag();
	}

	private OnItemLongTouchListener mLongTouchListener;
	private final int mTouchSlop;
	private int mDownX, mDownY, mX, mY;
	private int mStartPosition = INVALID_POSITION, mDragPosition = INVALID_POSITION;
	private boolean mDragging, mMoved;
	private Bitmap mDragBitmap;
	private int mOffsetX, mOffsetY;

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			View child = getChildAt(mStartPosition - getFirstVisiblePosition());
			if (child == null) return;
			mDragging = true;
			mMoved = false;
			mDragPosition = mStartPosition;
			if (child.getWidth() > 0 && child.getHeight() > 0) {
				mDragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
				child.draw(new Canvas(mDragBitmap));
			}
			mOffsetX = mDownX - child.getLeft();
			mOffsetY = mDownY - child.getTop();
			if (getAdapter() instanceof RmDragGridBaseAdapter) ((RmDragGridBaseAdapter) getAdapter()).setHideItem(mDragPosition);
			getParent().requestDisallowInterceptTouchEvent(true);
			invalidate();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemLongTouchListener(OnItemLongTouchListener listener) {
		mLongTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mX = (int) ev.getX();
		mY = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mX;
			mDownY = mY;
			mStartPosition = pointToPosition(mX, mY);
			if (mStartPosition != INVALID_POSITION) postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				int position = pointToPosition(mX, mY);
				ListAdapter adapter = getAdapter();
				if (position != INVALID_POSITION && position != mDragPosition && adapter instanceof RmDragGridBaseAdapter) {
					((RmDragGridBaseAdapter) adapter).reorderItems(mDragPosition, position);
					((RmDragGridBaseAdapter) adapter).setHideItem(position);
					mDragPosition = position;
					mMoved = true;
					if (mLongTouchListener != null) mLongTouchListener.move();
				}
				invalidate();
				return true;
			}
			if (Math.abs(mX - mDownX) > mTouchSlop || Math.abs(mY - mDownY) > mTouchSlop) removeCallbacks(mLongPress);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			if (mDragging) {
				mDragging = false;
				mDragBitmap = null;
				if (getAdapter() instanceof RmDragGridBaseAdapter) ((RmDragGridBaseAdapter) getAdapter()).setHideItem(-1);
				if (!mMoved && ev.getAction() == MotionEvent.ACTION_UP && mLongTouchListener != null) {
					mLongTouchListener.onLongClick(mStartPosition);
				}
				if (mLongTouchListener != null) mLongTouchListener.stopDrag();
				invalidate();
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mDragBitmap != null) canvas.drawBitmap(mDragBitmap, mX - mOffsetX, mY - mOffsetY, null);
	}
}
