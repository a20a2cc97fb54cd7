/*
 * Draws a row of leaf bitmaps from the left edge, whose count grows with progress, a fraction of
 * the width. Each leaf is a fifth of the width wide and overlaps its neighbour by a small
 * density-scaled padding. setProgress stores the value and requests a redraw, and onDraw
 * recomputes leaf width, count and rectangles from the current size.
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

public class CurtainLeafView extends View {

    private Bitmap mBitmap;// 叶子图片

    private RectF mRectF;

    private float leafWidth;

    /**
     * 进度
     */
    private float progress = 0.8f;

    private int padding;
    private float scale;

    public CurtainLeafView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CurtainLeafView(Context context) {
        super(context);
        init(context);
    }

    public CurtainLeafView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        scale = context.getResources().getDisplayMetrics().density;
        // 5 dp converted to pixels and rounded, for example 10 px at density 2.
        padding = (int) (5 * scale + 0.5f);
        mBitmap = BitmapUtil.drawableToBitmap(getResources().getDrawable(R.drawable.leaf));
        mRectF = new RectF();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // getWidth() / 5 is integer division, so a 503 px view gives 100.
        leafWidth = getWidth() / 5;
        
        // Number of leaves needed to cover the progress width once overlaps are counted: width
        // 500, progress 0.8 and padding 10 give 4 + 3 * 10 / 100 + 1 = 5.3, truncated to 5.
        int counts = (int) ((getWidth() * progress / leafWidth)
                + ((int) (getWidth() * progress / leafWidth) - 1) * padding / leafWidth + 1);

        for (int i = 0; i < counts; i++) {
            // Leaf i is shifted left by i paddings so it overlaps the previous one, and the
            // rectangle's top stays 0. When progress is exactly 100, each leaf stretches to the
            // width minus padding.
            if(progress == 100){
                mRectF.left = (i * leafWidth) - (padding * i);
                mRectF.right = getWidth() - padding;
                mRectF.bottom = getHeight();
                canvas.drawBitmap(mBitmap, null, mRectF, null);
            }else{
                mRectF.left = (i * leafWidth) - (padding * i);
                mRectF.right = ((i + 1) * leafWidth) - (padding * i);
                mRectF.bottom = getHeight();
                canvas.drawBitmap(mBitmap, null, mRectF, null);
            }
           
        }
    }
}
