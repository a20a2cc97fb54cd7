/*
 * Draws a temperature line chart with one column per entry of the list given to setPoints. Each
 * column has a time label under it, a dashed line up to its dot, and a degree label above the dot.
 * The vertical scale covers 16 to 30 in equal steps. onDraw recomputes every point's position into
 * mPoints on each pass and draws the dot at the index set by setSelection in white. The dp-based
 * sizes and dip2px depend on the static density stored by init.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.talveren.smarthome.R;
import com.talveren.smarthome.entity.PointInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 温度折线图
 */
public class IrDIYLineGraphView extends View {
    //   画笔
    private Paint paintLine;
    private Paint paintPoint;
    private TextPaint paintText;
//    每点高度
    private int mPerHeight;
    //   Y轴的值
    private int[] mYValue = {16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};
    //    点索引
    private int mIndex = -1;
    //    圆点半径
    private int pointRadius = 4;
    private int mTextSize = 12;
//    点坐标
    private Point[] mPoints;
    private int mTimeTextHeight;
    private int mTimeTextWidth;

    private int mWindTextSize = 11;
    private int mPointDiffPadding = 42;
    private Path path;
    private String mUnit;
    private Path effectPath;

    //    点间虚线
    private Paint mColorDashLinePoint;

    /**
     * Static, so shared by every instance, and dip2px reads it.
     */
    private static float mDensity;
    private int mWindOffsetX = 20;
    private int mWindOffsetY = 20;
    private int mPopupWidth = 35;
    private int mPopupHeigh = 43;
    private int mHourWith;
    private int mPaddingBottom = 55;
    private int mPaddingLeft = 18;
    private List<PointInfoEntity> mPointList = new ArrayList<>();

    public IrDIYLineGraphView(Context context) {
        super(context);
        init(context);
    }

    public IrDIYLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * An empty list draws no points, and onDraw reads the last point only when there is one. mPoints is refilled on
     * every draw.
     */
    public void setPoints(List<PointInfoEntity> pointList) {
        mPointList = pointList;
        // Sized to the new list, but its entries stay null until the next onDraw fills them;
        // pointList must not be null.
        mPoints = new Point[mPointList.size()];
        invalidate();
    }

    private void init(Context context) {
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
        paintText.setStrokeWidth(1f);
        paintText.setColor(Color.GRAY);
        paintText.setTextSize(mTextSize);

        //折线画笔属性
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(1f);
        paintLine.setColor(Color.GRAY);

        //点画笔属性
        paintPoint = new Paint();
        paintPoint.setAntiAlias(true);
        paintPoint.setStyle(Paint.Style.FILL);
        paintPoint.setColor(Color.GRAY);
        // Width of the digit 1 in the label font; onDraw uses it as an offset for the time labels,
        // the points and the unit text.
        mTimeTextWidth = (int) Layout.getDesiredWidth("1", paintText);
        mTimeTextHeight = getFontHeight(mTextSize) / 4;
        mColorDashLinePoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorDashLinePoint.setStyle(Paint.Style.STROKE);
        mColorDashLinePoint.setColor(Color.GRAY);
        mColorDashLinePoint.setStrokeWidth(1f);
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        mColorDashLinePoint.setPathEffect(effects);
        mUnit = context.getString(R.string.hour_late);
        mHourWith = (int) Layout.getDesiredWidth(mUnit, paintText);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        effectPath = new Path();
        path = new Path();

        // Left padding is taken off both sides, but only the bottom padding comes off the height.
        int width = getWidth() - mPaddingLeft * 2;
        int height = getHeight() - mPaddingBottom;

//        每个温度刻度的高度
        mPerHeight = height / mYValue.length;
        path.moveTo(0, getHeight() / 2);
        int x;
        for (int i = 0; i < mPointList.size(); i++) {
//            当前X位置
            x = width / mPointList.size() * i + mPaddingLeft;

            paintText.setColor(Color.GRAY);
            canvas.drawText(mPointList.get(i).getTimer(), x, mPaddingBottom
                    + height - mTimeTextWidth * 2, paintText);
//   取当前点
            mPoints[i] = new Point();
            mPoints[i].x = mTimeTextWidth / 2 + x;
            // Temperatures below 16 sit at the lowest level, and higher ones rise mPerHeight per
            // degree, so 20 at 20 px per degree lifts the point 80 px; values above 30 are not
            // capped.
            mPoints[i].y = height
                    - (((mPointList.get(i).getTem() - 16) < 0 ? 0 : (mPointList.get(i).getTem() - 16)) * mPerHeight + mTimeTextHeight / 2)
                    - pointRadius + (mPaddingBottom - mTimeTextHeight * 3 - pointRadius * 3);
            //                连线
            path.lineTo(mPoints[i].x, mPoints[i].y);

//绘制点下方虚线
            effectPath.moveTo(mPoints[i].x, mPaddingBottom - mTimeTextHeight
                    * 3 - pointRadius * 4 + height);
            effectPath.lineTo(mPoints[i].x, mPoints[i].y);
            canvas.drawPath(effectPath, mColorDashLinePoint);
        }
        if (mPoints != null && !mPointList.isEmpty()) {
            // Extends the line flat from the last point to the right edge and writes the unit text
            // just after that point.
            path.lineTo(getWidth(), mPoints[mPointList.size() - 1].y);
            paintText.setColor(Color.WHITE);
            canvas.drawText(mUnit, mPoints[mPointList.size() - 1].x + mTimeTextWidth,
                    getHeight() - mTimeTextWidth * 2, paintText);
        }
        canvas.drawPath(path, paintLine);

//            绘制每个采样点
        for (int i = 0; i < mPointList.size(); i++) {
            // Only the point whose index equals mIndex is white, so the default -1 or an index
            // past the list highlights none.
            if (mIndex == i) {
                paintPoint.setColor(Color.WHITE);
                paintText.setColor(Color.WHITE);

            } else {
                paintPoint.setColor(Color.GRAY);
                paintText.setColor(Color.GRAY);
            }
            canvas.drawCircle(mPoints[i].x, mPoints[i].y, pointRadius,
                    paintPoint);
            // The label is centred on the dot by subtracting half its measured width and sits two
            // radii above the dot's centre.
            canvas.drawText(String.format("%d°", mPointList.get(i).getTem()), mPoints[i].x
                    - paintText.measureText(String.format("%d°", mPointList.get(i).getTem())) / 2, mPoints[i].y - pointRadius * 2,
                    paintText);
        }
        canvas.restore();

    }

    public void setSelection(int postion) {
        mIndex = postion;
        invalidate();
    }

    /**
     * Returns the first point within two radii of p, or -1, using the positions from the last
     * onDraw.
     */
    private int getPointIndex(Point p) {
        for (int i = 0; i < mPoints.length; i++) {

            if (Math.pow(mPoints[i].x - p.x, 2) + Math.pow(mPoints[i].y - p.y, 2) < Math.pow(pointRadius * 2, 2))
                return i;
        }
        return -1;
    }

    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();

        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /**
     * Uses the static density from init; before any instance exists it is 0, and every call
     * returns 0.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * mDensity + 0.5f);
    }
}
