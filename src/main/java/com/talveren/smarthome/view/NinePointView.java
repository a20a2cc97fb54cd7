/*
 * Shows a gesture pattern as a 3×3 grid of dot images, with no touch handling of its own. The
 * constructor builds three horizontal rows inside a vertical layout. setNineValue then lights the
 * dots named by a string of digits, and clearView puts every dot back to the unlit drawable.
 * setNineValue only adds lit dots, so to show just a new pattern, call clearView first.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talveren.smarthome.R;

public class NinePointView extends LinearLayout {

	/**
	 * Dots are in row-major order: mView1–mView3 form the top row, mView4–mView6 the middle and
	 * mView7–mView9 the bottom. setNineValue's digit 0 maps to mView1 and digit 8 to mView9.
	 */
	private ImageView mView1;
	private ImageView mView2;
	private ImageView mView3;
	private ImageView mView4;
	private ImageView mView5;
	private ImageView mView6;
	private ImageView mView7;
	private ImageView mView8;
	private ImageView mView9;

	public NinePointView(Context context) {
		super(context);
		initView(context);
	}

	public NinePointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 圆点布局属性
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 圆点行布局属性
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// 设置圆点左右间距
		imageParams.leftMargin = 10;
		imageParams.rightMargin = 10;
		// 设置行布局顶部间距
		lineParams.topMargin = 10;
		// 设置圆点布局为竖排
		setOrientation(LinearLayout.VERTICAL);

		// 初始化圆点
		mView1 = new ImageView(context);
		mView2 = new ImageView(context);
		mView3 = new ImageView(context);
		mView4 = new ImageView(context);
		mView5 = new ImageView(context);
		mView6 = new ImageView(context);
		mView7 = new ImageView(context);
		mView8 = new ImageView(context);
		mView9 = new ImageView(context);

		// Only the middle column gets imageParams, and one params object is shared by all three
		// views. Its 10-pixel left and right margins, in raw pixels with no density scaling, are
		// what space the three columns apart.
		mView2.setLayoutParams(imageParams);
		mView5.setLayoutParams(imageParams);
		mView8.setLayoutParams(imageParams);

		mView1.setBackgroundResource(R.drawable.gestures_circle_2);
		mView2.setBackgroundResource(R.drawable.gestures_circle_2);
		mView3.setBackgroundResource(R.drawable.gestures_circle_2);
		mView4.setBackgroundResource(R.drawable.gestures_circle_2);
		mView5.setBackgroundResource(R.drawable.gestures_circle_2);
		mView6.setBackgroundResource(R.drawable.gestures_circle_2);
		mView7.setBackgroundResource(R.drawable.gestures_circle_2);
		mView8.setBackgroundResource(R.drawable.gestures_circle_2);
		mView9.setBackgroundResource(R.drawable.gestures_circle_2);

		// 初始化圆点行布局
		LinearLayout layout1 = new LinearLayout(context);
		LinearLayout layout2 = new LinearLayout(context);
		LinearLayout layout3 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout3.setOrientation(LinearLayout.HORIZONTAL);

		// 添加圆点
		layout1.addView(mView1);
		layout1.addView(mView2);
		layout1.addView(mView3);
		layout2.addView(mView4);
		layout2.addView(mView5);
		layout2.addView(mView6);
		layout3.addView(mView7);
		layout3.addView(mView8);
		layout3.addView(mView9);

		// 设置圆点行布局属性
		layout2.setLayoutParams(lineParams);
		// layout1 keeps its default params, so only the second and third rows get the 10-pixel top
		// gap from the shared lineParams.
		layout3.setLayoutParams(lineParams);

		// 添加圆点行
		addView(layout1);
		addView(layout2);
		addView(layout3);

	}

	/**
	 * 清空所有圆点
	 */
	public void clearView() {
		// Resets every dot to the same unlit drawable the constructor uses.
		mView1.setBackgroundResource(R.drawable.gestures_circle_2);
		mView2.setBackgroundResource(R.drawable.gestures_circle_2);
		mView3.setBackgroundResource(R.drawable.gestures_circle_2);
		mView4.setBackgroundResource(R.drawable.gestures_circle_2);
		mView5.setBackgroundResource(R.drawable.gestures_circle_2);
		mView6.setBackgroundResource(R.drawable.gestures_circle_2);
		mView7.setBackgroundResource(R.drawable.gestures_circle_2);
		mView8.setBackgroundResource(R.drawable.gestures_circle_2);
		mView9.setBackgroundResource(R.drawable.gestures_circle_2);
		invalidate();
	}

	/**
	 * 设置图案对应点的状态
	 * 
	 * @param val
	 *            图案
	 */
	public void setNineValue(String val) {
		// Each character must be a decimal digit. Digit d lights dot d+1, and a 9 matches no case
		// and is ignored. A non-digit makes Integer.parseInt throw NumberFormatException. Example:
		// "048" lights the top-left, center and bottom-right dots. A repeated digit just relights
		// the same dot, and dots lit earlier stay lit.
		char[] valArray = val.toCharArray();
		for (char c : valArray) {
			switch (Integer.parseInt(String.valueOf(c))) {
			case 0:
				mView1.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 1:
				mView2.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 2:
				mView3.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 3:
				mView4.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 4:
				mView5.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 5:
				mView6.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 6:
				mView7.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 7:
				mView8.setBackgroundResource(R.drawable.gestures_circle);
				break;
			case 8:
				mView9.setBackgroundResource(R.drawable.gestures_circle);
				break;
			}
		}
		invalidate();
	}

}
