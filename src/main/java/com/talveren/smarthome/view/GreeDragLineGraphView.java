/*
 * Plots eight editable values as a line graph on a 17-row grid, with labels 30° to 16° down the
 * left and 1 to 8 along the bottom. onMeasure derives the column and row sizes, and onDraw
 * rebuilds the point positions from mYValue on every pass. onTouchEvent hit-tests those positions,
 * so touch relies on at least one prior draw. Dragging a selected point snaps it to a whole-degree
 * row and writes the value straight into mYValue. The selected point is drawn pressed, with a
 * bubble showing its value.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;

public class GreeDragLineGraphView extends View {
    private Paint mPaintLine, mVPaintLine;
    private TextPaint mPaintShowText, mPaintText;
    private Bitmap mBitmapBtnNormal, mBitmapBtnPressed, mBitmapShow;
    private int mBitmapRadius;
    private int mViewWidth, mViewHeight, mPerWidth, mPerHeight;
    /**
     * One value per column; onDraw reads indices 0 to 7, and a value maps to grid row 32 − value.
     */
    private int[] mYValue = new int[]{24, 25, 26, 27, 27, 27, 27, 27};
    private Point[] mPoints = new Point[8];
    /**
     * Index of the point being dragged, or -1 when none is selected.
     */
    private int mIndex = -1;
    private boolean mChangeable;
    private int mTextSize = 14;
    private int mShowTextSize = 12;
    private int mTextPadding = 3;
    private int mTextColor = 0xFF5E5F5B;
    private int mShowTextMarginBottom = 10;
    
    public GreeDragLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * Shared by all instances and by the static dip2px, which returns 0 until some instance's init
     * has set it.
     */
    private static float mDensity;
    
    private void init(Context context) {
        // Must come first, because the dp fields below are converted through dip2px, which reads
        // this density.
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextSize = dip2px(context, mTextSize);
        mShowTextSize = dip2px(context, mShowTextSize);
        mTextPadding = dip2px(context, mTextPadding);
        mShowTextMarginBottom = dip2px(context, mShowTextMarginBottom);
        
        mPaintText = new TextPaint();
        mPaintText.setAntiAlias(true);
        mPaintText.setStrokeWidth(1.0f);
        mPaintText.setColor(mTextColor);
        mPaintText.setTextSize(mTextSize);
        
        mPaintShowText = new TextPaint();
        mPaintShowText.setAntiAlias(true);
        mPaintShowText.setStrokeWidth(1.0f);
        mPaintShowText.setColor(0xFFFFFFFF);
        mPaintShowText.setTextSize(mShowTextSize);
        
        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setStrokeWidth(2.0f);
        mPaintLine.setColor(mTextColor);
        
        mVPaintLine = new Paint();
        mVPaintLine.setAntiAlias(true);
        mVPaintLine.setStyle(Paint.Style.STROKE);
        mVPaintLine.setStrokeWidth(3);
        mVPaintLine.setColor(mTextColor);
        mVPaintLine.setPathEffect(new DashPathEffect(new float[]{3, 6}, 1));
        
        mBitmapBtnNormal = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_gree_drag_normal)).getBitmap();
        mBitmapBtnPressed = ((BitmapDrawable)getResources().getDrawable(R.drawable.btn_gree_drag_pressed)).getBitmap();
        // Half the normal button width serves as both the drawing offset and the touch radius.
        mBitmapRadius = mBitmapBtnNormal.getWidth() / 2;
        
        mBitmapShow = ((BitmapDrawable)getResources().getDrawable(R.drawable.gree_drag_show)).getBitmap();
        
        mChangeable = true;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();

        // 8.5 columns leave room for the left labels and still fit the eighth point at 8 ×
        // mPerWidth.
        mPerWidth = (int) (mViewWidth / 8.5);
        // Labels occupy rows 2–16, and the last row holds the column numbers.
        mPerHeight = mViewHeight / 17;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        
        // Moving each baseline down by a quarter of the font height brings the label close to the
        // centre of its row line.
        int y = getFontHeight(mTextSize) / 4;
        
        for (int i = 0; i < 15; i++) {
            canvas.drawText((30 - i) + "°",
                    mTextPadding, mPerHeight * (i + 2) + y, mPaintText);
        }
        
        int yBottom = mPerHeight * 16;
        for (int i = 0; i <= 7; i++) {
            mPoints[i] = new Point();
            mPoints[i].x = mPerWidth * (i + 1);
            // Equal to mPerHeight × (32 − value), the same row the labels use. Example: row height
            // 20 and value 27 give y = 100, level with the "27°" label on row 5.
            mPoints[i].y = yBottom - mPerHeight * (mYValue[i] - 16);
        }

        for (int i = 0; i <= 7; i++) {
            Path path = new Path();
            // Dashed guide from one row above the view bottom up to the point.
            path.moveTo(mPerWidth * (i + 1), mViewHeight - mPerHeight);
            path.lineTo(mPerWidth * (i + 1), mPoints[i].y);
            canvas.drawPath(path, mVPaintLine);
        }

        for (int i = 1; i <= 8; i++) {
            int w = (int) Layout.getDesiredWidth(String.valueOf(i), mPaintText);
            // Column numbers are centred on each point's x and use the view's bottom edge as their
            // baseline.
            canvas.drawText(String.valueOf(i), mPerWidth * i - w / 2,
                    mViewHeight, mPaintText);
        }

        Path path = new Path();
        path.moveTo(mPoints[0].x, mPoints[0].y);
        for (int i = 1; i < 8; i++) {
            path.lineTo(mPoints[i].x, mPoints[i].y);
        }

        canvas.drawPath(path, mPaintLine);

        LogUtil.d("_broadlink", "==========index:" + mIndex);
        for (int i = 0; i <= 7; i++) {
            if (mIndex == i) {
                // Draws the pressed button, then the bubble above it, then the value text, in that
                // order so the text lands on top of the bubble.
                canvas.drawBitmap(mBitmapBtnPressed, mPoints[i].x
                        - mBitmapRadius, mPoints[i].y - mBitmapRadius, null);
                canvas.drawBitmap(mBitmapShow, mPoints[i].x
                        - mBitmapShow.getWidth() / 2, mPoints[i].y
                        - mBitmapRadius - mBitmapShow.getHeight(), null);
                canvas.drawText(mYValue[mIndex] + "°", mPoints[i].x
                        - Layout.getDesiredWidth(mYValue[mIndex] + "°", mPaintShowText) / 2, mPoints[i].y
                        - mBitmapRadius - mShowTextMarginBottom, mPaintShowText);
            } else {
                canvas.drawBitmap(mBitmapBtnNormal, mPoints[i].x
                        - mBitmapRadius, mPoints[i].y - mBitmapRadius, null);
            }
        }
        
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        
        if (mChangeable) {
            Point p = new Point();
            p.x = (int) event.getX();
            p.y = (int) event.getY();
    
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Always consumes the down event so that later moves arrive; if no point was hit,
                // mIndex is -1 and those moves change nothing.
                mIndex = getPointIndex(p);
                invalidate();
                result = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mIndex != -1) {
                    // This snaps the finger to the nearest grid row: (y + rowHeight / 2) / rowHeight,
                    // clamped to rows 2..16, which gives values 30..16. Example: row height 20 and
                    // y = 95 give row 5, so the value is 27.
                    int index = (p.y + mPerHeight / 2) / mPerHeight;
                    if (index < 2) {
                        index = 2;
                    } else if (index > 16) {
                        index = 16;
                    }
                    mYValue[mIndex] = 32 - index;
                    invalidate();
                }
                result = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                LogUtil.d("_broadlink", "==========up|cancel");
                // Clearing the selection removes the bubble; this branch returns false.
                mIndex = -1;
                invalidate();
            }
        }
        
        return result;
    }

    /**
     * Returns the first point in column order whose centre is strictly closer than the button
     * radius, or -1 if none is.
     */
    private int getPointIndex(Point p) {
        int index = -1;

        for (int i = 0; i < 8; i++) {
            if (Math.pow(mPoints[i].x - p.x, 2) + Math.pow(mPoints[i].y - p.y, 2) < Math.pow(mBitmapRadius, 2)) {
                index = i;
                break;
            }
        }
        
        return index;
    }
    
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height from the font's top to its descent, rounded up, plus two pixels.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }
    
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel; for example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * mDensity + 0.5f);
    }
    
    /**
     * Keeps the given array itself, so drags change the caller's array; it needs at least eight
     * entries.
     */
    public void setYValues(int[] values) {
        mYValue = values;
        invalidate();
    }
    
    /**
     * Returns the live array that drags write into.
     */
    public int[] getYValues() {
        return mYValue;
    }
    
    public void setChangeable(boolean changeable) {
        mChangeable = changeable;
    }
}
