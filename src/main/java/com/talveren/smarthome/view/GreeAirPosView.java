/*
 * Draws a horizontal slider with one thumb bitmap, scaled to a third of the view width, that rests
 * at one of five evenly spaced slots and can be dragged. The stored position (0–4) is not the slot
 * index. onDraw maps position to slot, and the release branch of onTouchEvent maps slot back to
 * position, so both tables must change together. During a drag mOffsetX follows the finger and
 * onDraw stops recomputing it. On release the thumb snaps to the nearest slot and the listener
 * gets the new position.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talveren.smarthome.R;

public class GreeAirPosView extends View {
    public GreeAirPosView(Context context) {
        super(context);
        init();
    }

    public GreeAirPosView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GreeAirPosView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private Bitmap mBitmapAirPos;
    /**
     * Horizontal centre of the thumb in pixels, written by onDraw when idle and by ACTION_MOVE
     * while dragging.
     */
    private int mOffsetX;
    private int mPosition;
    /**
     * Last finger x, so each move adds only the distance since the previous event.
     */
    private float mPressX;
    private boolean mPressed;
    private int mBitmapWidth;
    private boolean mIsChangeable = true;

    public interface OnPosChangeListener {
        void change(int pos);
    }

    private OnPosChangeListener mListener;

    private void init() {
        mBitmapAirPos = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_airpos)).getBitmap();
        mPressed = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The mode is read from the height spec, so only an AT_MOST height switches to the
        // bitmap's unscaled height.
        int wMode = MeasureSpec.getMode(heightMeasureSpec);

        if (wMode == MeasureSpec.AT_MOST) {
            height = mBitmapAirPos.getHeight();
        }

        setMeasuredDimension(width, height);
        mBitmapWidth = width / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix matrix = new Matrix();
        float sx = (float) mBitmapWidth / (float) mBitmapAirPos.getWidth();
        matrix.postScale(sx, sx);

        int pos = mPosition;

        // Position-to-slot table, with slots counted left to right: 1→0, 2→1, 0→2, 4→3, 3→4.
        if (mPosition == 0) {
            pos = 2;
        } else if (mPosition == 1) {
            pos = 0;
        } else if (mPosition == 2) {
            pos = 1;
        } else if (mPosition == 3) {
            pos = 4;
        } else if (mPosition == 4) {
            pos = 3;
        }

        if (!mPressed) {
            // Slot centres start at thumb/2 and are (width − thumb)/4 apart. Example: width 300
            // gives thumb 100 and centres 50, 100, 150, 200, 250.
            mOffsetX = (getWidth() - mBitmapWidth) / 4 * pos + mBitmapWidth / 2;
        }

        matrix.postTranslate(mOffsetX - mBitmapWidth / 2, 0);

        canvas.drawBitmap(mBitmapAirPos, matrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        
        if (mIsChangeable) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only from a press in the upper half and inside the thumb's span.
                // Returning false here means the rest of the gesture is not delivered.
                if (event.getY() <= getHeight() / 2 && event.getX() >= mOffsetX - mBitmapWidth / 2
                        && event.getX() <= mOffsetX + mBitmapWidth / 2) {
                    mPressX = event.getX();
                    mPressed = true;
                    result = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float f = event.getX() - mPressX + mOffsetX;

                // Keeps the centre at least half a thumb from each edge, so the whole thumb stays
                // visible.
                if (f < mBitmapWidth / 2) {
                    f = mBitmapWidth / 2;
                } else if (f > getWidth() - mBitmapWidth / 2) {
                    f = getWidth() - mBitmapWidth / 2;
                }

                mOffsetX = (int) f;
                mPressX = event.getX();
                invalidate();
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mPressed = false;

                int offset = mBitmapWidth / 2;
                // Boundaries lie halfway between slots. For width 300, w = 25 and the bounds are
                // 75, 125, 175, 225, so a centre at 160 gives position 0, drawn at slot 2 (x 150).
                double w = (getWidth() - mBitmapWidth) / 8;

                if (mOffsetX > (offset + 7 * w)) {
                    mPosition = 3;
                } else if (mOffsetX > (offset + 5 * w)) {
                    mPosition = 4;
                } else if (mOffsetX > (offset + 3 * w)) {
                    mPosition = 0;
                } else if (mOffsetX > (offset + 1 * w)) {
                    mPosition = 2;
                } else {
                    mPosition = 1;
                }

                invalidate();
                
                // Fires on every release or cancel, even when the position is unchanged.
                if (mListener != null) {
                    mListener.change(mPosition);
                }
                break;
            default:
                break;
            }
        }

        return result;
    }
    
    public void setChangeable(boolean changeable) {
        this.mIsChangeable = changeable;
    }

    /**
     * Clamps to 0–4 and redraws, but unlike a drag it does not notify the listener.
     */
    public void setPosition(int pos) {
        if (pos < 0) {
            pos = 0;
        } else if (pos > 4) {
            pos = 4;
        }

        mPosition = pos;
        invalidate();
    }
    
    public int getPosition() {
        return mPosition;
    }
    
    public void setOnPosChangeListener(OnPosChangeListener listener) {
        mListener = listener;
    }
}
