package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings spreading out from the centre while a configuration runs: start(seconds) runs them for at
 * most that long, stop() ends them.
 */
public class WavesView extends View {

	private static final int WAVES = 3;
	private static final long PERIOD = 2000;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long mStartTime;
	private long mEndTime;
	private boolean mRunning;

	public WavesView(Context context) {
		this(context, null);
	}

	public WavesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3);
		mPaint.setColor(0xff27a2c3);
	}

	public void start(int timeoutSeconds) {
		mStartTime = SystemClock.uptimeMillis();
		mEndTime = mStartTime + timeoutSeconds * 1000L;
		mRunning = true;
		invalidate();
	}

	public void stop() {
		mRunning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		if (mRunning && now >= mEndTime) mRunning = false;
		if (!mRunning) return;
		float max = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < WAVES; i++) {
			float phase = ((now - mStartTime + i * PERIOD / WAVES) % PERIOD) / (float) PERIOD;
			mPaint.setAlpha((int) (255 * (1 - phase)));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * phase, mPaint);
		}
		postInvalidateOnAnimation();
	}
}
