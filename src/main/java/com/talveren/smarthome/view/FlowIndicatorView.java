package com.talveren.smarthome.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.talveren.smarthome.R;

/**
 * A row of count dots, the selected one in its own colour (page indicator).
 */
public class FlowIndicatorView extends View {

	private int mCount;
	private int mSelection;
	private int mNormalColor;
	private int mSelectedColor;
	private float mRadius;
	private float mSpace;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlowIndicatorView(Context context) {
		this(context, null);
	}

	public FlowIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowIndicatorView);
		mCount = a.getInteger(R.styleable.FlowIndicatorView_count, 0);
		mNormalColor = a.getColor(R.styleable.FlowIndicatorView_point_normal_color, Color.LTGRAY);
		mSelectedColor = a.getColor(R.styleable.FlowIndicatorView_point_seleted_color, 0xff27a2c3);
		mRadius = a.getDimension(R.styleable.FlowIndicatorView_point_radius, 4 * density);
		mSpace = a.getDimension(R.styleable.FlowIndicatorView_space, 8 * density);
		a.recycle();
	}

	public void setCount(int count) {
		mCount = count;
		if (mSelection >= count) mSelection = Math.max(0, count - 1);
		requestLayout();
		invalidate();
	}

	public void setSeletion(int index) {
		mSelection = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (mCount * mRadius * 2 + Math.max(0, mCount - 1) * mSpace) + getPaddingLeft() + getPaddingRight();
		int h = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float total = mCount * mRadius * 2 + Math.max(0, mCount - 1) * mSpace;
		float x = (getWidth() - total) / 2 + mRadius;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelection ? mSelectedColor : mNormalColor);
			canvas.drawCircle(x, getHeight() / 2f, mRadius, mPaint);
			x += mRadius * 2 + mSpace;
		}
	}
}
