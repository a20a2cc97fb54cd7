/*
 * A ViewPager that takes every touch from its children, reports short taps and long presses to a
 * listener, and still pages on drags. A down starts an 800 ms timer and stops the parent from
 * intercepting. Moves hand the gesture back to the parent only when dragging past the first or
 * last page. An up within 5 px and 500 ms of the down counts as a tap.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义ViewPager用于实现对视图组内的事件分发代理
 *
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning true for every event routes all touches here, so child views never receive them.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 拦截所有触摸事件，交由onTouchEvent处理
		return true;
	}

	/**
	 * Positions of the last down and of the current event, used for the tap box and the drag
	 * direction.
	 */
	PointF downP = new PointF();
	PointF curP = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		curP.x = event.getX();
		curP.y = event.getY();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
			downP.x = event.getX();
			downP.y = event.getY();
			// 这句话的作用 告诉父view，我的单击事件我自行处理，不要阻碍我。
			this.getParent().requestDisallowInterceptTouchEvent(true);
			startLongTouch();
		}

		// When the drag is mostly horizontal, the parent may take over only at the edges: dragging
		// right on the first page or left on the last.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int x = (int) (curP.x - downP.x);
			int y = (int) (curP.y - downP.y);
			int count = getAdapter().getCount() - 1;
			if (Math.abs(x) > Math.abs(y)) {
				if (x > 0 && getCurrentItem() == 0) {// 右滑动
					getParent().requestDisallowInterceptTouchEvent(false);
				} else if (x < 0 && getCurrentItem() == count) {
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			// A horizontal drag of more than 100 px cancels the pending long press.
			if (Math.abs(x) > 100) {
				cancelLongTouch();
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			cancelLongTouch();
			// An up outside a 5 px box around the down point falls through to normal paging.
			// Inside the box the event is consumed, and a tap is reported only within 500 ms.
			if (curP.x < downP.x - 5 || curP.x > downP.x + 5 || curP.y < downP.y - 5 || curP.y > downP.y + 5) {
				// nothing
			} else {
				if (System.currentTimeMillis() - downTime <= 500) {
					onSingleTouch(); // 单击事件
				}
				return true;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			cancelLongTouch();
			getParent().requestDisallowInterceptTouchEvent(false);
		}

		return super.onTouchEvent(event);
	}

	long downTime;
	private Timer mLongTouchTimer;

	/**
	 * Schedules at most one pending long press; the task runs on the Timer's own thread, so the
	 * long-press callback is not on the UI thread.
	 */
	private void startLongTouch() {
		if (mLongTouchTimer == null) {
			mLongTouchTimer = new Timer();
			mLongTouchTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					onLongTouch();
				}
			}, 800);
		}
	}

	/**
	 * Cancelling and clearing the timer lets the next down schedule a new one.
	 */
	private void cancelLongTouch() {
		if (mLongTouchTimer != null) {
			mLongTouchTimer.cancel();
			mLongTouchTimer = null;
		}
	}

	/**
	 * 供外界调用的点击事件，外界在此接收到ViewPager的单击事件后自行处理
	 */
	public void onSingleTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingClink();
		}
	}

	public void onLongTouch() {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onLongClink();
		}
	}

	/** 设置监听器 */
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	public interface OnSingleTouchListener {

		/** 处理单击事件 */
		void onSingClink();

		/** 处理长按事件 */
		void onLongClink();
	}

}
