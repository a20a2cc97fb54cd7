/*
 * Draws a row of leaf bitmaps anchored at the right edge, and the count shrinks as progress grows.
 * setProgress stores the value and requests a redraw. onDraw recomputes leaf width and count from
 * the current width each time. init, which all three constructors call, sets the bitmap, the
 * reusable rectangle and the 5 dp padding once.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talveren.smarthome.R;
import com.talveren.smarthome.common.BitmapUtil;

/**
 * 窗帘
 */
public class CurtainLeafViewRight extends View {
    private Bitmap mBitmap;
    private float progress = 0.2f;
    private RectF mRectF;
    private float leafWidth;
    private float scale;
    private int padding;

    public CurtainLeafViewRight(Context context) {
        super(context);
        init(context);
    }

    public CurtainLeafViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CurtainLeafViewRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mBitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.leaf));
        this.mRectF = new RectF();
        this.scale = context.getResources().getDisplayMetrics().density;
        // Converts 5 dp to pixels with rounding: density 2 gives 10.5, which truncates to 10.
        this.padding = (int) (5f * scale + 0.5f);
    }

    /**
     * 更新progress值
     */
    public void setProgress(float progress) {
        this.progress = progress;

        this.postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getWidth() / 5 is integer division, so a width of 503 gives leaves 100 pixels wide.
        leafWidth = getWidth() / 5;
        // The (int) cast covers only the inner quotient. With width 500 and padding 10, progress
        // 0.2 gives 4 + 30 / 100 + 1 = 5.3, so 5 leaves are drawn. Progress 0 gives 6 leaves, and
        // progress 1 gives 0.9, so none.
        int counts = (int) (((getWidth() - getWidth() * progress) / leafWidth) + (((int) ((getWidth() - getWidth() * progress) / leafWidth) - 1) * padding) / leafWidth + 1);
        for (int i = 0; i < counts; i++) {
            // Leaf i is placed from the right and shifted right by padding * i, so neighbours
            // overlap by padding. With leafWidth 100 and padding 10, leaf 0 spans 400 to 500 and
            // leaf 1 spans 310 to 410.
            mRectF.left = getWidth() - (i + 1) * leafWidth + padding * i;
            mRectF.right = getWidth() - leafWidth * i + padding * i;
            // top is never assigned and stays 0 from the RectF constructor, so each leaf fills the
            // full height.
            mRectF.bottom = this.getHeight();
            canvas.drawBitmap(mBitmap, null, mRectF, null);
        }
    }
}
