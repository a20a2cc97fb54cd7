/*
 * Turns touches on a round control into four direction presses plus a rotation gesture. On press,
 * dispatchTouchEvent takes the touch angle around the centre that onDraw last stored and picks up,
 * right, down or left. It swaps in the matching background from setBgList and starts a timer that
 * repeats the long-click callback. Release reports a click and restores the idle background.
 * Sliding into another direction stops the repeats and switches to rotation mode, where summed
 * angle changes fire the round listener.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Timer;
import java.util.TimerTask;

public class MiCyclView extends ViewGroup implements View.OnTouchListener {

	private int mPointX = 0;
	private int mPointY = 0;
	/**
	 * Background resources: index 0 is the idle look and 1 to 4 match up, right, down and left, so
	 * at least five entries must be set before the first touch.
	 */
	private int[] mBgResId;
	/**
	 * Angle seen by the previous getDegreeDiff call; it is not reset between gestures.
	 */
	private int tempDegree = 0;
	private int mLastDegree;
	/**
	 * Running sum of rotation in degrees since the last round callback, cleared only when it
	 * passes ±80.
	 */
	private int mMaxDegree;
	private OnItemClickListener mOnItemClickListener;
	private OnRoundListener mOnRoundListener;
	/**
	 * Direction chosen on press; moves never update it, so the click on release reports where the
	 * finger went down.
	 */
	private int mClickPostion = 0;
	public static final int POSITION_UP = 0;
	public static final int POSITION_RIGHT = 1;
	public static final int POSITION_DOWN = 2;
	public static final int POSITION_LEFT = 3;
	private Timer timer = null;
	private OnItemLongClickListener mOnItemLongListener;
	private boolean inRound = false;

	public MiCyclView(Context context) {
		super(context);
	}

	public MiCyclView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setBgList(int[] bgList) {
		mBgResId = bgList;
	}

	/**
	 * Handles every touch itself and returns true without calling super, so child views receive no
	 * touch events.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			inRound = false;
			// Screen y grows downward, so up is -90 and down is 90; e.g. centre (100,100) and
			// touch (100,50) give dx 0 over distance 50, acos 90, negated to -90, which is up.
			mLastDegree = computeMigrationAngle(ev.getX(), ev.getY());
			// An angle of exactly ±45 or ±135 goes to up or down.
			if (mLastDegree >= -135 && mLastDegree <= -45) {
				mClickPostion = POSITION_UP;
				setBackgroundResource(mBgResId[1]);
			} else if (-45 < mLastDegree && mLastDegree < 45) {
				mClickPostion = POSITION_RIGHT;
				setBackgroundResource(mBgResId[2]);

			} else if (45 <= mLastDegree && mLastDegree <= 135) {
				mClickPostion = POSITION_DOWN;
				setBackgroundResource(mBgResId[3]);
			} else if (135 < mLastDegree || mLastDegree < -135) {
				mClickPostion = POSITION_LEFT;
				setBackgroundResource(mBgResId[4]);
			}

			// 先执行一次
			if (timer == null) {
				// The task runs on the timer's own thread, first at once and then every 200 ms, so
				// the long-click listener is called off the UI thread until release or a direction
				// change.
				timer = new Timer();
				// 间隔200 ms
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(mOnItemLongListener!=null){
							mOnItemLongListener.onItemLongClick(mClickPostion);
						}
					}
				}, 0, 200);
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			inRound = false;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(mClickPostion);
			}
			setBackgroundResource(mBgResId[0]);
			break;
		case MotionEvent.ACTION_MOVE:
			// 上一次记录的点击位置
			int postion = mClickPostion;

			// 当前时间点的位置
			int degreeMove = computeMigrationAngle(ev.getX(), ev.getY());
			// Bounds are strict here, so exactly ±45 or ±135 matches no branch and the previous
			// direction and background stay.
			if (degreeMove > -135 && degreeMove < -45) {
				postion = POSITION_UP;
				setBackgroundResource(mBgResId[1]);
			} else if (-45 < degreeMove && degreeMove < 45) {
				postion = POSITION_RIGHT;
				setBackgroundResource(mBgResId[2]);
			} else if (45 < degreeMove && degreeMove < 135) {
				postion = POSITION_DOWN;
				setBackgroundResource(mBgResId[3]);
			} else if (135 < degreeMove || degreeMove < -135) {
				postion = POSITION_LEFT;
				setBackgroundResource(mBgResId[4]);
			}
			// 如果当前位置不等于上一次点击位置，那么取消定时任务
			if (postion != mClickPostion && timer != null) {
				// Only the first change cancels the timer; after that timer is null, and inRound
				// keeps rotation mode until release.
				inRound = true;
				timer.cancel();
				timer = null;
			}

			// Positive steps mean the angle grows from right towards down, i.e. clockwise on
			// screen; passing 80 reports true, passing -80 reports false.
			if (inRound && mOnRoundListener != null) {
				mMaxDegree += getDegreeDiff();
				if (mMaxDegree > 80) {
					mOnRoundListener.onRoundListener(true);
					mMaxDegree = 0;
				} else if (mMaxDegree < -80) {
					mOnRoundListener.onRoundListener(false);
					mMaxDegree = 0;
				}
			}
			break;
		}
		return true;
	}

	public void setOnItemListener(OnItemClickListener onItemListener) {
		mOnItemClickListener = onItemListener;
	}
	
	public void setOnItemLongListener(OnItemLongClickListener onItemListener){
		mOnItemLongListener = onItemListener;
	}

	public void setOnRoundLister(OnRoundListener onRoundListener) {
		mOnRoundListener = onRoundListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPointX = this.getWidth() / 2;
		mPointY = this.getHeight() / 2;
	}

	/**
	 * Returns -180 to 180 degrees and also stores it in mLastDegree, which getDegreeDiff reads. A
	 * touch exactly at the centre gives 0/0, NaN, which casts to 0 and counts as right.
	 */
	private int computeMigrationAngle(float x, float y) {
		float distance = (float) Math.sqrt((x - mPointX) * (x - mPointX) + (y - mPointY) * (y - mPointY));
		mLastDegree = (int) (Math.acos((x - mPointX) / distance) * 180 / Math.PI);
		if (y < mPointY) { // y轴比圆心的要小，说明点在上边
			mLastDegree = -mLastDegree;
		}
		return mLastDegree;
	}

	/**
	 * Steps larger than 100 degrees, such as 170 to -170 across the left edge (-340), become 0 so
	 * the wrap does not count as a turn.
	 */
	private int getDegreeDiff() {
		int diff = mLastDegree - tempDegree;
		tempDegree = mLastDegree;
		if (diff > 100 || diff < -100) {
			diff = 0;
		}
		return diff;
	}

	public interface OnRoundListener {
		public void onRoundListener(boolean dir);
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}
	
	public interface OnItemLongClickListener{
		public void onItemLongClick(int position);
	}

}
