/*
 * Draws a swing-range dial: five dashed scale lines from the center, up to two rotated pointer
 * bitmaps at mStartAngle and mEndAngle, and, in two-pointer mode, a gradient wedge between them.
 * Angles are canvas degrees, increasing clockwise from the positive X axis because Y grows
 * downward; step 1 sits at MAX and each later step is one mSpaceAngleUnit lower. On touch,
 * computeMigrationAngle turns the finger position into an angle, and postView moves whichever
 * pointer was grabbed within 3 degrees, clamping it into MIN..MAX. On lift the angle is snapped to
 * the nearest step and the listener gets the two step numbers, smaller first.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;

public class GreenWindPanView extends View {

    /**
     * Upper and lower limits of the pointer angle in degrees; setScope replaces both and
     * recomputes mSpaceAngleUnit.
     */
    private float MAX = 135;
    private float MIN = 45;

    private Paint mScalePaint; // 表盘刻度
    private Paint mProgressPaint;// 风向的刷子

    private float mPointX; //  转盘的中心点X
    private float mPointY; //  转盘的中心点Y 

    public GreenWindPanView(Context context) {
        super(context);
        init(context);
    }

    public GreenWindPanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GreenWindPanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        mProgressPaint = new Paint();
        mProgressPaint.setStyle(Style.FILL);
        mProgressPaint.setAntiAlias(true);
        // Dashes of 5 on and 5 off with phase 1, shared by the wedge paint and the scale paint.
        PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);//虚线效果
        mProgressPaint.setPathEffect(effects);

        mScalePaint = new Paint();
        mScalePaint.setStyle(Style.STROKE);
        mScalePaint.setStrokeWidth(2f);
        mScalePaint.setAntiAlias(true);
        mScalePaint.setColor(Color.GRAY);
        mScalePaint.setPathEffect(effects);

    }

    /**
     * Initialized from the default MAX and MIN; setScope, putPointPosition and setCloseMove
     * overwrite them later.
     */
    private float mStartAngle = MAX; //风的角度之前的值
    private float mEndAngle = MIN; //风的角度当前的值
    private boolean mMoveDouble = false; //默认只能改变一个点
    /**
     * 22.5 equals (135-45)/(5-1) for the default scope, so the five steps land on 45, 67.5, 90,
     * 112.5 and 135.
     */
    private float mSpaceAngleUnit = 22.5f; //每档的角度
    private int mMaxShift = 5; //档位数

    /**
     * 设置是否可以移动两个点
     * 
     * @param canMove
     */

    public void setCanMoveDouble(boolean canMove) {
        this.mMoveDouble = canMove;
        // Leaving two-pointer mode parks the hidden start pointer at MAX.
        if (!canMove) {
            mStartAngle = MAX;
        }
        invalidate();
    }

    private boolean aftSwingPostion15 = false;

    /**
     * When two-pointer mode is on, the next onDraw skips the wedge once and clears this flag.
     */
    public void setAftPosition15(boolean aftSwing) {
        this.aftSwingPostion15 = aftSwing;

    }

    public void putPointPosition(int start, int end) {

        // Step 1 maps to MAX. With the defaults, start 1 gives 135 and end 5 gives 135-4*22.5 =
        // 45; the values are used as given.
        this.mStartAngle = MAX - (start - 1) * mSpaceAngleUnit;
        this.mEndAngle = MAX - (end - 1) * mSpaceAngleUnit;
        invalidate();
    }

    /**
     * 关闭时禁止移动
     */
    private boolean mCloseMove = false;

    /**
     * Both pointers go to MIN whatever the flag value; while the flag is true, postView ignores
     * every touch.
     */
    public void setCloseMove(boolean close) {
        this.mCloseMove = close;
        this.mStartAngle = MIN;
        this.mEndAngle = MIN;
        invalidate();

    }

    /**
     * 能够摆动的多少
     * 
     * @param max 向上的度数
     * @param min 向下的度数
     */

    public void setScope(int max, int min) {
        // invalidate only schedules a redraw, so the draw already sees the updated step size.
        // Example: setScope(150, 30) gives a step of 120/4 = 30.
        this.MAX = max;
        this.MIN = min;
        this.mStartAngle = MAX;
        this.mEndAngle = MIN;
        invalidate();
        mSpaceAngleUnit = (MAX - MIN) / (mMaxShift - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPointX = getWidth() / 2;
        mPointY = getHeight() / 2;

        //背景
        Shader mShader;
        // The wedge gradient depends only on whether MIN is exactly 45; both sweep around the view
        // center.
        if (MIN == 45) {
            mShader = new SweepGradient(getWidth() / 2, getHeight() / 2, new int[] { 0xff27a2c3, 0xffdbe8ee,
                    0xffdbe8ee, 0xffdbe8ee }, null);

        } else {
            mShader = new SweepGradient(getWidth() / 2, getHeight() / 2, new int[] { 0xff27a2c3, 0xff27a2c3,
                    0xffdbe8ee, 0xffdbe8ee }, null);
        }
        mProgressPaint.setShader(mShader);

        if (mMoveDouble) {
            if (!aftSwingPostion15) {//调整位置时，图标是跟着走的
                RectF oval2 = new RectF(0, 0, getWidth(), getHeight());
                // The arc starts at the smaller angle and sweeps the difference, with useCenter
                // making a pie wedge; start 135 and end 90 draw from 90 through 45 degrees.
                canvas.drawArc(oval2, mStartAngle > mEndAngle ? mEndAngle : mStartAngle,
                        Math.abs(mEndAngle - mStartAngle), true, mProgressPaint);
                        
            }else{
                aftSwingPostion15=false;
            }

        }

        //刻度
        for (int i = 0; i < mMaxShift; i++) {
            // One line per step from the center to the point getsss returns; the radius is the
            // half width, so lines stop at the side edges on a view that is not square.
            canvas.drawLine(mPointX, mPointY, getsss(MIN + mSpaceAngleUnit * i).x, getsss(MIN + mSpaceAngleUnit * i).y,
                    mScalePaint);

        }
        if (mMoveDouble) {
            //画起始指针
            Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.c_pointer)).getBitmap();
            Matrix mMatrix = new Matrix();
            // Both axes are scaled against the view width, so the pointer bitmap fills a
            // width-by-width square before it is rotated about the center.
            mMatrix.postScale((float) getWidth() / bmp.getWidth(), (float) getWidth() / bmp.getHeight());// 百分比缩放
            mMatrix.postRotate(mStartAngle, mPointX, mPointY);//进行旋转的角度
            canvas.drawBitmap(bmp, mMatrix, null);
        }

        //画结束指针
        Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.c_pointer)).getBitmap();
        Matrix mMatrix = new Matrix();
        mMatrix.postScale((float) getWidth() / bmp.getWidth(), (float) getWidth() / bmp.getHeight());// 百分比缩放
        mMatrix.postRotate(mEndAngle, mPointX, mPointY);//进行旋转的角度
        LogUtil.d(tt, "mEndAngle:" + mEndAngle);
        canvas.drawBitmap(bmp, mMatrix, null);

    }

    /**
     * 根据角度计算圆上的点
     * <p>
     * 
     * @param desAngle 角度
     * @return 点的坐标
     */
    private Point getsss(double desAngle) {

        Point point = new Point();
        // Degrees are turned into radians and mPointX serves as the radius on both axes. Example
        // with center (100, 100) at 90 degrees: x stays 100 and y truncates to 199.
        point.x = (int) (mPointX + (mPointX) * Math.cos(desAngle * 3.14 / 180));
        point.y = (int) (mPointY + (mPointX) * Math.sin(desAngle * 3.14 / 180));
        return point;
    }

    private float mLastDegree;
    private boolean mInMoveStart = false;
    private boolean mInMoveEnd = false;
    /**
     * Log tag used for the end-angle debug output.
     */
    private final static String tt = "_broadlink";

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Down and move update the pointers live without snapping; only up and cancel snap and
        // notify.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:

            postView(computeMigrationAngle(event.getX(), event.getY()), false);
            break;
        case MotionEvent.ACTION_MOVE:

            postView(computeMigrationAngle(event.getX(), event.getY()), false);

            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            float de = computeMigrationAngle(event.getX(), event.getY());
            // Snaps to the nearest step counted from MIN. Example with the defaults: 100 gives
            // (100-45)/22.5 = 2.44, rounded to 2, so 90.
            de = MIN + (float) Math.round((de - MIN) / mSpaceAngleUnit) * mSpaceAngleUnit;

            postView(de, true);
            if (mOnSlipListenter != null) {
                // Turns each angle back into a step number with step 1 at MAX, so 90 gives
                // (135-90)/22.5+1 = 3; the pair is reported smaller first, even when no pointer
                // moved.
                int start = (int)((MAX - mStartAngle ) / mSpaceAngleUnit) + 1;
                int end = (int)((MAX - mEndAngle ) / mSpaceAngleUnit) + 1 ;
                if (start > end) {
                    mOnSlipListenter.upSlip(end, start);
                } else {
                    mOnSlipListenter.upSlip(start, end);
                }
            }

            // Cleared so the next gesture has to start within 3 degrees of a pointer to grab it.
            mInMoveStart = false;
            mInMoveEnd = false;
            break;
        }
        return true;
    }

    /**
     * 改变视图
     * <p>
     * 
     * @param de 计算的角度
     * @param up 是否松手
     */
    private void postView(float de, boolean up) {
        if (mCloseMove) {
            return;
        }
        // A pointer is grabbed when the touch is within 3 degrees of it, and it stays grabbed for
        // the rest of the drag. The start pointer moves only in two-pointer mode; before lift this
        // returns, so one drag does not also move the end pointer.
        if ((de < mStartAngle + 3 && de > mStartAngle - 3) || mInMoveStart) {

            if (mMoveDouble) {
                if (de <= MAX && de >= MIN) {
                    // The grab flag is set only for in-range angles; clamped touches move the
                    // pointer without grabbing it.
                    mInMoveStart = true;
                    mStartAngle = de;
                } else if (de > MAX && de <= (MAX + MIN + 360) / 2) {
                    mStartAngle = MAX;
                } else if (de < MIN || de > MAX) {
                    mStartAngle = MIN;
                }
                invalidate();
                if (!up) {
                    return;
                }
            }

        }
        // The end pointer follows the same grab and clamp rules in both modes.
        if ((de < mEndAngle + 3 && de > mEndAngle - 3) || mInMoveEnd) {

            if (de <= MAX && de >= MIN) {
                mInMoveEnd = true;
                mEndAngle = de;
            } else if (de > MAX && de <= (MAX + MIN + 360) / 2) {
                mEndAngle = MAX;
            } else if (de < MIN || de > MAX) {
                mEndAngle = MIN;
            }
            invalidate();

        }

    }

    /**
     * 得到偏移角度
     * <p>
     * 
     * @param x
     * @param y
     * @return
     */
    private float computeMigrationAngle(float x, float y) {
        // Distance from the center, used to normalise the X offset into a cosine.
        float distance = (float) Math.sqrt((x - mPointX) * (x - mPointX) + (y - mPointY) * (y - mPointY));

        // acos gives 0..180; the angle is negated above the center and then shifted into 0..360. A
        // point straight below the center gives 90 and one straight above gives 270, matching the
        // clockwise canvas angles.
        mLastDegree = (float) (Math.acos((x - mPointX) / distance) * 180.0 / Math.PI);
        if (y < mPointY) {

            mLastDegree = -mLastDegree;
        }
        if (mLastDegree < 0) {

            mLastDegree += 360;
        }
        return mLastDegree;
    }

    private OnSlipListenter mOnSlipListenter;

    public void setOnSlipLister(OnSlipListenter lister) {
        this.mOnSlipListenter = lister;
    }

    /**
     * Receives 1-based step numbers on each lift, smaller first.
     */
    public interface OnSlipListenter {
        public void upSlip(int startPram, int endPram);
    }

}
