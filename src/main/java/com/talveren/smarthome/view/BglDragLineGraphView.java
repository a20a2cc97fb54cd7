/*
 * Draws a draggable temperature curve. setPoints stores the point list and widens the view to one
 * fixed-width column per point. onDraw places each point on a scale that starts at 30, joins the
 * points with a line and draws dashed verticals down to the baseline. onTouchEvent picks the point
 * under the finger and turns vertical drags into new temperatures. The per-degree height and the
 * point positions are computed only in onDraw, so touch handling uses the geometry from the last
 * draw. After a drag, or after a heating value is clamped to 60, the next draw shows a value popup
 * and hands the temperatures to the save listener.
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

import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.PointInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class BglDragLineGraphView extends View {

	/** 屏幕密度比例 */
	private static float mDensity;
	/** 曲线画笔 */
	private Paint paintLine;
	/** 文字画笔 */
	private TextPaint paintText;
	/** 点画笔 */
	private Paint paintPoint, paintSelectPoint;
	/** 坐标点集合 */
	private Point[] mPoints;
	/** 时间点宽度 */
	private int mTimeTextWidth;
	/** 时间点高度 */
	private int mTimeTextHeight;
	/** y坐标轴数值数组 */
	private int[] mYValue = { 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41,
			42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58,
			59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75,
			76, 77, 78, 79, 80 };
	/**
	 * Scale for type 1, from 30 to 60; mYValue covers 30 to 80 for type 0. A dragged value is read
	 * from these arrays, so it always lands on one of their entries.
	 */
	private int[] mYValue1 = { 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41,
			42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58,
			59, 60 };
	/** 每段y值的高度 */
	private int mPerHeight;
	/**
	 * Index of the point hit by the last ACTION_DOWN, or -1 when the touch missed every point;
	 * moves are ignored while it is -1.
	 */
	private int mIndex = -1;
	/** 点的半径 */
	private int pointRadius = 8;
	/** 文字大小 */
	private int mTextSize = 12;
	private int mWindTextSize = 11;
	/** 点间隔 */
	private int mPointDiffPadding = 42;
	private int mWindOffsetX = 20;
	private int mWindOffsetY = 20;
	/**
	 * Entities whose temperatures are read and written in place by drawing and dragging; setPoints
	 * keeps the passed list itself.
	 */
	private List<PointInfoEntity> mPointList = new ArrayList<PointInfoEntity>();
	/**
	 * Temperatures copied from the entities on each draw and passed to the save listener; the same
	 * array, with room for 24 points, is handed over each time.
	 */
	private int[] myPoints = new int[24];
	private Path effectPath, path;
	private Paint mColorDashLinePoint;
	private NinePatchDrawable popup;
	private int mPopupWidth = 35;
	private int mPopupHeigh = 43;
	private int mPaddingBottom = 35;
	private int mPaddingTop = 45;
	private int mPaddingLeft = 10;
	/**
	 * Set when a point was dragged or a heating value was clamped; the next draw shows the popup
	 * for the selected point, calls the listener and clears it.
	 */
	private boolean flag;
	private onSavedPointsListener listener;
	/**
	 * Scale choice: 0 gives ten 5-degree bands over 30 to 80, and any other value gives six bands
	 * over 30 to 60; values are capped at 60 while drawing only when it is 1.
	 */
	int tempType;

	public BglDragLineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BglDragLineGraphView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Replaces the data and allocates a fresh position array that onDraw fills. The width becomes
	 * point count times the dip-scaled spacing, e.g. 24 points at 42 dp and density 2 give 24 × 84
	 * = 2016 px.
	 */
	public void setPoints(List<PointInfoEntity> pointList, int type) {
		this.mPointList = pointList;
		mPoints = new Point[mPointList.size()];
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPointList.size()
				* mPointDiffPadding, LinearLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		this.tempType = type;
		invalidate();
	}

	private void init(Context context) {
		// The density is static, so the most recently created instance sets it for all of them; it
		// must be set before the dip2px calls below.
		mDensity = context.getResources().getDisplayMetrics().density;
		mTextSize = dip2px(context, mTextSize);
		mWindTextSize = dip2px(context, mWindTextSize);
		mPointDiffPadding = dip2px(context, mPointDiffPadding);
		mPaddingBottom = dip2px(context, mPaddingBottom);
		mPaddingTop = dip2px(context, mPaddingTop);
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
		paintSelectPoint.setColor(0xFF5AC2EE);
		// Width of a sample time label, used to centre each point above its label.
		mTimeTextWidth = (int) Layout.getDesiredWidth("00:00", paintText);
		mTimeTextHeight = (int) (getFontHeight(mTextSize) / 4f);

		mColorDashLinePoint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorDashLinePoint.setStyle(Paint.Style.STROKE);
		mColorDashLinePoint.setColor(Color.GRAY);
		mColorDashLinePoint.setStrokeWidth(1);
		// Dashes of 5 px on and 5 px off, starting 1 px into the pattern, for the verticals from
		// the baseline to each point.
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		mColorDashLinePoint.setPathEffect(effects);

		popup = (NinePatchDrawable) getResources().getDrawable(R.drawable.popup_black);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		effectPath = new Path();
		path = new Path();
		// 获取宽度、高度
		int perWidth = (getWidth() - mPaddingLeft * 2);
		int height = getHeight() - mPaddingBottom - mPaddingTop;
		// Pixels per degree: the drawing height is cut into ten bands for type 0 and six
		// otherwise, rounded down to a multiple of 5, then divided by 5 for the five degrees in a
		// band; e.g. a height of 512 gives 51, then 50, then 10 px per degree.
		if (tempType == 0) {
			mPerHeight = height / 10;
		} else {
			mPerHeight = height / 6;
		}
		if (mPerHeight % 5 != 0) {
			mPerHeight = mPerHeight - mPerHeight % 5;
		}
		mPerHeight /= 5f;
		for (int i = 0; i < mPointList.size(); i++) {
			// The integer division happens first, so columns are evenly spaced and any remainder
			// is left at the right; e.g. 980 px over 24 points gives 40 px, so x = 40 × i + 10.
			int x = perWidth / mPointList.size() * i + mPaddingLeft;
			// 画时间点
			paintText.setColor(Color.GRAY);
			canvas.drawText(mPointList.get(i).getTimer(), x, getHeight()
					- mTimeTextHeight * 2 - pointRadius, paintText);
			// 计算出坐标的中心点坐标，之后当作圆心来画
			mPoints[i] = new Point();
			mPoints[i].x = mTimeTextWidth / 2 + x;
			// 制热超过60的取60的高度
			if (tempType == 1) {
				if (mPointList.get(i).getTem() > 60) {
					mPointList.get(i).setTem(60);
					// The clamp is written back into the entity, and the flag makes this draw
					// report the corrected values to the listener.
					flag = true;
				}
			}
			int yRelative = mPointList.get(i).getTem() - 30;
			// Values below 30 sit on the baseline rather than below it.
			if (yRelative < 0) {
				yRelative = 0;
			}
			// The point starts at the bottom padding edge and rises one per-degree step for each
			// degree above 30. It is then lifted by the point radius and lowered by half the text
			// offset.
			mPoints[i].y = getHeight() - this.mPaddingBottom - mPerHeight
					* yRelative - pointRadius + mTimeTextHeight / 2;
			if (i == 0) {
				path.moveTo(mPoints[0].x, mPoints[0].y);
			} else {
				path.lineTo(mPoints[i].x, mPoints[i].y);
			}

			// effectPath keeps every vertical added so far and is stroked again on each iteration,
			// giving one dashed line from the baseline up to each point.
			effectPath.moveTo(mPoints[i].x, getHeight() - mPaddingBottom);
			effectPath.lineTo(mPoints[i].x, mPoints[i].y);
			canvas.drawPath(effectPath, mColorDashLinePoint);
			myPoints[i] = mPointList.get(i).getTem();
		}

		canvas.drawPath(path, paintLine);

		for (int i = 0; i < mPointList.size(); i++) {
			if (flag) {
				// Only right after a drag or clamp does the selected point get a larger blue disc
				// and the value popup; the white point drawn after it leaves a 2 px blue ring.
				if (mIndex == i) {
					canvas.drawCircle(mPoints[i].x, mPoints[i].y, pointRadius + 2, paintSelectPoint);
					Rect targetBound = new Rect();
					paintPoint.getTextBounds(String.format("%d℃",mPointList.get(mIndex).getTem()), 0, 1, targetBound);
					// The bubble is centred on the point, rises mPopupHeigh above it and ends 6 px
					// above the top of the circle.
					popup.setBounds(mPoints[i].x - mPopupWidth / 2,mPoints[i].y - mPopupHeigh, mPoints[i].x + mPopupWidth / 2,mPoints[i].y - pointRadius - 6);
					popup.draw(canvas);
					paintText.setColor(Color.WHITE);
					// The text is centred by its measured width, with its baseline about two
					// thirds of the popup height above the point; e.g. a popup of 86 px puts it at
					// y - 86 + 43 - 14 = y - 57.
					canvas.drawText(String.format("%d℃", mPointList.get(mIndex).getTem()),mPoints[i].x - paintText.measureText(String.format("%d℃", mPointList.get(mIndex).getTem())) / 2f,mPoints[i].y - mPopupHeigh + mPopupHeigh / 2 - mPopupHeigh / 6, paintText);
				}
			}
			canvas.drawCircle(mPoints[i].x, mPoints[i].y, pointRadius,paintPoint);
		}
		if (flag) {
			// Fires once per drag frame or clamp; clearing the flag keeps plain redraws from
			// reporting again.
			listener.onSavePoints(myPoints);
			flag = false;
		}
		// 恢复
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point p = new Point();
		p.x = (int) event.getX();
		p.y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// The hit test uses the point positions from the last draw.
			mIndex = getPointIndex(p);
			LogUtil.e("pm", "down p.y:" + p.y);
			break;
		}
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			// 设置需要动的点的坐标y
			if (mIndex != -1) {
				flag = true;
				LogUtil.e("pm", "move max value:" + (getHeight() - mPaddingBottom) + "\np.y:" + p.y);
				// Above the top, y is clamped to 0; below the baseline, it is clamped to one
				// radius past the baseline, which reads as 30 after the index clamp.
				if (p.y < 0) {
					p.y = 0;
				} else if (p.y > getHeight() - mPaddingBottom) {
					p.y = getHeight() - mPaddingBottom + pointRadius;
				}
				// Rows are counted from the top of the scale, so the value is read from the end of the scale.
				// For example, with 10 px per degree, y = 0 gives 80 on the type 0 scale. This
				// needs mPerHeight from a prior draw to be non-zero.
				int rows = tempType == 0 ? mYValue.length - 1 : mYValue1.length - 1;
				int index = (p.y - (getHeight() - mPaddingBottom - mPerHeight * rows)) / mPerHeight;
				// Index 0 maps to the last and highest value, and the last index maps to 30; e.g.
				// on the type 1 scale, index 10 gives mYValue1[20] = 50.
				if (tempType == 0) {
					if (index > mYValue.length - 1) {
						index = mYValue.length - 1;
					} else if (index < 0) {
						index = 0;
					}
					mPointList.get(mIndex).setTem(mYValue[mYValue.length - index - 1]);
				} else {
					if (index > mYValue1.length - 1) {
						index = mYValue1.length - 1;
					} else if (index < 0) {
						index = 0;
					}
					mPointList.get(mIndex).setTem(mYValue1[mYValue1.length - index - 1]);
				}
				// The redraw moves the point and, because flag is set, shows its popup and reports
				// the new values.
				invalidate();
			}
			break;
		default:
			break;
		}
		// Consumes every event, so moves and ups keep arriving after the down.
		return true;
	}

	public void setSavedPointsListener(onSavedPointsListener listener) {
		this.listener = listener;
	}

	private int getPointIndex(Point p) {
		for (int i = 0; i < mPoints.length; i++) {
			// A touch counts when it lies within twice the point radius of a centre, compared as
			// squared distances; if hit areas overlap, the first point in list order wins.
			if (Math.pow(mPoints[i].x - p.x, 2) + Math.pow(mPoints[i].y - p.y, 2) < Math.pow(pointRadius * 2, 2)) {
				return i;
			}
		}
		return -1;
	}

	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		FontMetrics fm = paint.getFontMetrics();
		// Height from the top of the font to its descent, rounded up, plus 2 px; e.g. a top of
		// -11.1 and a descent of 2.9 give ceil(14.0) + 2 = 16.
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adds 0.5 before truncating to round to the nearest pixel; e.g. 35 dp at density 1.5
		// gives 52.5 + 0.5 = 53. It reads the static density, so init must have run first.
		return (int) (dpValue * mDensity + 0.5f);
	}

	public interface onSavedPointsListener {
		/**
		 * Receives the temperatures of all points after a drag or a clamp.
		 */
		void onSavePoints(int[] myPoints);
	}
}
