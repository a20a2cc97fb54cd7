package com.talveren.smarthome.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Callback which the camera will notify as it finds potential targets in the image stream.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ViewfinderViewStyle viewfinderView;

	/**
	 * The decoder calls back with candidate points, and each is passed on to this viewfinder.
	 */
	public ViewfinderResultPointCallback(ViewfinderViewStyle viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		// Forwarded unchanged and in arrival order.
		viewfinderView.addPossibleResultPoint(point);
	}

}
