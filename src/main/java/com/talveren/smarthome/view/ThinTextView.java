package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the light (thin) sans-serif face.
 */
public class ThinTextView extends TextView {

	public ThinTextView(Context context) {
		this(context, null);
	}

	public ThinTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
	}
}
