package com.talveren.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The image button of the remote's trapezoid keys.
 */
public class TrapezoidImageButton extends ImageButton {

	public TrapezoidImageButton(Context context) {
		super(context);
	}

	public TrapezoidImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
