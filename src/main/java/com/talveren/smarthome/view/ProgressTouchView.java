/*
 * Turns horizontal drags into step counts for a listener. A GestureDetector reports press and
 * fling through onControl(true/false) and sends onShow for each drag past 60 pixels. onTouchEvent
 * also sends onControl(false) on release. The callbacks call the listener without checks, so it
 * must be set before any touch.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ProgressTouchView extends View implements View.OnTouchListener {
	private int progress;
	private float pre_X = 0.0f;

	private onGestureListeners listener;

	public ProgressTouchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ProgressTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressTouchView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		setOnTouchListener(this);
	}

	private GestureDetector gestureDetector;
	/**
	 * Initialized as a field, so it exists before the constructor calls init.
	 */
	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			listener.onControl(true);
			pre_X = e.getX();
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Fires only after a move of more than 60 pixels from the last anchor. The step count
			// is truncated, so a 130-pixel move gives 2 and a −70 move gives −1. The anchor then
			// moves to the current x.
			if (Math.abs(e2.getX() - pre_X) > 60) {
				progress = (int) ((e2.getX() - pre_X) / 60);
				pre_X = e2.getX();
				listener.onShow(progress);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			listener.onControl(false);
			return true;
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Events the detector leaves unhandled, such as DOWN, for which onDown returns false, go
		// on to onTouchEvent.
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			listener.onControl(false);
		}
		// Returning true claims the gesture so later events keep arriving. ACTION_UP ends control
		// for drags that did not fling.
		return true;
	}

	public void setOnGestureListeners(onGestureListeners l) {
		listener = l;
	}

	public interface onGestureListeners {
		public void onControl(boolean flag);

		public void onShow(int progress);
	}

}
