/*
 * Draws a horizontal gradient bar with two white tick marks, five text labels under it, and a
 * bitmap marker with the density text above it, placed along the bar by the density value.
 * whichOne chooses between two scales: a 1600-unit span with ticks at 500 and 1100 and one
 * background image, or a 500-unit span with ticks at 150 and 350 and the other image. Every
 * coordinate is recomputed from the view size in each onDraw, so computeBitmapDensityPosition only
 * gives real positions after a draw. None of the setters calls invalidate, so new values appear on
 * the next redraw the caller triggers.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.R;

/**
 * a line display an image increase with the proportion
 */
public class GreeXFJLineView extends View {
    /**
     * These start at zero and are overwritten from getWidth and getHeight on every onDraw.
     */
    private float startX = 0;// 直线起始座标X
    private float startY = 0;
    private float endX = 0;
    private float startMarkY = 0;// 直线标记起始座标Y
    private float endMarkY = 0;
    private float textKDRightBottomY = 0;
    /**
     * Written both by onDraw and by computeBitmapDensityPosition itself, which also returns it.
     */
    private float bitMapPositionX;// 图片位置X
    private float bitMapPositionY = 0;
    private float bitMapWidth;// 图片宽度
    private float textDensityPositionX;
    private float textDensityPositionY = 0;
    /**
     * Converted once in init by dividing by the display density and rounding, so 4 becomes 2 at
     * density 2.0 and 1 at density 3.0.
     */
    private float paintWidth = 4;
    private Shader mLinearGradient = null;
    /**
     * The text is drawn exactly as given, while the numeric density alone decides where the marker
     * sits; the two are not kept in sync.
     */
    private String densityText = "2000";// 当前浓度值
    private float density = 2000;// 当前浓度
    private String lowDensity = "0"; //小浓度
    private String Highdensity = "0"; //大浓度
    private float startLowX; //记录小浓度的位置
    private float endLowX;
    private float startHighX;
    private float endHighX;
    private float startFineX;

    private Paint paintLine, paintText, paintDensityText, paintcite;
    private Bitmap bitmap;
    /**
     * true selects the 1600-unit scale and gree_xfj_msg_bg; false selects the 500-unit scale and
     * gree_xfj_msg_back.
     */
    private boolean whichOne;

    public GreeXFJLineView(Context context) {
        super(context);
        // Kept so onDraw can look up the label strings.
        this.context = context;
        init(context);
    }

    public GreeXFJLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        paintWidth = pxToDp(context, paintWidth);
        paintLine = new Paint();
        paintLine.setStyle(Style.STROKE);
        paintLine.setAntiAlias(true);// 抗锯齿
        paintLine.setStrokeWidth(paintWidth);

        paintcite = new Paint();
        paintcite.setAntiAlias(true);// 抗锯齿
        paintcite.setColor(Color.WHITE);
        paintcite.setStyle(Style.STROKE);// 画线模式,还有其他模式
        paintcite.setStrokeWidth(3);// 画笔厚度

        paintText = new Paint();
        // 12sp converted to pixels with the current display metrics, so the labels follow the
        // user's font scale.
        paintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paintText.setTextAlign(Align.CENTER);
        paintText.setColor(Color.WHITE);
        paintText.setAntiAlias(true);// 抗锯齿

        paintDensityText = new Paint();
        paintDensityText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        paintDensityText.setTextAlign(Align.CENTER);
        paintDensityText.setColor(Color.WHITE);
        paintDensityText.setAntiAlias(true);// 抗锯齿

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.whichOne) {
            // The bitmap is decoded again on every draw, so a change to whichOne takes effect on
            // the next frame.
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gree_xfj_msg_bg);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gree_xfj_msg_back);
        }
        // Half the bitmap width, subtracted at draw time so the image is centered on the marker
        // position.
        bitMapWidth = bitmap.getWidth() / 2;
        // Integer arithmetic is done before the float assignment. Example for a 540x300 view:
        // startY 160, startX 40, endX 486, and the tick marks run from Y 140 down to the bar at
        // 160.
        startY = getHeight() * 16 / 30;//画直线的高度位置
        startX = getWidth() * 2 / 27;// 画直线的X位置
        endX = getWidth() * 27 / 30;
        // Midpoint of the bar, used for the middle label; 263 in the 540-wide example.
        startFineX = (endX + startX) / 2;
        if (this.whichOne) {
            // Each tick's start and end X are equal, so the marks are vertical. Example with
            // startX 40 and endX 486: the low tick is at 446/1600*500+40 = 179.375 and the high
            // tick at 346.625.
            startLowX = (endX - startX) / 1600 * 500 + startX;
            endLowX = (endX - startX) / 1600 * 500 + startX;
            startHighX = (endX - startX) / 1600 * 1100 + startX;
            endHighX = (endX - startX) / 1600 * 1100 + startX;
        } else {
            // Same example on the 500-unit scale: the low tick at 446/500*150+40 = 173.8 and the
            // high tick at 352.2.
            startLowX = (endX - startX) / 500 * 150 + startX;
            endLowX = (endX - startX) / 500 * 150 + startX;
            startHighX = (endX - startX) / 500 * 350 + startX;
            endHighX = (endX - startX) / 500 * 350 + startX;
        }
        startMarkY = getHeight() * 14 / 30;
        endMarkY = getHeight() * 16 / 30;
        textKDRightBottomY = getHeight() * 24 / 30;
        // Both calls return the same value because density and the bar ends do not change between
        // them.
        bitMapPositionX = computeBitmapDensityPosition();
        // The 5.5f makes this a float product, unlike the integer fractions around it.
        bitMapPositionY = getHeight() * 5.5f / 30;
        textDensityPositionX = computeBitmapDensityPosition();
        textDensityPositionY = getHeight() * 11 / 30;
        // 渲染颜色
        mLinearGradient = new LinearGradient(0, 0, endX, startY, this.colors, new float[] { 0, 0.55f, 0.75f, 0.85f, 1 },
                TileMode.MIRROR);
        // Rebuilt every draw because endX and startY depend on the current size; the five stop
        // positions pair with the five entries of colors, so the two must stay the same length.
        paintLine.setShader(mLinearGradient);
        // 画直线
        canvas.drawLine(startX, startY, endX, startY, paintLine);
        // 画两个小标记
        canvas.drawLine(startLowX, startMarkY, endLowX, endMarkY, paintcite);
        // Both ticks span from startMarkY to endMarkY, so they rise above the bar line at startY.
        canvas.drawLine(startHighX, startMarkY, endHighX, endMarkY, paintcite);
        // The end labels aim at 100/1600 and 1500/1600 of the line in both modes, the middle one at
        // the midpoint, each moved just enough to stay apart and inside the view.
        drawLabels(canvas, new String[] { context.getString(R.string.pm_level_best), getLowDensity(),
                context.getString(R.string.pm_level_good), getHighdensity(), context.getString(R.string.pm_level_bad) },
                new float[] { (endX - startX) / 1600 * 100 + startX, startLowX, startFineX, startHighX,
                        (endX - startX) / 1600 * 1500 + startX }, textKDRightBottomY);
        // 画图片（该图片为画图片表现的X座标起始位置，以图片中心Y轴对称）

        canvas.drawBitmap(bitmap, bitMapPositionX - bitMapWidth, bitMapPositionY, null);
        canvas.drawText(densityText, textDensityPositionX, textDensityPositionY, paintDensityText);

    }

    /** Draws the labels centred near x, left to right, measured so none overlaps the next or the view's edges. */
    private void drawLabels(Canvas canvas, String[] labels, float[] x, float y) {
        // Minimum horizontal space kept between neighbouring labels: half the text size.
        float gap = paintText.getTextSize() / 2;
        float[] w = new float[labels.length];
        float left = 0;
        // Forward pass: each label is pushed right until its left edge clears the previous label's
        // right edge plus the gap, starting from 0 so the first stays inside the left edge. A
        // 30-wide label aimed at x 5 moves to 15.
        for (int i = 0; i < labels.length; i++) {
            w[i] = paintText.measureText(labels[i]);
            x[i] = Math.max(x[i], left + w[i] / 2);
            left = x[i] + w[i] / 2 + gap;
        }
        float right = getWidth();
        // Backward pass: each label is pulled left so it ends inside the right edge and before the
        // next label, then it is drawn. The x array is changed in place, so callers pass a fresh
        // array.
        for (int i = labels.length - 1; i >= 0; i--) {
            x[i] = Math.min(x[i], right - w[i] / 2);
            right = x[i] - w[i] / 2 - gap;
            canvas.drawText(labels[i], x[i], y, paintText);
        }
    }

    /**
     * Divides by the display density and rounds half up by adding 0.5 before truncating; the int
     * result drops any fraction.
     */
    private int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /** 浓度值 **/
    public String getDensityText() {
        return densityText;
    }

    public void setDensityText(String densityText) {
        this.densityText = densityText;
    }

    /** 浓度数值 **/
    public float getDensity() {
        return density;
    }

    /**
     * Moves the marker on the next draw; densityText has to be set separately to change the shown
     * number.
     */
    public void setDensity(float density) {
        this.density = density;
    }

    /** 最小浓度 **/
    public String getLowDensity() {
        return lowDensity;
    }

    public void setLowDensity(String lowDensity) {
        this.lowDensity = lowDensity;
    }

    /** 最大浓度 **/
    public String getHighdensity() {
        return Highdensity;
    }

    public void setHighdensity(String highdensity) {
        this.Highdensity = highdensity;
    }

    public boolean isWhichOne() {
        return whichOne;
    }

    /**
     * Switches the scale, the tick positions and the background bitmap together.
     */
    public void setWhichOne(boolean whichOne) {
        this.whichOne = whichOne;
    }

    /**
     * 根据当前浓度计算图片所在位置
     */
    public float computeBitmapDensityPosition() {
        // At or above 1600 the marker pins to endX, at or below 400 to startX; between, it sits at
        // density/1600 of the line.
        if (this.whichOne) {
            if (this.density >= 1600) {
                bitMapPositionX = endX;
            } else if (this.density <= 400) {
                bitMapPositionX = startX;
            } else {
                // Example on the 540-wide view: density 800 gives 446/1600*800+40 = 263, the
                // midpoint of the bar.
                bitMapPositionX = (endX - startX) / 1600 * this.density + startX;
                LogUtil.e("Line", "CO2 posation:" + bitMapPositionX);
            }
        } else {
            // Pins to endX at 500 or more and to startX at 0 or less; in between the marker sits
            // at density/500 of the bar, so 250 gives 446/500*250+40 = 263. Before the first
            // onDraw both ends are 0, so the result is 0.
            if (this.density >= 500) {
                bitMapPositionX = endX;
                LogUtil.e("Line", "PM25" + bitMapPositionX);
            } else if (this.density <= 0) {
                bitMapPositionX = startX;
                LogUtil.e("Line", "PM25" + bitMapPositionX);
            } else {
                bitMapPositionX = (endX - startX) / 500 * this.density + startX;
                LogUtil.e("Line", "PM25" + bitMapPositionX);
            }

        }
        return bitMapPositionX;
    }

    /**
     * Initialized during construction before the constructor bodies run; its five entries pair
     * with the gradient's five stops.
     */
    int[] colors = { getResources().getColor(R.color.gree_xfj_first), getResources().getColor(R.color.gree_xfj_second),
            getResources().getColor(R.color.gree_xfj_three), getResources().getColor(R.color.gree_xfj_four),
            getResources().getColor(R.color.gree_xfj_five), };
    private Context context;

    RectF rectF;
    Path path;

}
