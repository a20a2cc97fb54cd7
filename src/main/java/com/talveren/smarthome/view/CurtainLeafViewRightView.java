/*
 * Lays leaf bitmaps from the right edge to cover the part of the width beyond progress, so a
 * higher progress draws fewer leaves. Leaf width, overlap padding and redraw on setProgress follow
 * the same scheme as the left row.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talveren.common.util.BitmapUtil;
import com.talveren.smarthome.R;

public class CurtainLeafViewRightView extends View {

    /**
     * 进度
     */
    private float progress = 0.2f;

    private Bitmap mBitmap;// 叶子图片

    private RectF mRectF;

    private float leafWidth;
    
    private int padding;
    private float scale;

    public CurtainLeafViewRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CurtainLeafViewRightView(Context context) {
        super(context);
        init(context);
    }

    public CurtainLeafViewRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mBitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.leaf));
        mRectF = new RectF();
        scale = context.getResources().getDisplayMetrics().density;
        padding = (int) (5 * scale + 0.5f);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        leafWidth = getWidth() / 5;
        
        // Counts leaves for the remaining width: width 500, progress 0.2 and padding 10 give 400 /
        // 100 + 3 * 10 / 100 + 1 = 5.3, so 5 leaves.
        int counts = (int) (((getWidth() - getWidth() * progress) / leafWidth) + ((int) ((getWidth() - getWidth() * progress) / leafWidth) - 1) * padding / leafWidth + 1);
        
        for (int i = 0; i < counts; i++) {
            // Leaf i ends i leaf widths from the right edge, moved back right by i paddings: with
            // width 500, leaf 0 spans 400 to 500 and leaf 1 spans 310 to 410, overlapping by 10.
            mRectF.left = getWidth() - (leafWidth * (i + 1)) + (padding * i);
            mRectF.right = getWidth() - (leafWidth * i) + (padding * i);
            mRectF.bottom = getHeight();
            canvas.drawBitmap(mBitmap, null, mRectF, null);
        }
    }
}
