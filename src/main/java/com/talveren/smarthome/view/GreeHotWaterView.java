/*
 * Draws a circle filled with a three-colour gradient from top to bottom, crossed by a white line
 * below its centre. setLgs turns two temperatures into colours through findColor, and onDraw reads
 * lgs on every pass. setLgs does not redraw.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GreeHotWaterView extends View {
	private Paint paint;
	private Paint paintLine;
	public int[] lgs = new int[] { 0, 0, 0 };

	public int[] getLgs() {
		return lgs;
	}

	/**
	 * The middle colour comes from the integer mean; for example, 35 and 60 give 47.
	 */
	public void setLgs(int tem1, int tem2) {
		int temi = (tem1 + tem2)/2;
		lgs[0] = findColor(tem1);
		lgs[1] = findColor(temi);
		lgs[2] = findColor(tem2);
	}

	/**
	 * Radius in dp until initview converts it to pixels; a second initview call would scale it
	 * again.
	 */
	private int radius = 117;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The gradient spans exactly the circle's height, so lgs[0] colours the top and lgs[2] the
		// bottom.
		LinearGradient lg = new LinearGradient(0f, getHeight() / 2
				- radius, 0f, getHeight() / 2 + radius, lgs, null,
				Shader.TileMode.MIRROR);
		paint = new Paint();
		paint.setShader(lg);
		paint.setAlpha(180);
		paint.setAntiAlias(true);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
		
		paintLine =new Paint();
		paintLine.setColor(Color.WHITE);
		paintLine.setAntiAlias(true);
		// The line sits radius/2 below the centre, where the circle's half-width is radius × sin
		// 60°, so both ends touch the edge.
		float startX =(float)(getWidth() / 2 - radius* Math.sin(Math.PI / 3));
		canvas.drawLine(startX, getHeight() / 2 + radius/2, (float)(getWidth() / 2 + radius* Math.sin(Math.PI / 3)), getHeight() / 2 + radius/2, paintLine);
	}

	public GreeHotWaterView(Context context) {
		// This constructor also calls initview, so radius is converted from dp.
		super(context);
		initview(context);
	}

	public GreeHotWaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context);
	}

	private static float mDensity;
	private int findColor(int tem) {
		int color=0;
		if(tem>=0 && tem<=20){//蓝色
			color=Color.rgb(0,0,255);
		}else if(tem>20 && tem<=30){
			color=Color.rgb(0,102,255);
		}else if(tem>30 && tem<=40){
			color=Color.rgb(255,204,102);
		}else if(tem>40 && tem<=50){
			color=Color.rgb(255,51,0);
		}else if(tem>50 && tem<=60){//红色
			color=Color.rgb(255,0,0);
		}else if(tem>60 && tem<=75){//深红
			color=Color.rgb(153,0,51);
		}
		return color;
	}

	public void initview(Context context) {
		mDensity = getResources().getDisplayMetrics().density;
		radius = dip2px(context, radius);
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * mDensity + 0.5f);
	}
}
