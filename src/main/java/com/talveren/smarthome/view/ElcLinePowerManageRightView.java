/*
 * Plots up to 31 energy readings as a line chart: each reading gets a dot, its printed value and a
 * dashed drop line, and neighbouring dots are joined. onMeasure sets the height to 160 dip and the
 * width to one step per slot for the mode in mDegree: 24 hours, the days of the previous month, or
 * 12 months. It also stores that day count in dayNum. onDraw derives the slot count, fills the
 * time labels backwards from the current hour, day or month, and turns the readings into
 * coordinates using minY and singleYUnit. The first reading is plotted in the rightmost slot,
 * under the current time label.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.talveren.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于电量控制的view
 */

public class ElcLinePowerManageRightView extends View{

    /**
     * Replaced as a whole by setmEnergyData; it must hold at least as many values as the slot
     * count, which is at most 31.
     */
    private int[] mEnergyData = new int[31];//电量数据
    private int mDegree = 0;
    /**
     * Slot count for the current mode, set again on each draw by setmLenght.
     */
    private int mLenght;//数据长度

    private Path path;
    private List<EnergyData> list;

    private int[] Date;
    private int FontHeight;

    private int TextSize = 10;
    private int radius = 3;
    /**
     * Defaults that onMeasure replaces.
     */
    private int mWidth = 1800;
    private int mHeight = 480;

    private int dayNum;

    private int mSingleHeight;
    private int mSingleWidth = 25;//点间隔

    private int mOffSetX = 3; //起点偏移
    private int mOffSetY = 12;

    //画笔设置
    private Paint paintPoint;
    private Paint paintStrokeLine;//虚线画笔
    private Paint paintLine;

    private TextPaint paintText;
    private static float mDensity;

    private int singleYUnit;
    private int minY;

    public ElcLinePowerManageRightView(Context context) {
        super(context);
        init(context);
    }

    public ElcLinePowerManageRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setSingleUnit(int yUnit)
    {
        singleYUnit = yUnit;
    }

    public void setMinY(int miny)
    {
        minY = miny;
    }

    private void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        TextSize = dip2px(context, TextSize);
        radius = dip2px(context, radius);
        mOffSetX = dip2px(context, mOffSetX);
        mOffSetY = dip2px(context, mOffSetY);
        mSingleWidth = dip2px(context,mSingleWidth);

        paintText = new TextPaint();
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(TextSize);

        paintPoint  = new Paint();
        paintPoint.setAntiAlias(true);
        paintPoint.setStyle(Paint.Style.FILL);
        paintPoint.setColor(Color.WHITE);

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setStrokeWidth(2);
        paintLine.setColor(Color.WHITE);

        paintStrokeLine = new Paint();
        paintStrokeLine.setAntiAlias(true);
        paintStrokeLine.setStyle(Paint.Style.STROKE);
        paintStrokeLine.setStrokeWidth(2);
        paintStrokeLine.setColor(Color.WHITE);

        PathEffect effects = new DashPathEffect(new float[]{5,5,5,5},1);
        paintStrokeLine.setPathEffect(effects);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        // Previous month, with 0 wrapping to 12. Leap years follow the rule "divisible by 4 but
        // not by 100, or divisible by 400", applied to the current year.
        int month = CommonUtil.getMonth()-1;
        if(month == 0)
            month = 12;
        if(month==1||month==3||month==5||month==7||month==8||month==10||month==12){
            dayNum = 31;
        }else if(month == 2){
            int year = CommonUtil.getYear();
            if(year%4==0&&year%100!=0||year%400==0)
                dayNum = 29;
            else
                dayNum = 28;
        }else{
            dayNum = 30;
        }
        // One mSingleWidth per slot: 25 dip at density 2 is 50 px, so a 30-day month measures 1500
        // px. An unknown mode keeps the previous width.
        switch (mDegree)
        {
            case 0:
                mWidth = mSingleWidth*24;
                break;
            case 1:
                mWidth = mSingleWidth*dayNum;
                break;
            case 2:
                mWidth = mSingleWidth*12;
                break;
        }
        // For example, 320 px at density 2, which makes each of the seven rows 45 px.
        mHeight = (int)(160*mDensity);//设置view的高度
        Log.i("PowerView","height="+getHeight()+"mHeight="+mHeight);
        // These sizes replace whatever super.onMeasure chose from the parent's specs.
        setMeasuredDimension(mWidth,mHeight);
    }

    /**
     * Same width rule as onMeasure, but it does not report a measurement.
     */
    private void setWidth()
    {
        switch (mDegree)
        {
            case 0:
                mWidth = mSingleWidth*24;
                break;
            case 1:
                mWidth = mSingleWidth*dayNum;
                break;
            case 2:
                mWidth = mSingleWidth*12;
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: setDates and setEnergyData both loop over mLenght, and setmLenght reads
        // the dayNum that onMeasure stored.
        setmLenght();
        setDates();

        // Seven rows; a value equal to minY sits one row above the bottom, which leaves the bottom
        // row for the time labels.
        mSingleHeight = mHeight/7;//设置每个数据的间隔

        list = new ArrayList<EnergyData>();

        // Coordinates are rebuilt from the current data on every draw.
        list = setEnergyData(mEnergyData);
        int x = 0;//横向默认长度
        int y = mHeight;

        for (int i=0;i<mLenght;i++){
            // Labels run left to right from x = 0, one step apart, a quarter font height above the
            // bottom edge.
            canvas.drawText(String.valueOf(Date[i]), x, y-getFontHeight(TextSize)/4, paintText);
            x += mSingleWidth;
        }

        x = 0;

        path = new Path();

        for (int j=0;j<mLenght;j++){
            // Zero readings get no dashed drop line.
            if(list.get(j).Data!=0){
                path.moveTo(list.get(j).x,list.get(j).y);
                path.lineTo(list.get(j).x,mHeight-mSingleHeight);
            }

            canvas.drawPath(path,paintStrokeLine);

            canvas.drawCircle(list.get(j).x,list.get(j).y,radius,paintPoint);

            // The value prints as a float, such as 4.0, about centred on the dot and a third of a
            // row above it.
            canvas.drawText(""+list.get(j).Data,list.get(j).x-getFontHeight(TextSize)/4,list.get(j).y-mSingleHeight/3,paintText);
            x += mSingleWidth;
        }

        // Dots are joined in list order, which runs from the rightmost slot toward the left.
        for(int i=1;i<mLenght;i++){
            canvas.drawLine(list.get(i-1).x,list.get(i-1).y,list.get(i).x,list.get(i).y,paintLine);
        }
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

    /**
     * Fills Date from the last slot backwards, starting at the current hour, day or month and
     * wrapping below 1. At hour 3 with 24 slots, Date[23] = 3, Date[21] = 1, Date[20] = 24 and
     * Date[0] = 4; hour 0 is shown as 24.
     */
    private void setDates()
    {
        Date = new int[31];
        int dateNum;

        switch (mDegree) {
            case 0:
                int Hour = CommonUtil.getPhoneHour();
                dateNum = Hour == 0 ? 24 : Hour;
                for(int i=mLenght-1; i>=0; i--) {
                    Date[i] = dateNum;
                    if (dateNum > 1) {
                        dateNum--;
                    } else {
                        dateNum = 24;
                    }
                }
                break;
            case 1: {
                // 上个月的天数
                int month = CommonUtil.getMonth()-1;
                if(month == 0)
                    month = 12;
                if(month==1||month==3||month==5||month==7||month==8||month==10||month==12){
                    dayNum = 31;
                }else if(month == 2){
                    int year = CommonUtil.getYear();
                    if(year%4==0&&year%100!=0||year%400==0)
                        dayNum = 29;
                    else
                        dayNum = 28;
                }else{
                    dayNum = 30;
                }
                // Days wrap to the length of the previous month: on day 2 after a 30-day month the
                // slots end with 30, 1, 2.
                dateNum = CommonUtil.getDay();
                for(int i=mLenght-1; i>=0; i--) {
                    Date[i] = dateNum;
                    if (dateNum > 1) {
                        dateNum--;
                    } else {
                        dateNum = dayNum;
                    }
                }
                break;
            }
            case 2:
                // Months wrap from 1 back to 12.
                dateNum = CommonUtil.getMonth();
                for(int i=mLenght-1; i>=0; i--) {
                    Date[i] = dateNum;
                    if (dateNum > 1) {
                        dateNum--;
                    } else {
                        dateNum = 12;
                    }
                }
                break;
        }
    }

    // 根据手机的分辨率从dip的单位转成为px(像素)
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel using this class's static density, which init sets.
        return (int) (mDensity * dpValue + 0.5f);
    }

    /**
     * Screen position of one reading plus its value; in the hourly mode the value is divided by
     * 10.
     */
    class EnergyData{//数据类
        protected float x;
        protected float y;
        protected float Data;
    }

    /*
     * 计算坐标值
     */
    private ArrayList<EnergyData> setEnergyData(int[] energyValues){
        List<EnergyData> list = new ArrayList<EnergyData>();
        float[] datas = new float[31];

        // Pixels per unit of value. Hourly readings are stored in tenths, so the value, minY and
        // the scale are each adjusted by 10 in that mode. For example, a 68 px row, unit 2, minY 0
        // and a daily value of 4 give 34 px per unit, so y = 480 - 4 * 34 - 68 = 276.
        float mCellY = (float)mSingleHeight / (float)singleYUnit;//y轴单位数值对应的像素长度
        float minValue = minY;
        if(mDegree == 0)
        {
            mCellY *= 10;
            minValue /= 10;
        }
        // Reading i goes in slot mLenght - 1 - i, so reading 0 lands under the last date label,
        // which shows the current period.
        int inTurn = mLenght-1;//用于将坐标值正序排列
        for(int i=0;i<mLenght;i++){
            EnergyData energyData = new EnergyData();
            energyData.x = mSingleWidth*inTurn+mOffSetX;
            if(mDegree == 0) {
                datas[i] = (float)energyValues[i] / 10;
            }
            else{
                datas[i] = energyValues[i];
            }
            // A value high enough to land at or above the top edge is pinned to y = 0.
            if((mHeight-(datas[i]-minValue)*mCellY-mSingleHeight)>0)
            energyData.y = mHeight-(datas[i]-minValue)*mCellY-mSingleHeight;
            else
            {
                energyData.y = 0;
            }
            energyData.Data = datas[i];
            list.add(energyData);
            inTurn--;
        }

        return (ArrayList<EnergyData>) list;
    }

    public int[] getmEnergyData() {
        return mEnergyData;
    }

    public void setmEnergyData(int[] mEnergyData) {
        if(this.mEnergyData != null){
            this.mEnergyData = new int[31];
        }
        // The caller's array itself is kept, so later changes to it appear on the next draw.
        this.mEnergyData = mEnergyData;
    }

    public int getmDegree() {
        return mDegree;
    }

    /**
     * This does not request a new measure, so the width follows only after the next layout pass.
     */
    public void setmDegree(int mDegree) {
        this.mDegree = mDegree;
    }

    public int getmLenght() {
        return mLenght;
    }

    /**
     * Daily length is the number of days in the previous month, matching the measured width.
     */
    public void setmLenght() {
        // Any other mode keeps the previous length.
        switch (mDegree){
            case 0:
                this.mLenght = 24;
                break;
            case 1:
                this.mLenght = dayNum;
                break;
            case 2:
                this.mLenght = 12;
                break;
        }
    }
}
