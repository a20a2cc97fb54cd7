/*
 * Draws a line chart of energy use over 24 hours, the days of the current month or 12 months,
 * chosen by mDegree. onMeasure sizes the view to one fixed-width slot per period and 160 dp tall.
 * onDraw sets the slot count and labels ending at the current hour, day or month, converts stored
 * raw readings to points through setEnergyData, then draws labels, dashed drop lines, dots and the
 * connecting line. With the same minY, unit and height as MyPowerManageTemView, a reading lands
 * level with its label.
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

public class MyPowerManageView extends View {
	/**
	 * Raw readings, in hundredths in hour mode and tenths otherwise; index 0 is drawn in the
	 * rightmost, most recent slot.
	 */
	private int[] mEnergyData = new int[31];/* 耗电量数据 */
	private int mWidth = 1800; /* 画布宽 */
	private int mHeight = 480; /* 画布高 */
	private int radius = 3; /* 画点半径 */
	private int mSingleWidth = 25; /* 单元格宽度 */
	private int mSingleHeight; /* 单元格高度 */
	/**
	 * Slot count, 24, 28 to 31 or 12, reset each draw by setmLenght and, for days, setDates.
	 */
	private int mLenght; /* 数组长度 */
	private int minY;
	private int mOffSetX = 3; /* 与画Date偏差 */
	private int mOffSetY = 12; /* 与画Date偏差 */
	private int TextSize = 10;
	private int FontHeight;
	private TextPaint paintText;
	private Paint paintPoint; /* 画点画笔 */
	private Paint paintLine; /* 画线画笔 */
	private Paint paintStrokeLine; /* 虚线画笔 */
	private Context mContext;
	private Path path; //虚线
	private int singleYUnit;

	class EnergyData {
		protected float Data; /* 耗电量数据 */
		protected float x; /* 具体点横坐标 */
		protected float y; /* 具体点纵坐标 */
	}

	private List<EnergyData> list;
	private int dayNum; /* 当月天数 */
	private int[] Date; /* 时间数组 */
	
	private int mDegree = 0;/* 0时 1 日 2 月 */
	
	/**
	 * Static, so shared by all instances and overwritten by the last one constructed.
	 */
	private static float mDensity;

	public MyPowerManageView(Context context) {
		super(context);
		init(context);
		mContext = context;
	}

	public MyPowerManageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		mContext = context;
	}
	
	public void setSingleUnit(int yUnit){
		singleYUnit = yUnit;
	}
	
	public void setMinY(int miny){
		minY = miny;
	}

	private void init(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
		TextSize = dip2px(context,TextSize);
		radius = dip2px(context,radius);
		mOffSetX = dip2px(context,mOffSetX);
		mOffSetY = dip2px(context,mOffSetY);
		mSingleWidth = dip2px(context,mSingleWidth);
		paintText = new TextPaint();
		paintText.setColor(Color.WHITE);
		paintText.setTextSize(TextSize);
		paintPoint = new Paint();
		paintPoint.setAntiAlias(true);
		paintPoint.setStyle(Paint.Style.FILL);
		paintPoint.setColor(Color.WHITE);
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setStrokeWidth(2);
		// 设置画笔颜色
		paintLine.setColor(Color.WHITE);
		
		paintStrokeLine = new Paint();
		paintStrokeLine.setAntiAlias(true);
		paintStrokeLine.setStyle(Paint.Style.STROKE);
		paintStrokeLine.setStrokeWidth(2);
		paintStrokeLine.setColor(Color.WHITE);
		PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
		paintStrokeLine.setPathEffect(effects);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		/* 求当月天数 */
		int monthtemp = CommonUtil.getMonth() - 1;
		// Days from getMonth()-1: 31 for 0, 1, 3, 5, 7, 8, 10 or 12; for 2, 29 when the year is
		// divisible by 4 but not 100, or by 400, else 28; any other value gives 30.
		if (monthtemp == 0 || monthtemp == 1 || monthtemp == 3 || monthtemp == 5
				|| monthtemp == 7 || monthtemp == 8 || monthtemp == 10
				|| monthtemp == 12) {
			dayNum = 31;
		} else if (monthtemp == 2) {
			int yeartemp = CommonUtil.getYear();
			if ((yeartemp % 4 == 0 && yeartemp % 100 != 0)
					|| yeartemp % 400 == 0) {
				dayNum = 29;
			} else {
				dayNum = 28;
			}
		} else {
			dayNum = 30;
		}

		/* 底部时间值显示区域计算宽度 */
		switch (mDegree) {// 0时 1 日 2 月
		case 0: 
			mWidth = mSingleWidth * 24;
			break;
		case 1:
			mWidth = mSingleWidth * dayNum;
			break;
		case 2:
			mWidth = mSingleWidth * 12;
			break;
		default:
			break;
		}
		// Height is fixed at 160 dp and both sizes ignore the parent's measure specs; onDraw uses
		// this mHeight rather than getHeight().
		mHeight = (int) (160 * mDensity);
		setMeasuredDimension(mWidth, mHeight);
	}

	/**
	 * Same widths as onMeasure but with a fixed 31 day slots, and it does not set the measured
	 * size.
	 */
	private void setWidth() {/* 宽暂定 */
		/* 底部时间值显示区域计算宽度 */
		switch (mDegree) {// 0时 1 日 2 月
		case 0: /* 按小时 */
			mWidth = mSingleWidth * 24;
			break;
		case 1: /* 按天 */
			mWidth = mSingleWidth * 31;
			break;
		case 2: /* 按月 */
			mWidth = mSingleWidth * 12;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Order matters: setDates may shorten mLenght for days, and setEnergyData needs
		// mSingleHeight and the final mLenght.
		setmLenght();
		setDates();
		mSingleHeight = mHeight / 7;
		list = new ArrayList<EnergyData>();
		list = setEnergyData(mEnergyData);
		int x = 0;
		int y = mHeight;

		/* 画底部时间数组 */
		for (int i = 0; i < mLenght; i++) {
			canvas.drawText(String.valueOf(Date[i]), x, y, paintText);
			x = x + mSingleWidth;
		}

		/* 画点与画线 */
		x = 0;
		y = mHeight;
		path = new Path();
		for (int i = 0; i < mLenght; i++) {
			// Drop lines go from each non-zero point down to the baseline one row above the bottom
			// labels; path keeps all earlier segments, so every drawPath call redraws them too.
			if(list.get(i).Data!=0){
				path.moveTo(list.get(i).x, list.get(i).y);
				path.lineTo(list.get(i).x, mHeight - mSingleHeight);
			}
			canvas.drawPath(path, paintStrokeLine);
			canvas.drawCircle(list.get(i).x, list.get(i).y, radius, paintPoint);
			x = x + mSingleWidth;
		}
		// Joins each reading to the previous one with a solid line.
		for (int i = 1; i < mLenght; i++) {
			canvas.drawLine(list.get(i - 1).x, list.get(i - 1).y, list.get(i).x, list.get(i).y , paintLine);
		}
	}
	
	public int getFontHeight(float fontSize){
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2; 
	}

	/**
	 * Labels count back from now: the last slot gets the current value and each earlier one is one
	 * less, wrapping from 1 to 24, dayNum or 12; e.g. at hour 2 the last four hour slots read 23,
	 * 24, 1, 2.
	 */
	private void setDates(){
		Date = new int[31];
		int temp;
		switch(mDegree){
		case 0: /* 按小时 */
			temp = CommonUtil.getPhoneHour();
			for(int i =mLenght-1;i>=0;i--){
				Date[i]=temp;
				if(temp>1){
					temp--;
				}else{
					temp = 24;
				}
			}
			break;
		case 1: /* 按天 */
			int monthtemp = CommonUtil.getMonth() - 1;
			if (monthtemp == 0 || monthtemp == 1 || monthtemp == 3 || monthtemp == 5
					|| monthtemp == 7 || monthtemp == 8 || monthtemp == 10
					|| monthtemp == 12) {
				dayNum = 31;
				mLenght = 31;
			} else if (monthtemp == 2) {
				int yeartemp = CommonUtil.getYear();
				if ((yeartemp % 4 == 0 && yeartemp % 100 != 0)
						|| yeartemp % 400 == 0) {
					dayNum = 29;
					mLenght = 29;
				} else {
					dayNum = 28;
					mLenght = 28;
				}
			} else {
				dayNum = 30;
				mLenght =30;
			}
			temp = CommonUtil.getDay();
			for(int i =mLenght-1;i>=0;i--){
				Date[i]=temp;
				if(temp>1){
					temp--;
				}else{
					temp = dayNum;
				}
			}
			break;
		case 2: /* 按月 */
			temp = CommonUtil.getMonth();
			for(int i =mLenght-1;i>=0;i--){
				Date[i]=temp;
				if(temp>1){
					temp--;
				}else{
					temp = 12;
				}
			}
			break;
		}
	}
	
	/**
	 * Ignores context and uses the static mDensity, so init must have run on some instance first.
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * mDensity + 0.5f);
	}

	private ArrayList<EnergyData> setEnergyData(int[] Datas) {
		/* 耗电量数据转x,y坐标 */
		List<EnergyData> list = new ArrayList<EnergyData>();
		EnergyData energyData;
		/* 按天或按小时 */
		float[] floatdatas = new float[31];
		float mCellY = 0;
		try{
			// Pixels per displayed unit: one row height over the unit, times 100 for hours or 10
			// otherwise to match the scaled readings.
			mCellY = (float)mSingleHeight/singleYUnit;
		}catch(Exception e){
			
		}
		if(mDegree==0){
			mCellY = (float)(mCellY * 100.0);
		}else{
			mCellY = (float)(mCellY * 10.0);
		}
		float fMinY = 0;
		int inTurn = mLenght-1;
		// Datas needs at least mLenght entries or this loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < mLenght; i++) {
			energyData = new EnergyData();
			// inTurn counts down, so reading i lands in slot mLenght-1-i, shifted right by
			// mOffSetX.
			energyData.x = mSingleWidth * inTurn + mOffSetX;
			if(mDegree==0){
				floatdatas[i] = Datas[i] / (float)100;
				fMinY = (float)minY / (float)100;
			}else{
				floatdatas[i] = Datas[i]/(float)10;
				fMinY = (float)minY / (float)10;
			}
			Log.i("PowerManage","minY = " + minY);
			Log.i("PowerManage","FminY = " + fMinY);
			/* 关键计算，超出画布顶部时取0 */
			if (mHeight - (floatdatas[i] - fMinY) * mCellY - mSingleHeight > 0) {
				energyData.y = mHeight - (floatdatas[i] - fMinY) * mCellY - mSingleHeight;
			} else {
				energyData.y = 0;
			}
			energyData.Data = floatdatas[i];
			list.add(energyData);
			inTurn--;
		}
		return (ArrayList<EnergyData>) list;
	}

	public int[] getmEnergyData() {
		return mEnergyData;
	}

	/**
	 * Keeps a reference to the caller's array, not a copy, so later edits to it show on the next
	 * draw.
	 */
	public void setmEnergyData(int[] mEnergyData) {
		if (this.mEnergyData != null) {
			this.mEnergyData = new int[31];
		}
		this.mEnergyData = mEnergyData;
	}

	public int getmDegree() {
		return mDegree;
	}

	public void setmDegree(int mDegree) {
		this.mDegree = mDegree;
	}

	public int getmLenght() {
		return mLenght;
	}

	/**
	 * Called at the start of every draw; day mode starts at 31 and setDates then trims it to the
	 * month's length.
	 */
	public void setmLenght() {
		/* mLenght跟mDegree对应 */
		switch (mDegree) {// 0时 1 日 2 月
		case 0: /* 按小时 */
			mLenght = 24;
			break;
		case 1: /* 按天 */
			mLenght = 31;
			break;
		case 2: /* 按月 */
			mLenght = 12;
			break;
		}
	}

}
