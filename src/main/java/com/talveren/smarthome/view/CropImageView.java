package com.talveren.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image cropper of com.edmodo.cropper under the name the crop screen uses.
 */
public class CropImageView extends com.edmodo.cropper.CropImageView {

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
