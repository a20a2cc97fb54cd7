/*
 * Decouples the ZXing scanning logic from the screen that hosts it. The host receives decoded
 * results and the barcode bitmap, supplies its viewfinder, handler and context, and starts
 * activities, sets results or finishes when asked.
 */
package com.talveren.smarthome.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.talveren.smarthome.view.ViewfinderViewStyle;

public interface OnCaptureActivityListener {

	public void handleDecode(Result rawResult, Bitmap barcode);

	public ViewfinderViewStyle getViewfinderView();

	public void drawViewfinder();
	
	public Handler getHandler();
	
	public Context getContext();

	public void myStartActivity(Intent intent);

	public void mySetResult(int resultCode, Intent data);

	public void myFinish();
}
