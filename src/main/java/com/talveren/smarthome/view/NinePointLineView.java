package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3 x 3 grid of dots to draw a pattern through. When the finger lifts, the listener gets the dots
 * passed as digits 0 to 8 in order, e.g. "0125".
 */
public class NinePointLineView extends View {

	public interface OnEndDrawListener {
		void drawEnd(String passWord);
	}

	private OnEndDrawListener mListener;
	private final StringBuilder mPattern = new StringBuilder();
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mTouchX, mTouchY;
	private boolean mDrawing;

	public NinePointLineView(Context context) {
		this(context, null);
	}

	public NinePointLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setColor(0xff27a2c3);
		mLinePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
	}

	public void setOnEndDrawListener(OnEndDrawListener listener) {
		mListener = listener;
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int i) {
		return (getWidth() - cellSize() * 3) / 2 + cellSize() * (i % 3 + 0.5f);
	}

	private float centerY(int i) {
		return (getHeight() - cellSize() * 3) / 2 + cellSize() * (i / 3 + 0.5f);
	}

	private float radius() {
		return cellSize() / 6;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 1; i < mPattern.length(); i++) {
			int a = mPattern.charAt(i - 1) - '0', b = mPattern.charAt(i) - '0';
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), mLinePaint);
		}
		if (mDrawing && mPattern.length() > 0) {
			int last = mPattern.charAt(mPattern.length() - 1) - '0';
			canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mLinePaint);
		}
		for (int i = 0; i < 9; i++) {
			mDotPaint.setColor(mPattern.indexOf(String.valueOf(i)) >= 0 ? 0xff27a2c3 : Color.GRAY);
			canvas.drawCircle(centerX(i), centerY(i), radius(), mDotPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPattern.setLength(0);
			mDrawing = true;
			// fall through
		case MotionEvent.ACTION_MOVE:
			float hit = cellSize() / 3;
			for (int i = 0; i < 9; i++) {
				if (Math.abs(mTouchX - centerX(i)) < hit && Math.abs(mTouchY - centerY(i)) < hit
						&& mPattern.indexOf(String.valueOf(i)) < 0) {
					mPattern.append(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDrawing = false;
			String pattern = mPattern.toString();
			mPattern.setLength(0);
			if (pattern.length() > 0 && mListener != null) mListener.drawEnd(pattern);
			break;
		}
		invalidate();
		return true;
	}
}
