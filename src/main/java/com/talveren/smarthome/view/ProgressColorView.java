/*
 * Draws a horizontal dashed bar. A flat-colored row of dashes spans the full width, and a
 * gradient-colored row is drawn over it out to the progress fraction of the width. setProgress
 * triggers a redraw.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.talveren.common.util.CommonUtil;

public class ProgressColorView extends View {

	private Paint mProgressPaint;
	private Paint mBgPaint;
	// 最大进度
	private int mMaxProgress = 100;
	// 默认进度
	private int mProgresss = 0;

	public ProgressColorView(Context context) {
		super(context);
		init(context);
	}

	public ProgressColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ProgressColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}


	public void setMaxProgress(int maxProgress) {
		this.mMaxProgress = maxProgress;
	}

	public void setProgress(int process) {
		this.mProgresss = process;
		invalidate();
	}

	public int getProgress() {
		return mProgresss;
	}

	// 进度的线的宽度
	private int mProcessWidth = 3;

	private void init(Context context) {
		mProgressPaint = new Paint();
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setAntiAlias(true);
		// The dash length is CommonUtil.dip2px of mProcessWidth and the gap is twice that. Both
		// paints share this effect, so their dashes line up.
		PathEffect effects = new DashPathEffect(new float[] { CommonUtil.dip2px(getContext(), mProcessWidth), CommonUtil.dip2px(getContext(), mProcessWidth) * 2 }, 0);
		mProgressPaint.setPathEffect(effects);

		mBgPaint = new Paint();
		mBgPaint.setStyle(Paint.Style.STROKE);
		mBgPaint.setAntiAlias(true);
		mBgPaint.setPathEffect(effects);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LinearGradient gradient = new LinearGradient(0, 0, getWidth(), 0, 0xffEEEB3C, 0xff28DBBA, Shader.TileMode.MIRROR);
		mProgressPaint.setShader(gradient);
		// The stroke width equals the view width and is centered on y = 0, so each dash appears as
		// a bar reaching down from the top edge.
		mProgressPaint.setStrokeWidth(getWidth());

		LinearGradient bgGradient = new LinearGradient(0, 0, getWidth(), 0, 0xffCCCCCC, 0xffCCCCCC, Shader.TileMode.MIRROR);
		mBgPaint.setShader(bgGradient);
		mBgPaint.setStrokeWidth(getWidth());

		Path bgPath = new Path();
		bgPath.moveTo(0, 0);
		bgPath.lineTo(getWidth(), 0);
		Path frontPath = new Path();
		frontPath.moveTo(0, 0);
		// Length is the progress fraction of the width: width 300 with progress 40 of 100 gives
		// 120 pixels. setMaxProgress does not redraw, so a new maximum shows on the next draw.
		frontPath.lineTo(getWidth() * ((float) mProgresss / mMaxProgress), 0);
		// The background is drawn first so the progress dashes paint over it.
		canvas.drawPath(bgPath, mBgPaint);
		canvas.drawPath(frontPath, mProgressPaint);
	}

}
