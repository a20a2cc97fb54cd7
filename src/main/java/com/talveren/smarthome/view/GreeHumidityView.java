/*
 * Draws a 270° dial with a draggable thumb and four fixed positions, leaving a 90° gap at the
 * bottom with minus and plus icons beside it. Angles run clockwise from straight down.
 * touch2degree, degree2point and the canvas rotation in onDraw all share this convention, so the
 * arcs, thumb and touches line up. A drag that starts on the thumb moves it freely between 45° and
 * 315° and changes mPosition each time it crosses a 90° boundary. On release the thumb is drawn at
 * the position's fixed angle, and each change reaches the listener through setPosition.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talveren.smarthome.R;

public class GreeHumidityView extends View {
    public GreeHumidityView(Context context) {
        super(context);
        init(context);
    }

    public GreeHumidityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GreeHumidityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private Paint mBgPaint;
    private Paint mCoverPaint;
    private Bitmap mBitmapBtn, mBitmapLess, mBitmapAdd;
    /**
     * Stroke width, given in dp and converted to pixels in init.
     */
    private int PAINT_WIDTH = 3;
    private float mDensity;
    private int mRadius;
    private int mPosition;
    /**
     * Finger angle during a drag; onDraw uses it only while mOnTouch is true.
     */
    private float mDegree;
    private boolean mOnTouch = false;
    
    public interface OnPositionChangeListener {
        public void onChange(int position);
    }
    
    private OnPositionChangeListener mListener;
    
    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        PAINT_WIDTH = dip2px(context, PAINT_WIDTH);
        
        mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setColor(0xFFDDDFDE);
        mBgPaint.setStrokeWidth(PAINT_WIDTH);
        mBgPaint.setAntiAlias(true);
        
        mCoverPaint = new Paint();
        mCoverPaint.setStyle(Paint.Style.STROKE);
        mCoverPaint.setStrokeWidth(PAINT_WIDTH);
        // Centred at the fixed pixel point (210, 210) in canvas coordinates, not derived from the
        // view size.
        SweepGradient sweepGradient = new SweepGradient(210f, 210f, 0xFF5FD6FF, 0xFF000231);
        mCoverPaint.setShader(sweepGradient);
        mCoverPaint.setAntiAlias(true);
        
        mBitmapBtn = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.thumb_room_size)).getBitmap();
        mBitmapLess = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.uzun_humidify_less)).getBitmap();
        mBitmapAdd = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.uzun_humidify_add)).getBitmap();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Insets by half a thumb on each side so the thumb stays inside the view; the arc
        // rectangle in onDraw uses the same inset.
        mRadius = (getMeasuredWidth() - mBitmapBtn.getWidth()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        canvas.save();
        // Rotates about (width/2, width/2), using the width for both axes. After the rotation, arc
        // angle 0 points straight down, matching degree2point.
        canvas.rotate(90, getWidth() / 2, getWidth() / 2);
        RectF rectF = new RectF(mBitmapBtn.getWidth() / 2,
                mBitmapBtn.getWidth() / 2,
                getWidth() - mBitmapBtn.getWidth() / 2,
                getWidth() - mBitmapBtn.getWidth() / 2);
        canvas.drawArc(rectF, 45f, 270f, false, mBgPaint);
        float d = mOnTouch ? mDegree : (float)position2degree();
        // Progress arc sweeps from the start of the track to the thumb's angle.
        canvas.drawArc(rectF, 45f, d - 45f, false, mCoverPaint);
        canvas.restore();

        Point point = degree2point(d);
        canvas.drawBitmap(mBitmapBtn, point.x - mBitmapBtn.getWidth() / 2,
                point.y - mBitmapBtn.getHeight() / 2, null);
        
        // The minus and plus icons sit 10° into the bottom gap, just past each end of the track.
        point = degree2point(35D);
        canvas.drawBitmap(mBitmapLess, point.x - mBitmapLess.getWidth() / 2,
                point.y - mBitmapLess.getHeight() / 2, null);
    
        point = degree2point(325D);
        canvas.drawBitmap(mBitmapAdd, point.x - mBitmapAdd.getWidth() / 2,
                point.y - mBitmapAdd.getHeight() / 2, null);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double degree = touch2degree(event.getX(), event.getY());
        boolean result = true;
        
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hit test against the thumb's resting spot for the current position; a miss returns
            // false, so the rest of the gesture is not delivered.
            Point point = degree2point(position2degree());
            if (point.x - mBitmapBtn.getWidth() / 2 < event.getX()
                    && point.x + mBitmapBtn.getWidth() / 2 > event.getX()
                    && point.y - mBitmapBtn.getHeight() / 2 < event.getY()
                    && point.y + mBitmapBtn.getHeight() / 2 > event.getY()) {
                mOnTouch = true;
                result = true;
            } else {
                result = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            mDegree = (float)degree;
            // Keeps the thumb on the track: a finger at 10° holds it at 45°, and one at 350° holds
            // it at 315°.
            if (mDegree < 45f) {
                mDegree = 45f;
            } else if (mDegree > 315f) {
                mDegree = 315f;
            }
            int position = degree2position(mDegree);
            // The position changes only when a bucket boundary is crossed, so the listener fires
            // once per change rather than on every move.
            if (position != mPosition) {
                setPosition(position);
            }
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mOnTouch = false;
            invalidate();
        }
        
        return result;
    }
    
    public int dip2px(Context context, float dpValue) {
        return (int) (dpValue * mDensity + 0.5f);
    }
    
    public float touch2degree(float x, float y) {
        x -= getWidth() / 2;
        y -= getWidth() / 2;
        // atan2(−x, y) gives 0 straight below the centre; a touch 50 px left of centre at the same
        // height gives 90°. Negative results are shifted into 0–360.
        double radian = Math.atan2(-x, y);
        float degree = (float) Math.toDegrees(radian);
        if (degree < 0f) {
            degree += 360f;
        }
        return degree;
    }
    
    /**
     * Inverse of touch2degree: 90° on radius 100 gives (centre − 100, centre), the left side.
     */
    private Point degree2point(double degree) {
        Point point = new Point();
        double value = degree > 180D ? (degree - 360D) : degree;
        double radian = Math.toRadians(value);
        point.x = -(int) (Math.sin(radian) * mRadius);
        point.y = (int) (Math.cos(radian) * mRadius);
        point.x += getWidth() / 2;
        point.y += getWidth() / 2;
        return point;
    }
    
    /**
     * Fixed angles 45°, 135°, 225° and 315° for positions 0–3; any other value draws at 45°.
     */
    private double position2degree() {
        double degree = 45D;
        if (mPosition == 0) {
            degree = 45D;
        } else if (mPosition == 1) {
            degree = 135D;
        } else if (mPosition == 2) {
            degree = 225D;
        } else if (mPosition == 3) {
            degree = 315D;
        }
        return degree;
    }
    
    /**
     * Splits the track into 90° buckets; releasing at 200° gives position 2, and the thumb then
     * snaps to 225°.
     */
    private int degree2position(float degree) {
        int position;
        if (degree < 90f) {
            position = 0;
        } else if (degree < 180f) {
            position = 1;
        } else if (degree < 270f) {
            position = 2;
        } else {
            position = 3;
        }
        return position;
    }
    
    public int getPosition() {
        return mPosition;
    }
    
    /**
     * Stores the value without a range check and always notifies the listener, whether called by a
     * drag or directly.
     */
    public void setPosition(int position) {
        mPosition = position;
        if (mListener != null) {
            mListener.onChange(mPosition);
        }
        invalidate();
    }
    
    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        mListener = listener;
    }
}
