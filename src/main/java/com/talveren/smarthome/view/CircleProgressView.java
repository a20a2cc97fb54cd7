package com.talveren.smarthome.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talveren.smarthome.R;

/**
 * A ring whose arc shows progress out of max (attributes of CircleProgressBar).
 */
public class CircleProgressView extends View {

	private int mMax;
	private int mProgress;
	private boolean mFill;
	private float mInterval;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleProgressView(Context context) {
		this(context, null);
	}

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		mMax = a.getInteger(R.styleable.CircleProgressBar_max, 100);
		mFill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
		float width = a.getDimension(R.styleable.CircleProgressBar_Paint_Width, 10);
		mInterval = a.getDimension(R.styleable.CircleProgressBar_Inside_Interval, 0);
		mPaint.setColor(a.getColor(R.styleable.CircleProgressBar_Paint_Color, 0xff27a2c3));
		mBgPaint.setColor(a.getColor(R.styleable.CircleProgressBar_Paint_BG_Color, Color.LTGRAY));
		a.recycle();
		mPaint.setStyle(mFill ? Paint.Style.FILL : Paint.Style.STROKE);
		mBgPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(width);
		mBgPaint.setStrokeWidth(width);
	}

	public void setMainProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mPaint.getStrokeWidth() / 2 + mInterval;
		mOval.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(mOval, 0, 360, false, mBgPaint);
		if (mMax > 0) canvas.drawArc(mOval, -90, 360f * mProgress / mMax, mFill, mPaint);
	}
}
