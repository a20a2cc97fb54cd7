package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.Gallery;

/**
 * A Gallery whose items shrink, fade, turn and lose colour the further they are from the centre,
 * up to actionDistance pixels away.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	private float mUnselectedAlpha = 1f;
	private float mUnselectedSaturation = 1f;
	private float mUnselectedScale = 1f;
	private float mScaleDownGravity = 0.5f;
	private int mMaxRotation;
	private int mActionDistance = 300;
	private final Camera mCamera = new Camera();

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		mUnselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float saturation) {
		mUnselectedSaturation = saturation;
	}

	public void setUnselectedScale(float scale) {
		mUnselectedScale = scale;
	}

	public void setScaleDownGravity(float gravity) {
		mScaleDownGravity = gravity;
	}

	public void setMaxRotation(int maxRotation) {
		mMaxRotation = maxRotation;
	}

	public void setActionDistance(int distance) {
		mActionDistance = distance;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float center = getWidth() / 2f;
		float effect = (child.getLeft() + child.getWidth() / 2f - center) / mActionDistance;
		effect = Math.max(-1f, Math.min(1f, effect));
		float amount = Math.abs(effect);
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - (1f - mUnselectedAlpha) * amount);
		if (child instanceof FancyCoverFlowItemWrapper) {
			((FancyCoverFlowItemWrapper) child).setSaturation(1f - (1f - mUnselectedSaturation) * amount);
		}
		Matrix matrix = t.getMatrix();
		float w = child.getWidth(), h = child.getHeight();
		if (mMaxRotation != 0) {
			mCamera.save();
			mCamera.rotateY(-mMaxRotation * effect);
			mCamera.getMatrix(matrix);
			mCamera.restore();
			matrix.preTranslate(-w / 2, -h / 2);
			matrix.postTranslate(w / 2, h / 2);
		}
		float scale = 1f - (1f - mUnselectedScale) * amount;
		matrix.postScale(scale, scale, w / 2, h * mScaleDownGravity);
		return true;
	}

	/** Holds one item and draws it with the saturation its distance from the centre gives. */
	static class FancyCoverFlowItemWrapper extends FrameLayout {

		private final Paint mPaint = new Paint();
		private final ColorMatrix mMatrix = new ColorMatrix();
		private float mSaturation = 1f;

		FancyCoverFlowItemWrapper(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		void setSaturation(float saturation) {
			if (saturation == mSaturation) return;
			mSaturation = saturation;
			mMatrix.setSaturation(saturation);
			mPaint.setColorFilter(new ColorMatrixColorFilter(mMatrix));
			invalidate();
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			if (mSaturation >= 1f) {
				super.dispatchDraw(canvas);
				return;
			}
			int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint);
			super.dispatchDraw(canvas);
			canvas.restoreToCount(save);
		}
	}
}
