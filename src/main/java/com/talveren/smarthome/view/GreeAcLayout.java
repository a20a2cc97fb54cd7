package com.talveren.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical panel its owner scrolls by hand (scrollTo) or animated (smoothScrollBy).
 */
public class GreeAcLayout extends LinearLayout {

	private final Scroller mScroller;

	public GreeAcLayout(Context context) {
		this(context, null);
	}

	public GreeAcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mScroller = new Scroller(context);
	}

	public void smoothScrollBy(int dy) {
		mScroller.startScroll(getScrollX(), getScrollY(), 0, dy);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
