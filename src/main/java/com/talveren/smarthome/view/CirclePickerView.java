/*
 * Draws a circular progress ring with a draggable pointer, and turns touches or setAngle calls
 * into an angle in degrees held in mLastAngle. onMeasure fixes a square size and sets the ring and
 * guide-line rectangles around the origin. onDraw shifts the canvas to the view centre before
 * drawing them. A drag updates mLastAngle and the pointer angle mAngle directly. setAngle instead
 * runs a Timer that steps mLastAngle and posts to mHandler, which derives mAngle and redraws.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talveren.smarthome.R;

import java.util.Timer;
import java.util.TimerTask;

public class CirclePickerView extends View {

	private static final int[] COLORS = new int[] { 0xffdbe8ee, 0xff27a2c3 };

	private Paint mColorWheelPaint;
	private Paint mPointerHaloPaint;
	private Paint mPointerColor;
	private Paint mCenterHaloPaint;
	private Paint mColorSolidLinePoint;
	private Paint mColorDashLinePoint;

	/**
	 * View centre in view coordinates, refreshed in every onDraw and used as the origin in
	 * computeMigrationAngle, so touches before the first draw measure against (0,0).
	 */
	private int mPointX = 0;
	private int mPointY = 0;
	private int mColorWheelRadius;
	/**
	 * Keeps the radius read from attributes, because onMeasure overwrites mColorWheelRadius with
	 * one fitted to the measured size.
	 */
	private int mPreferredColorWheelRadius;
	private int mColorWheelThickness;
	private RectF mColorWheelRectangle = new RectF();
	private int mColorPointerRadius;
	private int mColorPointerHaloRadius;
	private boolean mUserIsMovingPointer = false;
	private OnColorChangedListener onColorChangedListener;
	private OnTouchCicleListener mOnTouchCicleListener;
	private RectF mColorInLineRectangle = new RectF();
	private RectF mColorOutLineRectangle = new RectF();

	private int mLineWidth; // in line to out line width

	/**
	 * Half the measured side; onDraw and onTouchEvent shift by it so that (0,0) is the view
	 * centre.
	 */
	private float mTranslationOffset;
	/**
	 * Pointer angle in radians, 0 at the top and growing clockwise, as read by
	 * calculatePointerPosition.
	 */
	private float mAngle;
	/**
	 * Progress angle in degrees; volatile because the setAngle Timer thread changes it while the
	 * UI thread reads it.
	 */
	private volatile int mLastAngle;
	private Timer mTimer;

	/**
	 * Turns mLastAngle into mAngle for each timer tick. Above 180 degrees the angle maps to a
	 * negative value: 270 gives (270 - 360) / 60 - 0.1 = -1.6, while 90 gives 90 / 60 + 0.1 = 1.6.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mLastAngle > 180) {
				mAngle = (mLastAngle - 360) / 60F - 0.1F;
			} else {
				mAngle = mLastAngle / 60F + 0.1F;
			}
			invalidate();
		};
	};

	public CirclePickerView(Context context) {
		super(context);
		init(null, 0);
	}

	public CirclePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public CirclePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		this.onColorChangedListener = l;
	}

	public OnColorChangedListener getOnColorChangedListener() {
		return onColorChangedListener;
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Dimension attributes are read by their index in the styleable array, each falling back
		// to a dimension resource; the TypedArray is recycled once all are read.
		final TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.CirclePickerView, defStyle, 0);

		Resources b = getContext().getResources();

		mColorWheelThickness = a.getDimensionPixelSize(
				6,
				b.getDimensionPixelSize(R.dimen.color_wheel_thickness));

		mLineWidth = a.getDimensionPixelSize(
				2,
				b.getDimensionPixelSize(R.dimen.color_line_width));
		mColorWheelRadius = a.getDimensionPixelSize(
				5,
				b.getDimensionPixelSize(R.dimen.color_wheel_radius));
		mPreferredColorWheelRadius = mColorWheelRadius;
		mColorPointerRadius = a.getDimensionPixelSize(
				4,
				b.getDimensionPixelSize(R.dimen.color_pointer_radius));
		mColorPointerHaloRadius = a.getDimensionPixelSize(
				3,
				b.getDimensionPixelSize(R.dimen.color_pointer_halo_radius));

		a.recycle();

		mAngle = (float) (0);

		// The gradient is centred at (0,0), which after the translate in onDraw is the view
		// centre.
		Shader s = new SweepGradient(0, 0, COLORS, null);

		mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorWheelPaint.setShader(s);
		mColorWheelPaint.setStyle(Paint.Style.STROKE);
		mColorWheelPaint.setStrokeWidth(mColorWheelThickness);

		mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointerHaloPaint.setColor(Color.BLACK);
		mPointerHaloPaint.setAlpha(0x50);

		mPointerColor = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointerColor.setColor(Color.WHITE);

		mCenterHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterHaloPaint.setColor(Color.BLACK);
		mCenterHaloPaint.setAlpha(0x00);

		mColorSolidLinePoint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorSolidLinePoint.setStyle(Paint.Style.STROKE);
		mColorSolidLinePoint.setColor(Color.GRAY);
		mColorSolidLinePoint.setStrokeWidth(mLineWidth);

		mColorDashLinePoint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mColorDashLinePoint.setStyle(Paint.Style.STROKE);
		mColorDashLinePoint.setColor(Color.GRAY);
		mColorDashLinePoint.setStrokeWidth(mLineWidth);

		// Dashes of 5 px with 5 px gaps, offset by a phase of 1.
		PathEffect effects = new DashPathEffect(new float[] { 5f, 5f, 5f, 5f },
				1);
		mColorDashLinePoint.setPathEffect(effects);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		mPointX = getWidth() / 2;
		mPointY = getHeight() / 2;
		canvas.translate(mTranslationOffset, mTranslationOffset);
		// Solid inner and outer guide arcs start at 270 degrees, the top, and sweep clockwise by
		// mLastAngle.
		canvas.drawArc(mColorInLineRectangle, 270, mLastAngle, false,
				mColorSolidLinePoint);
		canvas.drawArc(mColorOutLineRectangle, 270, mLastAngle, false,
				mColorSolidLinePoint);
		// Dashed guide arcs start at mLastAngle degrees and sweep a full circle.
		canvas.drawArc(mColorInLineRectangle, mLastAngle, 360, false,
				mColorDashLinePoint);
		canvas.drawArc(mColorOutLineRectangle, mLastAngle, 360, false,
				mColorDashLinePoint);
		// Rotating by -90 puts angle 0 at the top, so the gradient arc starts where the solid arcs
		// do; restore undoes it before the pointer is drawn.
		canvas.save();
		canvas.rotate(-90);
		canvas.drawArc(mColorWheelRectangle, 0, mLastAngle, false,
				mColorWheelPaint);
		canvas.restore();

		// The pointer follows mAngle, not mLastAngle, so during a setAngle animation it moves only
		// as mHandler updates mAngle.
		float[] pointerPosition = calculatePointerPosition(mAngle);

		canvas.drawCircle(pointerPosition[0], pointerPosition[1],
				mColorPointerHaloRadius, mPointerHaloPaint);
		canvas.drawCircle(pointerPosition[0], pointerPosition[1],
				mColorPointerRadius, mPointerColor);

	}
	
	/**
	 * Animates toward angle instead of jumping; a running timer is cancelled first so that only
	 * one task steps mLastAngle. Going from 0 to 90 takes 90 ticks, about 270 ms; once equal, the
	 * task cancels its timer but still posts one more message.
	 */
	public void setAngle(final int angle) {
		
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		final Timer timer = new Timer();
		mTimer = timer;
		
		// Step mLastAngle by one degree every 3 ms until it reaches the target
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (mLastAngle == angle) {
					timer.cancel();
				} else if(angle > mLastAngle) {
					mLastAngle++;
				} else if(angle < mLastAngle) {
					mLastAngle--;
				}
				// Posts to mHandler so that mAngle and the redraw happen on the handler's thread,
				// not on the Timer thread.
				mHandler.obtainMessage(0).sendToTarget();
			}
		}, 0, 3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Calculate the size of the view we should return
		int preferred = (mPreferredColorWheelRadius + mColorPointerHaloRadius) * 2;
		int w = 0;
		int h = 0;

		int widthModeMeasureSpec = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		if (widthModeMeasureSpec == MeasureSpec.EXACTLY) {
			// Must be this size
			w = widthSpecSize;
		} else if (widthModeMeasureSpec == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			w = Math.min(preferred, widthSpecSize);
		} else {
			// Be whatever you want
			w = preferred;
		}

		int heightModeMeasureSpec = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (heightModeMeasureSpec == MeasureSpec.EXACTLY) {
			// Must be this size
			h = heightSpecSize;
		} else if (heightModeMeasureSpec == MeasureSpec.AT_MOST) {
			// Can't be bigger than...
			h = Math.min(preferred, heightSpecSize);
		} else {
			// Be whatever you want
			h = preferred;
		}

		// The view is square, using the smaller of the two resolved sides.
		int d = Math.min(w, h);
		setMeasuredDimension(d, d);

		mTranslationOffset = d * 0.5F;

		// Fits the ring inside the square with the thickness and halo as margin; for d = 300,
		// thickness 20 and halo 15 the radius is 150 - 20 - 15 = 115.
		mColorWheelRadius = (d / 2) - (mColorWheelThickness)
				- mColorPointerHaloRadius;

		// Guide lines sit one line width beyond each edge of the ring band.
		int lineColorInLineWheelRadius = mColorWheelRadius
				- mColorWheelThickness / 2 - mLineWidth;
		int lineColorOutLineWheelRadius = mColorWheelRadius
				+ mColorWheelThickness / 2 + mLineWidth;
		mColorInLineRectangle.set(-lineColorInLineWheelRadius,
				-lineColorInLineWheelRadius, lineColorInLineWheelRadius,
				lineColorInLineWheelRadius);
		mColorOutLineRectangle.set(-lineColorOutLineWheelRadius,
				-lineColorOutLineWheelRadius, lineColorOutLineWheelRadius,
				lineColorOutLineWheelRadius);

		mColorWheelRectangle.set(-mColorWheelRadius, -mColorWheelRadius,
				mColorWheelRadius, mColorWheelRadius);

	}

	public boolean onTouchEvent(MotionEvent event) {
		// Keeps parents from taking the gesture; released below if the touch misses the pointer.
		getParent().requestDisallowInterceptTouchEvent(true);
		float x = event.getX() - mTranslationOffset;
		float y = event.getY() - mTranslationOffset;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The hit test is a square of side twice the halo radius around the pointer, in
			// centre-relative coordinates.
			float[] pointerPosition = calculatePointerPosition(mAngle);
			// Check whether the user pressed on (or near) the pointer
			if (x >= (pointerPosition[0] - mColorPointerHaloRadius)
					&& x <= (pointerPosition[0] + mColorPointerHaloRadius)
					&& y >= (pointerPosition[1] - mColorPointerHaloRadius)
					&& y <= (pointerPosition[1] + mColorPointerHaloRadius)) {
				// computeMigrationAngle takes raw view coordinates, not the shifted x and y;
				// mAngle is left unchanged on down.
				mLastAngle = computeMigrationAngle(event.getX(), event.getY());
				mUserIsMovingPointer = true;
				invalidate();
				break;
			}
			getParent().requestDisallowInterceptTouchEvent(false);
			// Returning false on down means the rest of this gesture is not delivered to the view.
			return false;

		case MotionEvent.ACTION_MOVE:
			if (mUserIsMovingPointer) {
				mLastAngle = computeMigrationAngle(event.getX(), event.getY());

				// atan2(x, -y) gives 0 at the top and positive values clockwise, the convention
				// calculatePointerPosition expects.
				mAngle = (float) Math.atan2(x, -y);
				invalidate();
				if (mOnTouchCicleListener != null) {
					mOnTouchCicleListener.onTouch(mLastAngle);
				}
			} else {
				getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mUserIsMovingPointer = false;
			mCenterHaloPaint.setAlpha(0x00);
			if (mOnTouchCicleListener != null) {
				mOnTouchCicleListener.onTouchUp(mLastAngle);
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Maps radians to centre-relative coordinates: 0 gives (0, -radius), the top, and PI / 2 gives
	 * (radius, 0).
	 */
	private float[] calculatePointerPosition(float angle) {
		float x = (float) (mColorWheelRadius * Math.cos(angle));
		float y = (float) (mColorWheelRadius * Math.sin(angle));
		return new float[] { y, -x };
	}

	// Clockwise angle in degrees (0..359) of the touch point, measured from the top of the view centre
	private int computeMigrationAngle(float x, float y) {
		// A touch exactly at the centre makes this zero, the acos argument NaN and the cast result
		// 0.
		float dis = (float) (Math.sqrt((x - mPointX) * (x - mPointX)
				+ (y - mPointY) * (y - mPointY)));
		// acos of the upward component gives 0 to 180 degrees; a touch left of centre is mirrored,
		// so directly left gives 90, then -90, then 270.
		int angle = (int) (Math.acos((mPointY - y) / dis) * 180.0 / Math.PI);
		if (x < mPointX) {
			angle = -angle;
		}
		if (angle < 0) {
			angle = angle + 360;
		}
		return angle;
	}

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	/**
	 * onTouch is called on each drag move and onTouchUp when the gesture ends, both with the angle
	 * in degrees.
	 */
	public interface OnTouchCicleListener {
		void onTouch(int angle);
		
		void onTouchUp(int angle);
	}

	public void setOnTouchCicleListener(OnTouchCicleListener onTouchCicleListener) {
		mOnTouchCicleListener = onTouchCicleListener;
	}
}
