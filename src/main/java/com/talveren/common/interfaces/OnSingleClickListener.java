package com.talveren.common.interfaces;

import android.view.View;

/**
 * Click listener that ignores a second click coming within MIN_CLICK_DELAY of the last one.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
	public static final long MIN_CLICK_DELAY = 500;
	private long lastClick;

	public abstract void doOnClick(View v);

	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		if (now - lastClick >= MIN_CLICK_DELAY) {
			lastClick = now;
			doOnClick(v);
		}
	}
}
