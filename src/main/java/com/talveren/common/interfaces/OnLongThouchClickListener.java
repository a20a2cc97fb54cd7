/*
 * Touch listener that turns a press into repeated callbacks. ACTION_DOWN calls doOnLongStart and
 * starts a Timer that calls doOnLong at once and then every 200 ms, until ACTION_UP (doOnLongEnd)
 * or ACTION_CANCEL (doCancel) cancels it. doOnLong runs on the Timer's thread, not the UI thread.
 */
package com.talveren.common.interfaces;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public abstract class OnLongThouchClickListener implements View.OnTouchListener {

	Timer timer = null;

	@Override
	public boolean onTouch(final View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			doOnLongStart(v);
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						doOnLong(v);
					}
				}, 0, 200);
			}
			break;
		case MotionEvent.ACTION_UP:
			doOnLongEnd(v);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			doCancel(v);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	public abstract void doOnLong(View view);

	public abstract void doOnLongStart(View view);

	public abstract void doOnLongEnd(View view);

	public abstract void doCancel(View view);

}
