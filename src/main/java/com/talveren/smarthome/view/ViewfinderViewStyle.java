package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanner's viewfinder: darkens the screen around a centred square frame and marks the
 * latest candidate points the decoder reports.
 */
public class ViewfinderViewStyle extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mFrame = new Rect();
	private final List<ResultPoint> mPossiblePoints = new ArrayList<ResultPoint>();

	public ViewfinderViewStyle(Context context) {
		this(context, null);
	}

	public ViewfinderViewStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			mPossiblePoints.add(point);
			if (mPossiblePoints.size() > 20) mPossiblePoints.remove(0);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 5 / 8;
		mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		mPaint.setColor(0x60000000);
		canvas.drawRect(0, 0, w, mFrame.top, mPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
		canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mPaint);
		canvas.drawRect(0, mFrame.bottom, w, h, mPaint);
		mPaint.setColor(0xc0ffff00);
		synchronized (this) {
			for (ResultPoint p : mPossiblePoints) canvas.drawCircle(p.getX(), p.getY(), 6, mPaint);
		}
	}
}
