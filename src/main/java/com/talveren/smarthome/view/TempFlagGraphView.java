/*
 * Draws a vertical scale of temperature labels, one per array entry, with the first entry at the
 * bottom and each next one a slot higher. init converts every dp size to pixels with a static
 * density it sets first, and prepares the paints. onDraw divides the height above the bottom
 * padding into one equal slot per label.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 温度流程图
 */
public class TempFlagGraphView extends View {
    private int mPerHeight; // 每格高度
    private int pointRadius = 8; // 触点半径
    private int mTextSize = 12; // 温度文字大小
    private int mHLineWidth = 10; // 水平线长度
    private int mPaddingBottom = 45; // 底部边距
    /**
     * This is static, so all instances share it, and dip2px reads it. It must be set by init
     * before any conversion.
     */
    private static float mDensity; // 屏幕像素密度

    /**
     * The default scale is 16 to 30, which is 15 labels.
     */
    private int[] mYValue = { 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30 };

    public TempFlagGraphView(Context context) {
        super(context);
        init(context);
    }

    public TempFlagGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * setTempsArray and setYValues replace the same array without invalidating the view, so new
     * labels appear on the next draw.
     */
    public void setTempsArray(int[] temps) {
        mYValue = temps;
    }

    private TextPaint paintText;
    private Paint paintLine;
    private Paint paintBg; // 背景
    private Paint paintPoint; // 触点画笔

    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        // With a density of 2.0, 12 dp becomes 24 px, since 24.5 is truncated to 24.
        mTextSize = dip2px(context, mTextSize);
        mHLineWidth = dip2px(context, mHLineWidth);
        mPaddingBottom = dip2px(context, mPaddingBottom);
        pointRadius = dip2px(context, pointRadius);

        paintText = new TextPaint();
        paintText.setAntiAlias(true);
        paintText.setStrokeWidth(1);
        paintText.setColor(Color.GRAY);
        paintText.setTextSize(mTextSize);

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(1);
        paintLine.setColor(Color.GRAY);

        paintBg = new Paint();
        paintBg.setAntiAlias(true);
        paintBg.setStyle(Paint.Style.FILL);

        paintPoint = new Paint();
        paintPoint.setAntiAlias(true);
        paintPoint.setStyle(Paint.Style.FILL);
        paintPoint.setStrokeWidth(1);
        paintPoint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int height = getHeight() - mPaddingBottom;
        // This is integer division: 710 px over 15 labels gives 47 px slots, and the 5 px
        // remainder goes unused. An empty array makes this division throw.
        mPerHeight = height / mYValue.length;

        int textHeight = getFontHeight(mTextSize) / 4;
        for (int i = 0; i < mYValue.length; i++) {
            // The baseline works out to getHeight() - mPerHeight*i - 3*textHeight - pointRadius.
            // With a height of 800, 47 px slots, textHeight 7 and radius 16, label 0 sits at y 763
            // and label 1 at 716.
            canvas.drawText(String.format("%d°", mYValue[i]), 0, height - (mPerHeight * i + textHeight) + (mPaddingBottom - textHeight * 2 - pointRadius), paintText);
        }

        canvas.restore();
    }

    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The full line height from top to descent is rounded up and padded by 2 px. A new Paint
        // is built on every call.
        return (int) Math.ceil(fm.descent - fm.top) + 2;

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 45 dp at density 1.5 gives
        // 67.5 + 0.5, which is 68.
        return (int) (dpValue * mDensity + 0.5f);
    }

    public void setYValues(int[] ys) {
        mYValue = ys;
    }

    public int[] getYValues() {
        return mYValue;
    }
}
