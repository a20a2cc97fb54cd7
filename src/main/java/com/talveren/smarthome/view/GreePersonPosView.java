/*
 * Draws a three-by-three grid and places a scaled person bitmap in one of its nine cells, then
 * lets a tap choose the cell. onMeasure derives the cell size and the bitmap scale, and both
 * onDraw and the tap handler read them. A tap goes through the GestureDetector to setPosition,
 * which clamps the index and requests a redraw, and then the tapped index is passed to the
 * listener. setChangeable(false) stops touch handling but leaves setPosition usable from code.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talveren.smarthome.R;

public class GreePersonPosView extends View {
    private static final int BG_COLOR = 0xffe9e9e9;// 背景颜色
    private static final int LINE_COLOR = 0xffffffff;// 直线颜色
    private static final float LINE_WIDTH = 5f;// 线宽
    private Paint mLinePaint;
    private int mPosition;// 与左上角的方位，从左往右由上往下依次增加：0-8
    private GestureDetector mGestureDetector;
    private Bitmap mBitmapPerson;
    /**
     * Size of one grid cell in pixels, set by integer division in onMeasure; for example, a
     * 301-pixel width gives cells 100 wide.
     */
    private int mPerWidth, mPerHeight;
    /**
     * Ratio of the on-screen person width to the raw bitmap width; it is applied to both axes so
     * the bitmap keeps its aspect ratio.
     */
    private float mScale;
    private int mPersonWidth, mPersonHeight;
    private OnPosChangeListener mListener;
    private boolean mIsChangeable = true;// 是否可以改变位置

    public GreePersonPosView(Context context) {
        super(context);
        init(context);
    }

    public GreePersonPosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GreePersonPosView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mLinePaint = new Paint();
        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStrokeWidth(LINE_WIDTH);
        // Loaded once, at construction; onMeasure needs its raw width and height before the first
        // draw, and the cast requires the resource to decode to a BitmapDrawable.
        mBitmapPerson = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.icon_personpos)).getBitmap();
        mGestureDetector = new GestureDetector(context, new MyOnGestureListener());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Example: a 300x240 view gives 100x80 cells and a 50-pixel person width; a 100x160 bitmap
        // then gets scale 0.5 and a drawn height of 80.
        mPerWidth = getMeasuredWidth() / 3;
        mPerHeight = getMeasuredHeight() / 3;
        mPersonWidth = getMeasuredWidth() / 6;// 人的宽度为总宽度的1/6，即每格宽度的一半
        // mPersonWidth is already an integer here, so the scale comes from the rounded-down width.
        mScale = (float) mPersonWidth / mBitmapPerson.getWidth();
        mPersonHeight = (int) (mBitmapPerson.getHeight() * mScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BG_COLOR);
        // 画竖线
        canvas.drawLine(mPerWidth, 0, mPerWidth, getHeight(), mLinePaint);
        canvas.drawLine(mPerWidth * 2, 0, mPerWidth * 2, getHeight(), mLinePaint);
        // 画横线
        canvas.drawLine(0, mPerHeight, getWidth(), mPerHeight, mLinePaint);
        canvas.drawLine(0, mPerHeight * 2, getWidth(), mPerHeight * 2, mLinePaint);

        Matrix matrix = new Matrix();
        // Scaling comes first so the translation below is in view pixels and is not itself scaled.
        matrix.postScale(mScale, mScale);// 先缩放再平移
        switch (mPosition) {
        case 0:
            // Centers the person in its cell; with 100x80 cells and a 50x80 person this gives
            // offset (25, 0). Each later case adds column*mPerWidth and row*mPerHeight, so case 4
            // lands at (125, 80).
            matrix.postTranslate((mPerWidth - mPersonWidth) / 2, (mPerHeight - mPersonHeight) / 2);
            break;
        case 1:
            matrix.postTranslate((mPerWidth - mPersonWidth) / 2 + mPerWidth, (mPerHeight - mPersonHeight) / 2);
            break;
        case 2:
            matrix.postTranslate((mPerWidth - mPersonWidth) / 2 + mPerWidth * 2, (mPerHeight - mPersonHeight) / 2);
            break;
        case 3:
            matrix.postTranslate((mPerWidth - mPersonWidth) / 2, (mPerHeight - mPersonHeight) / 2 + mPerHeight);
            break;
        case 4:
            matrix.postTranslate((mPerWidth - mPersonWidth) / 2 + mPerWidth, (mPerHeight - mPersonHeight) / 2
                    + mPerHeight);
            break;
        case 5:
            matrix.postTranslate((mPerWidth - mPersonWidth) / 2 + mPerWidth * 2, (mPerHeight - mPersonHeight) / 2
                    + mPerHeight);
            break;
        case 6:
            matrix.postTranslate((mPerWidth - mPersonWidth) / 2, (mPerHeight - mPersonHeight) / 2 + mPerHeight * 2);
            break;
        case 7:
            matrix.postTranslate((mPerWidth - mPersonWidth) / 2 + mPerWidth, (mPerHeight - mPersonHeight) / 2
                    + mPerHeight * 2);
            break;
        case 8:
            matrix.postTranslate((mPerWidth - mPersonWidth) / 2 + mPerWidth * 2, (mPerHeight - mPersonHeight) / 2
                    + mPerHeight * 2);
            break;
        // mPosition is only assigned in setPosition, which clamps to 0..8, so this branch is never
        // taken.
        default:
            break;
        }
        canvas.drawBitmap(mBitmapPerson, matrix, null);

    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked the view does not consume the touch.
        if (!mIsChangeable) {
            return false;
        }
        // Every event is fed to the detector so it can recognise a tap from the down/up pair;
        // returning true keeps the rest of the gesture coming to this view.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The row is picked by comparing Y with one and two cell heights, and the column by X;
            // anything past the second line falls into the last row or column. Example with 100x80
            // cells: a tap at (250, 90) gives the middle row and column 2, so position 5.
            if (e.getY() < mPerHeight) {
                if (e.getX() < mPerWidth) {
                    setPosition(0);
                } else if (e.getX() < mPerWidth * 2) {
                    setPosition(1);
                } else {
                    setPosition(2);
                }
            } else if (e.getY() < mPerHeight * 2) {
                if (e.getX() < mPerWidth) {
                    setPosition(3);
                } else if (e.getX() < mPerWidth * 2) {
                    setPosition(4);
                } else {
                    setPosition(5);
                }
            } else {
                if (e.getX() < mPerWidth) {
                    setPosition(6);
                } else if (e.getX() < mPerWidth * 2) {
                    setPosition(7);
                } else {
                    setPosition(8);
                }
            }
            // The listener hears only taps, not calls to setPosition, and it is told even when the
            // tapped cell equals the current one.
            if (mListener != null) {
                mListener.change(mPosition);
            }
            // onTouchEvent ignores this return value and always returns true.
            return false;
        }
    }

    /**
     * Out-of-range values are clamped rather than rejected: -3 becomes 0 and 12 becomes 8.
     * invalidate schedules onDraw with the new cell.
     */
    public void setPosition(int position) {
        if (position < 0) {
            position = 0;
        } else if (position > 8) {
            position = 8;
        }
        mPosition = position;
        invalidate();
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Only affects touch input; setPosition still moves the person while locked.
     */
    public void setChangeable(boolean able) {
        this.mIsChangeable = able;
    }

    public void setOnPosChangeListener(OnPosChangeListener listener) {
        mListener = listener;
    }

    public interface OnPosChangeListener {
        public void change(int pos);
    }
}
