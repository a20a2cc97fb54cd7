/*
 * Draws a column of temperature labels, one per entry of the value array, from the bottom padding
 * edge upward along the left edge of the view. The row step is recomputed from the view height and
 * the array length on every draw. Replacing the array through either setter therefore changes both
 * the labels and their spacing on the next redraw.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class BglTempFlagGraphView extends View {

	/** 屏幕密度比例 */
	private static float mDensity;
	/** 画笔 */
	private Paint paintLine, paintPoint, paintBg;
	/** 文字画笔 */
	private TextPaint paintText;
	/** y坐标轴数值数组 */
	private int[] mYValue = { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
			28, 29, 30 };
	/** 每段y值的高度 */
	private int mPerHeight;
	/** 点的半径 */
	private int pointRadius = 8;
	/** 文字大小 */
	private int mTextSize = 12;
	/** 水平线宽度 */
	private int mHLineWidth = 10;

	/** PaddingBottom */
	private int mPaddingBottom = 35;

	/** PaddingTop */
	private int mPaddingTop = 45;

	public BglTempFlagGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BglTempFlagGraphView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Replaces the label values in the same way as setYValues; no redraw is requested here.
	 */
	public void setTempsArray(int[] temps) {
		this.mYValue = temps;
	}

	private void init(Context context) {
		// The density is static and shared with every instance of this view; it is read before the
		// dip conversions below.
		mDensity = context.getResources().getDisplayMetrics().density;
		mTextSize = dip2px(context, mTextSize);
		mHLineWidth = dip2px(context, mHLineWidth);
		mPaddingBottom = dip2px(context, mPaddingBottom);
		mPaddingTop = dip2px(context, mPaddingTop);
		pointRadius = dip2px(context, pointRadius);

		paintText = new TextPaint();
		paintText.setAntiAlias(true);
		paintText.setStrokeWidth(1);
		paintText.setColor(Color.GRAY);
		paintText.setTextSize(mTextSize);
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setStyle(Style.STROKE);
		paintLine.setStrokeWidth(1);
		paintLine.setColor(Color.GRAY);
		paintBg = new Paint();
		paintBg.setAntiAlias(true);
		paintBg.setStyle(Style.FILL);
		
		paintPoint = new Paint();
		paintPoint.setAntiAlias(true);
		paintPoint.setStyle(Style.FILL);
		paintPoint.setStrokeWidth(1);
		paintPoint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// 获取高度
		int height = getHeight() - mPaddingBottom - mPaddingTop;
		// Rows split the padded height between the first and last label and are rounded down to a
		// multiple of 5 px; e.g. 500 px over 15 values gives 500 / 14 = 35, and a result of 37
		// would become 35.
		mPerHeight = height / (mYValue.length - 1);
		if (mPerHeight % 5 != 0) {
			mPerHeight = mPerHeight - mPerHeight % 5;
		}

		// 计算文字高度
		int textHeight = (int) (getFontHeight(mTextSize) / 4f);
		// 画y坐标
		for (int i = 0, yLen = mYValue.length; i < yLen; i++) {
			// Label i sits i rows above the bottom padding edge, so the first array entry is the
			// lowest label, with its baseline on that edge.
			canvas.drawText(String.format("%d℃", mYValue[i]), 0, getHeight()
					- mPerHeight * i - mPaddingBottom, paintText);
		}

		// 恢复
		canvas.restore();
	}

	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel, e.g. 12 dp at density 2 gives 24.5, truncated to 24.
		return (int) (dpValue * mDensity + 0.5f);
	}

	/**
	 * 设置y坐标轴数值
	 * 
	 * @param ys
	 *            y坐标轴数值数组
	 */
	public void setYValues(int[] ys) {
		this.mYValue = ys;
	}

	/** 获取y坐标轴数值数组 */
	public int[] getYValues() {
		// Returns the stored array itself, so changes made to it show on the next draw.
		return this.mYValue;
	}
}
