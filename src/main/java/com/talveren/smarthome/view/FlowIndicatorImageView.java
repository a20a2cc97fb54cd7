package com.talveren.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talveren.smarthome.R;

/**
 * A page indicator of dot images (point1 selected, point2 the others), one per page of the M1
 * screen's two-page pager.
 */
public class FlowIndicatorImageView extends LinearLayout {

	private static final int COUNT = 2;

	public FlowIndicatorImageView(Context context) {
		this(context, null);
	}

	public FlowIndicatorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < COUNT; i++) {
			ImageView dot = new ImageView(context);
			dot.setPadding(pad, 0, pad, 0);
			addView(dot);
		}
		setSeletion(0);
	}

	public void setSeletion(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(i == index ? R.drawable.point1 : R.drawable.point2);
		}
	}
}
