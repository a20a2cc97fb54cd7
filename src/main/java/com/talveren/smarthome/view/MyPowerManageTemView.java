/*
 * Draws the y-axis labels for the energy chart: six values stacked upward in steps of one seventh
 * of the view height, with the bottom slot left blank. Each draw rebuilds them from minY and
 * singleYUnit for the scale in mDegree (0 hour, 1 day, 2 month).
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class MyPowerManageTemView extends View{
	private float[] HourTem = {0,0,0.3f,0.6f,0.9f,1.2f,1.5f}/* 刻度数组 */;
	private int[] DayTem = {0,0,2,4,6,8,10}/* 刻度数组 */;
	private int[] MonthTem = {0,0,50,100,150,200,250}/* 刻度数组 */;
	private Paint paintText;
	private int mSingleHeight;
	private int mPaddingLeft = 30;
	private int mPaddingRight = 10;
	private int mDegree = 0;// 0时 1 日 2 月
	private int mPaddingBottom;
	private static float mDensity;
	private int TextSize = 10;
	private int singleYUnit;
	private int minY;
	private int maxY;
	
	/**
	 * These setters don't invalidate; new values show on the next draw.
	 */
	public void setMinY(int miny){
		minY = miny;
	}
	
	public void setMaxY(int maxy){
		maxY = maxy;
	}
	
	public void setSingleYUnit(int singleY){
		singleYUnit = singleY;
	}
	
	/*
	 * 计算具体的显示数据
	 */
	protected void calcY(){
		// 按小时
		if(mDegree==0){
			// Hour labels are divided by 100 as floats, e.g. minY 50 and unit 30 give 0.5, 0.8,
			// 1.1, 1.4, 1.7, 2.0.
			HourTem[0] = (float) 0.0;
			for (int i = 1; i <= 6; i++) {
				HourTem[i] = (float) (minY + (i - 1)* singleYUnit)/100;
			}
		}
		if(mDegree==1){
			DayTem[0] = 0;
			for (int i = 1; i <= 6; i++) {
				// Day and month use integer division by 10, so fractions are cut: minY 20 and unit
				// 25 give 2, 4, 7, 9, 12, 14.
				DayTem[i] = (minY + (i - 1)* singleYUnit)/10;
			}
		}
		if(mDegree==2){
			MonthTem[0] = 0;
			for (int i = 1; i <= 6; i++) {
				MonthTem[i] = (minY + (i-1) * singleYUnit)/10;
			}
		}
	}

	public MyPowerManageTemView(Context context) {
		super(context);
		init(context);
	}

	public MyPowerManageTemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		// mDensity is static and is set here before the dip2px calls below, which read it instead
		// of their context argument; mPaddingBottom is still 0 so it converts to 0.
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaddingLeft = dip2px(context, mPaddingLeft);
		mPaddingRight = dip2px(context, mPaddingRight);
		mPaddingBottom = dip2px(context, mPaddingBottom);
		TextSize = dip2px(context,TextSize);
		paintText = new TextPaint();
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(TextSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mSingleHeight = this.getHeight() / 7;
		calcY();
		int x = mPaddingLeft;
		int y = this.getHeight();

		for (int i = 0; i < 7; i++) {
			// Slot 0 sits on the bottom edge and is skipped; values of mDegree other than 0 to 2
			// draw no labels.
			if(i!=0){
				switch(mDegree){
					case 0 : /* 时刻度显示 */
						canvas.drawText(String.valueOf(HourTem[i]), x, y, paintText);
						break;		
					case 1 : /* 日刻度显示 */
						canvas.drawText(String.valueOf(DayTem[i]), x, y, paintText);
						break;
					case 2 : /* 月刻度显示 */
						canvas.drawText(String.valueOf(MonthTem[i]), x, y, paintText);
						break;
				}
			}
			y = y - mSingleHeight;
		}
	}
	
	public int getFontHeight(float fontSize){
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height from the top of the tallest glyph to the descent, rounded up, plus 2 pixels of
		// margin.
		return (int) Math.ceil(fm.descent - fm.top) + 2; 
	}
	
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * mDensity + 0.5f);
	}
	

	public int getmDegree() {
		return mDegree;
	}

	public void setmDegree(int mDegree) {
		this.mDegree = mDegree;
	}
}
