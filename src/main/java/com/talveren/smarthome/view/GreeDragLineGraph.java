/*
 * Draws a fixed eight-point temperature curve over a 16° to 30° scale and lets the user drag any
 * point up or down unless editing is switched off. onMeasure cuts the measured size into 8.5
 * columns and 17 rows, and onDraw places the scale labels, points, dashed drop lines, hour numbers
 * 1 to 8, the line and the knob bitmaps on that grid. A value v is drawn at row 32 − v and the
 * move handler inverts the same mapping, so drawing and dragging stay in step. Point positions are
 * rebuilt on every draw and read by the hit test, and the value array is shared with whoever
 * passed or fetched it.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.LogUnit;

public class GreeDragLineGraph extends View{
    private Bitmap mBitmapBtnNormal; 
    private Bitmap mBitmapBtnPressed;
    private Bitmap mBitmapShow;
    
    private int mBitmapRadius;
    private int mViewWidth;
    private int mViewHeight;
    private Paint mPaintLine;
    private Paint mVPaintLine;
    private TextPaint mPaintText;
    private TextPaint mPaintShowText;
    
    /**
     * One value per point; only the first eight entries are read, so any replacement must hold at
     * least eight.
     */
    private int[] mYValue = new int[] {24,25,26,27,27,27,27,27};
    /**
     * Pixel centres from the last draw, read by the hit test.
     */
    private Point[] mPoints = new Point[8];
    private int mIndex = -1;
    private int mPerWidth;
    private int mPerHeight;
    /**
     * Static and shared across instances; dip2px reads it, so init sets it before converting the
     * sizes below.
     */
    private static float mDensity;
    /**
     * These sizes start as dp values and hold pixels after init; the colour is not converted.
     */
    private int mTextSize = 14;
    private int mShowTextSize = 12;
    private int mTextPadding = 3;
    private int mTextColor = 0xFF858681;
    private int mShowTextMarginBottom = 10;
    private boolean mChangeable;
    
    public GreeDragLineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context)
    {   
        mDensity = context.getResources().getDisplayMetrics().density;
        
        mTextSize = dip2px(context, mTextSize);
        mShowTextSize = dip2px(context, mShowTextSize);
        mTextPadding = dip2px(context, mTextPadding);
        mShowTextMarginBottom = dip2px(context, mShowTextMarginBottom);
        
        mPaintText = new TextPaint();
        mPaintText.setAntiAlias(true);
        mPaintText.setStrokeWidth(1);
        mPaintText.setColor(mTextColor);
        mPaintText.setTextSize(mTextSize);
        
        mPaintShowText = new TextPaint();
        mPaintShowText.setAntiAlias(true);
        mPaintShowText.setStrokeWidth(1);
        mPaintShowText.setColor(0xFFFFFFFF);
        mPaintShowText.setTextSize(mShowTextSize);
        
        mPaintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Style.STROKE);
        mPaintLine.setStrokeWidth(2);
        mPaintLine.setColor(mTextColor);
        
        mVPaintLine = new Paint();
        mVPaintLine.setAntiAlias(true);
        mVPaintLine.setStyle(Style.STROKE);
        mVPaintLine.setStrokeWidth(3);
        mVPaintLine.setColor(mTextColor);
        mVPaintLine.setPathEffect(new DashPathEffect(new float[]{3,6}, 1));
        
        mBitmapBtnNormal = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_gree_drag_normal)).getBitmap();
        mBitmapBtnPressed = ((BitmapDrawable) getResources().getDrawable(R.drawable.btn_gree_drag_pressed)).getBitmap();
        // Hit radius and knob offset both come from half the normal bitmap's width; the pressed
        // bitmap is drawn with the same offset.
        mBitmapRadius = mBitmapBtnNormal.getWidth() / 2;
        
        mBitmapShow = ((BitmapDrawable) getResources().getDrawable(R.drawable.gree_drag_show)).getBitmap();
        
        mChangeable = true;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        // E.g. 340 px wide gives 40 px columns; points sit in columns 1 to 8, leaving column 0 for
        // the scale labels and half a column at the right.
        mPerWidth = (int) (mViewWidth / 8.5);
        // Rows 2 to 16 carry the 30° to 16° scale, and the space below row 16 holds the hour
        // numbers.
        mPerHeight = mViewHeight / 17;       
        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        
        // 添加刻度值
        int h = getFontHeight(mTextSize) / 4;
        // Fifteen labels, each baseline a quarter font height below its row line.
        for (int i = 0; i < 15; i++) {
            String text = (30 - i) + "°";
            canvas.drawText(text, mTextPadding, mPerHeight * (i + 2) + h,
                    mPaintText);
        }
        
        // 设置点
        int value = 16;
        // E.g. with 20 px rows, row 16 is y 320 and a value of 27 lands 11 rows higher at y 100,
        // matching row 32 − 27 = 5.
        int yBottom = mPerHeight * 16;
        for (int i = 0; i <= 7; i++) {
            mPoints[i] = new Point();
            mPoints[i].x = mPerWidth * (i + 1);
            mPoints[i].y=yBottom - mPerHeight * (mYValue[i] - value);
        }
        
        // 设置竖线
        for (int i = 0; i <= 7; i++) {
            Path p = new Path();
            // Starts one row above the view bottom, which is at or just below row 16 because the
            // row height is truncated.
            p.moveTo(mPerWidth * (i + 1), mViewHeight - mPerHeight);
            p.lineTo(mPerWidth * (i + 1), mPoints[i].y);
            canvas.drawPath(p, mVPaintLine);
        }
        
        // 设置时间
        for (int i = 1; i <= 8; i++) {
        	// Centres each hour number under its column using its measured width.
        	int tW=(int) Layout.getDesiredWidth(String.valueOf(i), mPaintText);
            canvas.drawText(String.valueOf(i), mPerWidth * i-tW/2 , mViewHeight, mPaintText);
        }
        
        // 设置线
        Path path = new Path();
        path.moveTo(mPoints[0].x, mPoints[0].y);
        for (int i = 1; i < 8; i++)
            path.lineTo(mPoints[i].x, mPoints[i].y);
        canvas.drawPath(path, mPaintLine);      
        
        // 设置点
        LogUnit.d("_broadlink", "==========index:"+mIndex);
        // The pressed point gets the pressed knob, a bubble above it and its value in white; all
        // others get the normal knob.
        for (int i = 0; i <= 7; i++) {
        	
            if (mIndex == i) {
                canvas.drawBitmap(mBitmapBtnPressed, mPoints[i].x - mBitmapRadius, 
                        mPoints[i].y - mBitmapRadius, null);
                canvas.drawBitmap(mBitmapShow, 
                        mPoints[i].x  - mBitmapShow.getWidth() / 2, 
                        mPoints[i].y - mBitmapRadius - mBitmapShow.getHeight(), null); 
                // The value baseline sits mShowTextMarginBottom above the knob's top edge, inside
                // the bubble drawn just above it.
                canvas.drawText(mYValue[mIndex] + "°", mPoints[i].x
                          - Layout.getDesiredWidth(mYValue[mIndex] + "°", mPaintShowText) / 2, 
                          mPoints[i].y - mBitmapRadius - mShowTextMarginBottom, 
                          mPaintShowText);
            }
            else
                canvas.drawBitmap(mBitmapBtnNormal, mPoints[i].x - mBitmapRadius, 
                        mPoints[i].y - mBitmapRadius, null);
        }
        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning false leaves the gesture unconsumed, so its later events do not arrive here.
    	if(!mChangeable)
    		return false;
        boolean flag = false;
        Point p = new Point();
        p.x = (int) event.getX();
        p.y = (int) event.getY();
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            mIndex = getPointIndex(p);
            invalidate();
            flag = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (mIndex != -1) {
                // row 2 is 30°, row 16 is 16°
                int value = (p.y + mPerHeight / 2) / mPerHeight;
                if (value < 2)
                    value = 2;
                if (value > 16)
                    value = 16;
                // Writes into the array itself, so a caller holding it from getYValues or
                // setYValues sees the change.
                mYValue[mIndex] = (32 - value);
                invalidate();
            }
            flag = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)
        {
        	LogUnit.d("_broadlink", "==========up|cancel");
            // Release or cancel clears the selection, so the bubble disappears on the next draw.
            mIndex = -1;
            invalidate();
            flag = false;
        }
        return flag;
    }

    /**
     * The hit area is the knob's own radius, and the first point in column order wins.
     */
    private int getPointIndex(Point p) {
        for (int i = 0; i < 8; i++) {
            if (Math.pow((mPoints[i].x - p.x), 2)
                    + Math.pow((mPoints[i].y - p.y), 2) < Math.pow(
                    mBitmapRadius, 2)) {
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
     * Rounds to the nearest pixel, e.g. 14 dp at density 1.5 gives 21.5 → 21.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * mDensity + 0.5f);
    }

	/**
	 * Keeps the caller's array rather than a copy and redraws; it must have at least eight
	 * entries.
	 */
	public void setYValues(int[] yValue) {
		this.mYValue = yValue;
		invalidate();
	}

	/**
	 * Returns the live array, including any drag edits.
	 */
	public int[] getYValues()
	{
		return mYValue;
	}
	
	/**
	 * Only gates onTouchEvent; it neither clears a current selection nor redraws.
	 */
	public void setChangeable(boolean flag)
	{
		mChangeable = flag;
	}
	
}
