/*
 * Draws a dial from a dashed arc, a gradient track, a swept color fill and a rotated pointer
 * bitmap, and lets the user drag the pointer to one of eight snap positions. Angles follow
 * Canvas.drawArc, clockwise from the positive x axis, and the dial runs from 144° over the top
 * round to 36°. onTouchEvent turns each touch into an angle with computeMigrationAngle and clamps
 * it while dragging. On release, ensureWhich snaps the angle, sets tapPosition, and the position
 * goes to the OnSlipListenter. setTapPosition goes the other way through ensureDegree.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talveren.smarthome.R;

public class PersonalView extends View {

	private float centerX;
	private float centerY;

	// 滑动条上面那一层的圆弧区域
	private Paint myPaint;
	// 滑动条下面那一层的圆弧区域，设置其时指定着色器SweepGradient
	private Paint otherPaint;
	// 跟随滑动进度改变颜色的paint；
	private Paint paint3;

	/**
	 * Pointer angle in drawArc degrees; 144 is the start of the dial and equals position 0.
	 */
	private float degree = 144;

	// 起始角度、滑过角度决定圆弧绘制的区域、useCenter控制是否连接圆心
	private float lastDegree;
	/**
	 * Arc bounds and stroke width start in dp and are converted to pixels once in init.
	 */
	private float left = 10f;
	private float top = 10f;
	private float bottom = 290f;
	private float right = 290f;
	private float paintWidth = 8.0f;
	boolean useCenter;
	boolean useCenter1;

	private int tapPosition = 0;

	RectF rectF;
	private SweepGradient gradient;

	// 扫描渐变效果区域，颜色，组件本身无颜色，该属性定义的是视觉效果
	int[] colors = { getResources().getColor(R.color.aft_power_translucent_energysaving), getResources().getColor(R.color.aft_power_translucent_performance),
			getResources().getColor(R.color.aft_power_translucent_performance), getResources().getColor(R.color.aft_power_translucent_energysaving) };

	public PersonalView(Context context) {
		super(context);
		init(context);
	}

	public PersonalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		left = pxToDp(context, left);
		top = pxToDp(context, top);
		bottom = pxToDp(context, bottom);
		right = pxToDp(context, right);
		paintWidth = pxToDp(context, paintWidth);
		// 普通画笔初始化
		myPaint = new Paint();
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setAntiAlias(true);
		// 虚线画笔设置间距
		PathEffect effects = new DashPathEffect(new float[] { 5, 8, 5, 8 }, 1);
		myPaint.setPathEffect(effects);
		// 是否连接圆点
		useCenter = true;

		// paint的渐变效果设置
		RadialGradient rg = new RadialGradient(centerX - bottom / 2, centerY, (bottom * 3) / 4, getResources().getColor(R.color.aft_power_energysaving), getResources()
				.getColor(R.color.aft_power_performance), Shader.TileMode.MIRROR);

		otherPaint = new Paint();
		otherPaint.setStyle(Paint.Style.STROKE);
		// 含渐变效果的画笔
		otherPaint.setShader(rg);
		otherPaint.setAntiAlias(true);
		// 画笔宽度
		otherPaint.setStrokeWidth(paintWidth);
		useCenter1 = false;

	}

	protected void onDraw(Canvas canvas) {
		// 中心点位置
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		// Rebuilt on every draw because centerX and centerY are still 0 when init builds its
		// gradient; they are only set from the view size just above.
		otherPaint.setShader(new RadialGradient(centerX - bottom / 2, centerY, (bottom * 3) / 4, getResources().getColor(R.color.aft_power_energysaving), getResources()
				.getColor(R.color.aft_power_performance), Shader.TileMode.MIRROR));
		// 渐变效果在一个区域上会更好，此处定义了一个矩形
		rectF = new RectF(left, top, right, bottom);

		// 画虚线
		canvas.drawArc(rectF, 144, 252, useCenter, myPaint);
		// 画点
		for (int i = 0; i <= 6; i += 2) {
			// i takes 0, 2, 4 and 6, so this draws four more dashed wedges over alternate 36°
			// segments: 144–180, 216–252, 288–324 and 360–36.
			canvas.drawArc(rectF, 144 + i * 36, 36, useCenter, myPaint);
		}
		canvas.drawArc(rectF, 144, 252, useCenter1, otherPaint);

		// 画指点到达的彩色区域
		paintPointer(canvas, degree);
	}

	/**
	 * 绘制已选中的彩色区域和指针
	 *
	 * @param canvas
	 *            画布
	 * @param degree
	 *            指针角度
	 */
	public void paintPointer(Canvas canvas, float degree) {
		int height = getHeight();
		int width = getWidth();

		BitmapDrawable bmpDraw2 = (BitmapDrawable) getResources().getDrawable(R.drawable.c_pointer);
		Bitmap bmp2 = bmpDraw2.getBitmap();
		// 指针缩放到控件大小并按角度旋转
		Matrix mMatrix2 = new Matrix();
		// The bitmap is stretched to the view's width and height, then rotated by degree about the
		// view center.
		float scaleWidth2 = ((float) width / bmp2.getWidth());
		float scaleHeight2 = ((float) height / bmp2.getHeight());
		mMatrix2.postScale(scaleWidth2, scaleHeight2);
		mMatrix2.postRotate(degree, centerX, centerY);

		gradient = new SweepGradient(centerX, centerY, colors, null);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(gradient);
		// The fill always starts at 144°. Pointer angles 0–36 lie past the 360° wrap, so 216 is
		// added: degree 0 sweeps 216° to end at 360°, and degree 36 sweeps the full 252°. Other
		// angles just subtract the start, so degree 252 sweeps 108°.
		if (degree >= 0 && degree <= 36) {
			canvas.drawArc(rectF, 144, degree + 216, true, paint);
		} else {
			canvas.drawArc(rectF, 144, degree - 144, true, paint);
		}

		canvas.drawBitmap(bmp2, mMatrix2, null);
	}

	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float moveDegree = computeMigrationAngle(x, y);
			// While dragging, angles in the gap below the dial are pulled to the nearer end: 30–90
			// goes to 36 and 90–150 goes to 144. All other angles follow the finger.
			if (moveDegree > 30 && moveDegree <= 90) {
				degree = 36;
			} else if (moveDegree > 90 && moveDegree < 150) {
				degree = 144;
			} else {
				degree = moveDegree;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			moveDegree = computeMigrationAngle(x, y);
			// On release the angle snaps to a 36° step, and tapPosition is updated before the
			// listener receives it.
			degree = ensureWhich(moveDegree);
			if (mOnSlipListenter != null) {
				mOnSlipListenter.upSlip(tapPosition);
			}
			invalidate();
			break;
		}
		// Returning true keeps MOVE and UP events arriving after DOWN.
		return true;
	}

	public float pxToDp(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Multiplies by display density, then adds 0.5 and truncates to round to whole pixels. For
		// example, 8 at density 1.5 gives 12.5, which truncates to 12.
		return (int) ((px * scale) + 0.5f);
	}

	public float ensureWhich(float degree) {
		float result = 36;
		// Rounds degree/36 to the nearest step, with an exact .5 rounding down. For example, 200°
		// gives 5.56, so times becomes 6, which is position 2 at 216°. Steps 1–2 keep result 36 as
		// position 7. Steps 3–4 and any out-of-range step fall back to 144 as position 0. Steps 0
		// and 10 both mean position 6, at 0° or 360°.
		int times = Math.abs((int) (degree / result));
		if ((degree / result) > times + 0.5) {
			times++;
		}
		switch (times) {
		case 0:
			tapPosition = 6;
			result = 0;
			break;
		case 1:
			tapPosition = 7;
			break;
		case 2:
			tapPosition = 7;
			break;
		case 3:
			tapPosition = 0;
			result = 144;
			break;
		case 4:
			tapPosition = 0;
			result = 144;
			break;
		case 5:
			tapPosition = 1;
			result = 180;
			break;
		case 6:
			tapPosition = 2;
			result = 216;
			break;
		case 7:
			tapPosition = 3;
			result = 252;
			break;
		case 8:
			tapPosition = 4;
			result = 288;
			break;
		case 9:
			tapPosition = 5;
			result = 324;
			break;
		case 10:
			tapPosition = 6;
			result = 360;
			break;
		default:
			tapPosition = 0;
			result = 144;
			break;
		}
		return result;
	}

	public float ensureDegree(int position) {
		// Inverse of ensureWhich for positions 0–7: 144° plus 36° per position, wrapping to 0° for
		// 6 and 36° for 7. Any other position leaves the default 144.
		float result = 144;
		switch (position) {
		case 0:
			result = 144;
			break;
		case 1:
			result = 180;
			break;
		case 2:
			result = 216;
			break;
		case 3:
			result = 252;
			break;
		case 4:
			result = 288;
			break;
		case 5:
			result = 324;
			break;
		case 6:
			result = 0;
			break;
		case 7:
			result = 36;
			break;
		}

		return result;
	}

	/**
	 * 根据点击坐标得到点与圆心的角度
	 * 
	 * @param x
	 *            点击的x坐标
	 * @param y
	 *            点击的y坐标
	 * @return 点与圆心的角度
	 */
	private float computeMigrationAngle(float x, float y) {
		// The acos below uses |dx| divided by this distance, so it gives the angle from the
		// horizontal axis in 0–90°. The quadrant checks then turn that into a clockwise 0–360°
		// angle.
		float l = (float) Math.sqrt(((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY)));
		// 第一象限
		if (x - centerX > 0) {
			lastDegree = (float) (Math.acos((x - centerX) / l) * 180 / Math.PI);
		} else {// 第二象限
			lastDegree = (float) (Math.acos((centerX - x) / l) * 180 / Math.PI);
		}
		// 根据在第几象限重新确定Draw的角度
		if (y < centerY) {
			// Screen y grows downward, so points above the center fall in 180–360°. Above-right
			// becomes 360 minus the angle and above-left becomes 180 plus it; below-left becomes
			// 180 minus it.
			if (x > centerX) {
				lastDegree = 360 - lastDegree;
			} else {
				lastDegree = lastDegree + 180;
			}
		} else {
			if (x > centerX) {
				lastDegree = lastDegree;
			} else {
				lastDegree = 180 - lastDegree;
			}
		}
		return lastDegree;
	}

	public int getTapPosition() {
		return tapPosition;
	}

	public void setTapPosition(int tapPosition) {
		this.tapPosition = tapPosition;
		// Keeps the pointer angle in step with the position, without notifying the listener.
		degree = ensureDegree(tapPosition);
		invalidate();
	}

	private OnSlipListenter mOnSlipListenter;

	/**
	 * Called only on ACTION_UP, with the snapped position.
	 */
	public interface OnSlipListenter {
		public void upSlip(int tapPosition);
	}

	public void setOnSlipListner(OnSlipListenter onSlipListner) {
		this.mOnSlipListenter = onSlipListner;
	}

}
