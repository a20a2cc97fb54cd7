package com.talveren.smarthome.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talveren.smarthome.R;

/**
 * A drawer of a handle and a content view (the children named by the handle and content attributes,
 * else the first and second child). A tap on the handle shows or hides the content, which opens
 * from the side given by direction (0 top, 1 bottom, 2 left, 3 right), and the listeners are told.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private final int mHandleId, mContentId, mDirection;
	private View mHandle, mContent;
	private boolean mOpened;
	private OnDrawerOpenListener mOpenListener;
	private OnDrawerCloseListener mCloseListener;

	public MultiDirectionSlidingDrawer(Context context) {
		this(context, null);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		mDirection = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, 0);
		a.recycle();
		setOrientation(mDirection < 2 ? VERTICAL : HORIZONTAL);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		mCloseListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = mHandleId != 0 ? findViewById(mHandleId) : getChildAt(0);
		mContent = mContentId != 0 ? findViewById(mContentId) : getChildAt(1);
		if (mHandle == null || mContent == null) return;
		// the content lies on the side the drawer opens from
		removeView(mContent);
		addView(mContent, mDirection == 0 || mDirection == 2 ? 0 : getChildCount());
		mContent.setVisibility(GONE);
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOpened) {
					mOpened = false;
					mContent.setVisibility(GONE);
					if (mCloseListener != null) mCloseListener.onDrawerClosed();
				} else {
					mOpened = true;
					mContent.setVisibility(VISIBLE);
					if (mOpenListener != null) mOpenListener.onDrawerOpened();
				}
			}
		});
	}
}
