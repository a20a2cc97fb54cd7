/*
 * Draws an animated four-bar level meter. startPlayView runs a timer that posts to mHandler every
 * 100 ms, and the handler's refreshView invalidates the view and bumps a counter. Each onDraw then
 * steps every bar's height by 0.1 between its own minimum and maximum, reversing at the ends.
 * stopPlayView cancels the timer, and both calls do nothing when already in that state.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.talveren.smarthome.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频效果频谱波形图
 */
public class MusicPlayView extends View {
	private Paint mPaint;
	private Rect mRect;
	/**
	 * Width of one of seven equal columns; bars use columns 0, 2, 4 and 6, leaving gaps between
	 * them and any integer-division remainder empty on the right.
	 */
	private int mItemWith;
	/**
	 * Tick counter; the first bar moves only on even ticks, so it runs at half the speed of the
	 * others.
	 */
	private int mRandom;

	private float MIN_ITEM_1 = 0.3f;
	private float MIN_ITEM_2 = 0.3f;
	private float MIN_ITEM_3 = 0.2f;
	private float MIN_ITEM_4 = 0.2f;
	private float MAX_ITEM_1 = 0.5f;
	private float MAX_ITEM_2 = 0.9f;
	private float MAX_ITEM_3 = 0.7f;
	private float MAX_ITEM_4 = 0.7f;
	private float item1 = MIN_ITEM_1;
	private float item2 = MIN_ITEM_2;
	private float item3 = MIN_ITEM_3;
	/**
	 * Starts at its maximum with addItem4 true, so the first draw flips it to shrinking: 0.7
	 * becomes 0.6.
	 */
	private float item4 = MAX_ITEM_4;

	private Timer mTimer;
	private boolean addItem1 = true;
	private boolean addItem2 = true;
	private boolean addItem3 = true;
	private boolean addItem4 = true;

	public MusicPlayView(Context context) {
		super(context);
		init();
	}

	public MusicPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MusicPlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Bound to the constructing thread, normally the UI thread, so ticks from the timer's
	 * background thread end in a redraw there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshView();
		};
	};

	public void startPlayView(){
		if(mTimer == null){
			mTimer = new Timer();
			mTimer.schedule(new TimerTask(){
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}, 0, 100);
		}
	}
	
	
	public void stopPlayView(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	
	public void refreshView() {
		invalidate();
		// Wraps to 0 instead of overflowing; onDraw only looks at its parity.
		if (mRandom < Integer.MAX_VALUE) {
			mRandom += 1;
		} else {
			mRandom = 0;
		}
	}

	private void init() {
		mRect = new Rect();
		mPaint = new Paint();
		mPaint.setColor(getResources().getColor(R.color.m1_bg_red));
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Animation state changes inside onDraw, so any extra redraw, not just a timer tick, also
	 * advances the bars.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mItemWith = getWidth()/7;
		if (getVisibility() == View.VISIBLE) {
			for (int i = 0; i < 7; i++) {
				if (i % 2 == 0) {
					if (i == 0) {
						if (mRandom % 2 == 0) {
							if (item1 >= MAX_ITEM_1 && addItem1 == true) {
								addItem1 = false;
							} else if (item1 <= MIN_ITEM_1 && addItem1 == false) {
								addItem1 = true;
							}
							if (addItem1) {
								item1 = item1 + 0.1f;
							} else {
								item1 = item1 - 0.1f;
							}
						}
						// Bar heights are the fraction times the view width, not its height,
						// measured up from the bottom; e.g. width 140 and item1 0.5 give a
						// 70-pixel bar in the 20-pixel first column.
						mRect.set(mItemWith * i, getHeight() - (int) (getWidth() * item1), mItemWith * i + mItemWith, getHeight());
					} else if (i == 2) {
						if (item2 >= MAX_ITEM_2 && addItem2 == true) {
							addItem2 = false;
						} else if (item2 <= MIN_ITEM_2 && addItem2 == false) {
							addItem2 = true;
						}
						if (addItem2) {
							item2 = item2 + 0.1f;
						} else {
							item2 = item2 - 0.1f;
						}
						mRect.set(mItemWith * i, getHeight() - (int) (getWidth() * item2), mItemWith * i + mItemWith, getHeight());
					} else if (i == 4) {
						if (item3 >= MAX_ITEM_3 && addItem3 == true) {
							addItem3 = false;
						} else if (item3 <= MIN_ITEM_3 && addItem3 == false) {
							addItem3 = true;
						}
						if (addItem3) {
							item3 = item3 + 0.1f;
						} else {
							item3 = item3 - 0.1f;
						}
						mRect.set(mItemWith * i, getHeight() - (int) (getWidth() * item3), mItemWith * i + mItemWith, getHeight());
					} else if (i == 6) {
						if (item4 >= MAX_ITEM_4 && addItem4 == true) {
							addItem4 = false;
						} else if (item4 <= MIN_ITEM_4 && addItem4 == false) {
							addItem4 = true;
						}
						if (addItem4) {
							item4 = item4 + 0.1f;
						} else {
							item4 = item4 - 0.1f;
						}
						mRect.set(mItemWith * i, getHeight() - (int) (getWidth() * item4), mItemWith * i + mItemWith, getHeight());
					}
					canvas.drawRect(mRect, mPaint);
				}
			}

		}

	}
}
