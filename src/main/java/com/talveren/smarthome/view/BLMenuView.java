package com.talveren.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A round four-way menu. The touch-down angle picks the item, and a later click or long click
 * reports that item.
 */
public class BLMenuView extends ViewGroup implements View.OnTouchListener,View.OnClickListener,View.OnLongClickListener{
	private int mPointX = 0;
	private int mPointY = 0;
    public static final int POSITION_UP = 0;
    public static final int POSITION_RIGHT = 1;
    public static final int POSITION_DOWN = 2;
    public static final int POSITION_LEFT = 3;
    
    private int[] mBgResId;
    private int mLastDegree;
    
    private int mClickPostion=-1;
	
	public interface OnRoundListener {
		/**
		 * True means we round circle
		 */
		public void onRoundListener(boolean round);
	}
	public interface OnItemLongClickListener	{
		public void onItemLongClick(int currentPosition);
	}
	public BLMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setListeners();
	}

	public BLMenuView(Context context) {
		super(context);
		setListeners();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	}
	/**
	 * Needs at least five entries: 0 is idle, and 1 to 4 are pressed up, right, down and left.
	 */
	public void setBgList(int bgResId[]){
		mBgResId=bgResId;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// get the new center point
		mPointX = this.getWidth() / 2;
		mPointY = this.getHeight() / 2;
	}

	/**
	 * the new degree in [-180,180] between finger and view center
	 * touchX: current new touch point X
	 * touchY: current new touch point Y
	 */
	private int computeMigrationAngle(float touchX, float touchY) {
		float length = (float) Math.sqrt((touchX - mPointX) * (touchX - mPointX) + (touchY - mPointY) * (touchY - mPointY));
		// acos gives 0 to 180. The sign is flipped above the center because screen y grows
		// downward. A touch straight above gives -90, which is up. A touch exactly on the center
		// gives NaN, which casts to 0 and selects right.
		mLastDegree = (int) (Math.acos((touchX - mPointX) / length) * 180 / Math.PI);
		if(touchY < mPointY) {
			mLastDegree = -mLastDegree;
		}
		return mLastDegree;
	}


	// Overridable stuff
	protected void setListeners() {
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View view) {
		if (mOnItemLongClick != null && mClickPostion != -1) {
			mOnItemLongClick.onItemLongClick(mClickPostion);
		}
		// Returning false lets the normal click fire as well on release.
		return false;
	}

	@Override
	public void onClick(View view) {
		if (mClickPostion != -1 && onItemClickListener != null) {
			// There is no adapter or row view, so both are null and the position doubles as the
			// id.
			onItemClickListener.onItemClick(null, null, mClickPostion, (long)mClickPostion);
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener;
	private OnItemLongClickListener mOnItemLongClick;
	/**
	 * Register a callback to be invoked when an item in this view has
	 * been clicked.
	 *
	 * @param listener The callback that will be invoked.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClick = listener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// pick the quarter of the circle the finger went down in
			mLastDegree = computeMigrationAngle(event.getX(), event.getY());
			// Exactly ±45 or ±135 goes to up or down.
			if (mLastDegree>=-135&&mLastDegree<=-45){
				mClickPostion=POSITION_UP;
				setBackgroundResource(mBgResId[1]);
			}else if(-45<mLastDegree&&mLastDegree<45){
				mClickPostion=POSITION_RIGHT;
				setBackgroundResource(mBgResId[2]);
			}else if(45<=mLastDegree&&mLastDegree<=135){
				mClickPostion=POSITION_DOWN;
				setBackgroundResource(mBgResId[3]);
			}else if(135<mLastDegree||mLastDegree<-135){
				mClickPostion=POSITION_LEFT;
				setBackgroundResource(mBgResId[4]);
			}
				
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// Only the background resets. mClickPostion keeps its value for the click that
			// follows.
			setBackgroundResource(mBgResId[0]);
			break;
		}
		default:
			break;
		}
		// Returning false lets the view's own touch handling run, which triggers onClick and
		// onLongClick.
		return false;
	}
}
