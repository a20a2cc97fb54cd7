/*
 * Draws a line chart of temperatures with one point per PointInfo time slot, and lets the user
 * press a point and drag it up or down to change that slot's temperature within 16 to 30.
 * setPoints stores the list, allocates the position array and widens the view by one spacing step
 * per point through LinearLayout parameters. onDraw works out every point's screen position from
 * the list into mPoints, then paints the time labels, dashed drop lines, connecting line and
 * circles, and adds a popup on the selected point. onTouchEvent hit-tests against the positions
 * from the last draw and writes a dragged temperature back into the shared PointInfo objects.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.LogUnit;

import java.util.ArrayList;
import java.util.List;

public class DragLineGraph extends View {

	public interface onSavedPointsListener {
		public void onSavePoints(int[] tems, int saveDate);
	}

	private onSavedPointsListener listener;
	
	
	/**
	 * Static, so every instance shares the density of the last one initialized; dip2px reads it,
	 * which is why init assigns it before any conversion.
	 */
	private static float mDensity;
	private int pointRadius;
	private int mTextSize, mWindTextSize, mPointDiffPadding, mWindOffsetX,
			mWindOffsetY;
	private int mPopupWidth, mPopupHeigh, mPaddingLeft, mPaddingBottom;

	private int mTimeTextWidth, mTimeTextHeight;

	private Paint paintLine, paintPoint, mColorDashLinePoint, paintSelectPoint;
	private TextPaint paintText;
	private Path path, effectPath;

	private List<PointInfo> mPointList;
	private Point[] mPoints;
	/**
	 * Temperature rows from bottom to top; its length of 15 sets how many rows the drawing height
	 * is split into, and a drag maps a row back to one of these values.
	 */
	private int[] mYValue = new int[] { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
			27, 28, 29, 30 };
	private int mPerHeight;
	/**
	 * Set on press; touch-up is not handled, so the highlight and popup stay after the finger
	 * lifts.
	 */
	private int mIndex = -1;
	private NinePatchDrawable popup;

	public DragLineGraph(Context context) {
		super(context);
		init(context);
	}

	public DragLineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Keeps the caller's list, so drags later edit the caller's PointInfo objects; the width
	 * becomes count times spacing, e.g. 7 points at 42 dp on density 2.0 give 7 × 84 = 588 px.
	 */
	public void setPoints(List<PointInfo> mList) {
		mPointList = mList;
		mPoints = new Point[mPointList.size()];
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(mPointList.size() * mPointDiffPadding,
				LinearLayout.LayoutParams.FILL_PARENT);
		this.setLayoutParams(l);
		invalidate();
	}

	/**
	 * The raw numbers below are dp values converted through dip2px once density is read;
	 * mPaddingLeft stays in raw pixels because it is never passed through dip2px.
	 */
	private void init(Context context) {
		pointRadius = 8;
		mTextSize = 12;
		mWindTextSize = 11;
		mPointDiffPadding = 42;
		mWindOffsetX = 20;
		mWindOffsetY = 20;
		
		mPointList = new ArrayList<PointInfo>();
		mPopupWidth=35;
		mPopupHeigh=43;
		mPaddingBottom = 45;
		mPaddingLeft = 18;
		mDensity = context.getResources().getDisplayMetrics().density;
		mTextSize = dip2px(context, mTextSize);
		mWindTextSize = dip2px(context, mWindTextSize);
		mPointDiffPadding = dip2px(context, mPointDiffPadding);
		mPaddingBottom = dip2px(context, mPaddingBottom);
		pointRadius = dip2px(context, pointRadius);
		mWindOffsetX = dip2px(context, mWindOffsetX);
		mWindOffsetY = dip2px(context, mWindOffsetY);
		mPopupHeigh = dip2px(context, mPopupHeigh);
		mPopupWidth = dip2px(context, mPopupWidth);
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

		paintPoint = new Paint();
		paintPoint.setAntiAlias(true);
		paintPoint.setStyle(Style.FILL);
		paintPoint.setColor(Color.WHITE);

		paintSelectPoint = new Paint();
		paintSelectPoint.setAntiAlias(true);
		paintSelectPoint.setStyle(Style.FILL);
		paintSelectPoint.setColor(0xff5ac2ee);

		// Points sit half this width right of their label start, so each point is centred over its
		// time text.
		mTimeTextWidth =(int) Layout.getDesiredWidth("00:00", paintText);
		// A quarter of the font height, used as a small vertical nudge when placing points and
		// dashed lines.
		mTimeTextHeight = getFontHeight(mTextSize) / 4;

		mColorDashLinePoint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorDashLinePoint.setStyle(Paint.Style.STROKE);
		mColorDashLinePoint.setColor(Color.GRAY);
		mColorDashLinePoint.setStrokeWidth(1);
		// Dashes of 5 px on and 5 px off, starting 1 px into the pattern.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 },
				1);
		mColorDashLinePoint.setPathEffect(effects);

		popup = (NinePatchDrawable) getResources().getDrawable(
				R.drawable.popup_black);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		effectPath = new Path();
		path = new Path();
		// Left padding is taken off both sides; the bottom padding holds the time labels.
		int width = this.getWidth() - mPaddingLeft * 2;
		int height = this.getHeight() - mPaddingBottom;

		// Integer division into 15 rows, e.g. a 450 px drawing height gives 30 px per degree.
		mPerHeight = height / mYValue.length;

		for (int i = 0; i < mPointList.size(); i++) {

			// Integer division happens first, so with width 300 and 7 points each slot is 42 px
			// and point 2 starts at 84 plus the left padding.
			int x0 = (width / mPointList.size()) * i + mPaddingLeft;
			
			paintText.setColor(Color.GRAY);
			canvas.drawText(mPointList.get(i).getTimer(), x0, height
					+ mPaddingBottom, paintText);

			// Positions are rebuilt on every draw; mPoints must have at least as many slots as the
			// list, which setPoints ensures.
			mPoints[i] = new Point();
			mPoints[i].x = x0 + mTimeTextWidth / 2;
			// temperatures below 16 are drawn at the bottom line
			mPoints[i].y = height - mPerHeight
					* (mPointList.get(i).getTem() - 16 < 0 ? 0 : mPointList
							.get(i).getTem() - 16) - pointRadius
					- mTimeTextHeight / 2 + (mPaddingBottom - mTimeTextHeight*2 - pointRadius);

			if (i == 0) {
				path.moveTo(mPoints[0].x, mPoints[0].y);
			} else {
				path.lineTo(mPoints[i].x, mPoints[i].y);
			}

			// Each dashed line runs from just above the label row up to its point.
			effectPath.moveTo(mPoints[i].x, height+(mPaddingBottom-mTimeTextHeight*2-pointRadius*2));
			effectPath.lineTo(mPoints[i].x, mPoints[i].y);
			canvas.drawPath(effectPath, mColorDashLinePoint);

		}

		canvas.drawPath(path, paintLine);

		// Circles are drawn after the line so they cover its joints; the selected point first gets
		// a larger blue disc, and the white disc drawn over it leaves a 2 px ring.
		for (int i = 0; i < mPointList.size(); i++) {
			if (mIndex == i) {
				canvas.drawCircle(mPoints[i].x, mPoints[i].y, pointRadius + 2,
						paintSelectPoint);

				Rect r = new Rect();
				paintPoint
						.getTextBounds(
								String.format("%d°",
										mPointList.get(mIndex).getTem()), 0,
								1, r);

				// The popup is centred on the point and ends pointRadius plus 6 px above it; e.g.
				// a point at (200, 300) with a 70 × 86 px popup and radius 16 gives bounds (165,
				// 214, 235, 278).
				popup.setBounds(mPoints[i].x - mPopupWidth / 2, mPoints[i].y
						- mPopupHeigh, mPoints[i].x + mPopupWidth / 2,
						mPoints[i].y - pointRadius-6);
				
				popup.draw(canvas);

				paintText.setColor(Color.WHITE);
				// Text is centred by its measured width; for the same popup the baseline is 300 −
				// 86 + 43 − 14 = 243.
				canvas.drawText(
						String.format("%d°",
								mPointList.get(mIndex).getTem()),
						mPoints[i].x
								- paintText.measureText(String.format(
										"%d°",
										mPointList.get(mIndex).getTem())) / 2,
						mPoints[i].y - mPopupHeigh + mPopupHeigh / 2
								- mPopupHeigh / 6, paintText);
			}
			canvas.drawCircle(mPoints[i].x, mPoints[i].y, pointRadius,
					paintPoint);

		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point p = new Point();
		p.x = (int) event.getX();
		p.y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIndex = getPointIndex(p);
			LogUnit.i("_broadlink", "Down  index:" + mIndex);
			break;

		case MotionEvent.ACTION_MOVE:

			LogUnit.i("_broadlink", "MOVE");
			if (mIndex != -1) {
				// Maps the finger's y to a row from the top; e.g. with 90 px bottom padding and 30
				// px rows, y 180 gives row 3, which the reversed lookup turns into mYValue[11] =
				// 27, while rows past 14 clamp to 16° and negative rows to 30°.
				int TemIndex = (p.y - mPaddingBottom) / mPerHeight;
					if (TemIndex > mYValue.length - 1)
					TemIndex = mYValue.length - 1;
				else if (TemIndex < 0)
					TemIndex = 0;

				mPointList.get(mIndex).setTem(
						mYValue[mYValue.length - TemIndex - 1]);

				invalidate();
			}

			break;
		}

		return true;
	}

	public void setSavedPointsListener(onSavedPointsListener l) {
		this.listener = l;
	}
	

	/**
	 * Returns the first point whose centre lies within twice the point radius of the touch, so
	 * overlapping hit areas favour the lower index; -1 when nothing is hit or no list was set.
	 */
	private int getPointIndex(Point p) {

		if (mPoints == null) {
			return -1;
		}
		for (int i = 0; i < mPoints.length; i++) {
			if (Math.pow((mPoints[i].x - p.x), 2)
					+ Math.pow((mPoints[i].y - p.y), 2) < Math.pow(
					(pointRadius * 2), 2)) {
				return i;
			}
		}
		return -1;

	}

	/**
	 * Height from the font's top to its descent, rounded up, plus 2 px.
	 */
	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	/**
	 * Rounds to the nearest pixel, e.g. 11 dp at density 1.5 gives 16.5 + 0.5 → 17.
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * mDensity + 0.5f);
	}

}
