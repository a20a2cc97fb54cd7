/*
 * Draws the vertical axis labels for an energy chart: six numbered rows spaced evenly up the view,
 * plus a unit label near the top. mDegree chooses one of three label arrays. calcY refills that
 * array from minY and singleYUnit on every draw, so the setters take effect at the next redraw,
 * which they do not request themselves.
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
 * 自定义用于电量控制界面的view
 */
public class ElcLinePowerManageLeftView extends View {
    // 默认每小时用电量刻度
    private float HourTem[] = {0f, 0f, 0.3f, 0.6f, 0.9f, 1.2f, 1.6f};
    // 默认每天用电量刻度
    private int DayTem[] = {0, 0, 2, 4, 6, 8, 10};
    // 默认每月用电量刻度
    private int MonthTem[] = {0, 0, 50, 100, 150, 200, 250};

    private static float mDensity;
    private int mPaddingBottom, mPaddingLeft = 30, mPaddingRight = 10;
    private int mSingleHeight;
    /**
     * 0 selects HourTem, 1 selects DayTem and 2 selects MonthTem; any other value draws only the
     * unit label.
     */
    private int mDegree = 1;
    private int TextSize = 10;
    private Paint paintText;
    private Context mContext;
    private int maxY;
    private int minY;
    private int singleYUnit;
    public int getmDegree() {
        return mDegree;
    }

    public void setmDegree(int mDegree) {
        this.mDegree = mDegree;
    }

    public ElcLinePowerManageLeftView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public ElcLinePowerManageLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }
    public void setMinY(int miny)
    {
        minY = miny;
    }
    public void setMaxY(int maxy)
    {
        maxY = maxy;
    }
    public void setSingleYUnit(int singleY)
    {
        singleYUnit = singleY;
    }

    /**
     * Entry 0 is never drawn. Entries 1 to 6 become minY + singleYUnit * (i - 1), divided by 10 in
     * the hourly mode. For example, minY 5 and unit 3 give the hourly labels 0.5, 0.8, 1.1, 1.4,
     * 1.7 and 2.0.
     */
    protected void calcY()
    {
        if(mDegree == 0)
        {
            HourTem[0] = 0;
            for(int i = 1;i<=6;i++)
                HourTem[i] = (float)(minY +singleYUnit*(i-1))/10;
        }
        if(mDegree == 1)
        {
            DayTem[0] = 0;
            for(int i = 1;i<=6;i++)
                DayTem[i] = minY +singleYUnit*(i-1);
        }
        if(mDegree == 2)
        {
            MonthTem[0] = 0;
            for(int i = 1;i<=6;i++)
                MonthTem[i] = minY +singleYUnit*(i-1);
        }
    }

    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaddingLeft = dip2px(context, mPaddingLeft);
        mPaddingRight = dip2px(context, mPaddingRight);
        // mPaddingBottom starts at 0, so it stays 0.
        mPaddingBottom = dip2px(context, mPaddingBottom);
        TextSize = dip2px(context, TextSize);
        paintText = new TextPaint();
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(TextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int singleHeight = getHeight();
        // Seven rows of integer height; row 0 is at the bottom and gets no label.
        mSingleHeight = singleHeight / 7;
        calcY();
        int x = mPaddingLeft;
        // Starts half a font height below the bottom edge; label i then sits at height + f/2 - i *
        // (height / 7). For example, height 350 and font height 20 put label 1 at 310 and label 6
        // at 60.
        int y = getHeight() + getFontHeight(TextSize) / 2;

        for (int i = 0; i < 7; i++) {
            if (i != 0) {
                switch (mDegree) {
                    case 0:
                        canvas.drawText(String.valueOf(HourTem[i]), x, y, paintText);
                        break;
                    case 1:
                        canvas.drawText(String.valueOf(DayTem[i]), x, y, paintText);
                        break;
                    case 2:
                        canvas.drawText(String.valueOf(MonthTem[i]), x, y, paintText);
                        break;
                }
            }
            y -= mSingleHeight;
        }

        // After seven steps y is near the top, so the unit label goes one font height lower: with
        // the numbers above, it lands at 30, just above label 6.
        canvas.drawText("度", x, y + getFontHeight(TextSize), paintText);
    }

    /**
     * 取得字体高度
     *
     * @param fontSize 字体大小
     * @return 高度
     */
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) (Math.ceil((fm.descent - fm.top)) + 2);
    }

    // 根据手机的分辨率从dip的单位转成为px(像素)
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel using this class's own static density, which init sets.
        return (int) (mDensity * dpValue + 0.5f);
    }
}
