/*
 * Shows an integer as a horizontal row of digit images, with a second option to show one image or
 * one piece of text instead. The two-argument constructor reads the white-digit flag before init,
 * because init picks the drawable set from that flag. Each setter first removes every child view
 * and then adds new ones, so only the latest content is shown. The value starts at 18.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.smarthome.R;

public class TemTextView extends LinearLayout {
	private Context mContext;
	private int mCurrentValue;
	private ImageView mHundredView;
	private ImageView mDecadeView;
	private ImageView mIntegerView;
	private int[] digImage;

	private boolean controlWhite = false;;

	public TemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.temTextView);
		// Index 0 of the temTextView styleable array holds the white-digit flag.
		controlWhite = tArray.getBoolean(0, false);
		tArray.recycle();
		init(context);
	}

	public TemTextView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mCurrentValue = 18;
		mContext = context;
		// A digit's value is its index in this array.
		digImage = new int[] { R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3, R.drawable.num_4, R.drawable.num_5,
				R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9 };
		if (controlWhite) {
			digImage = new int[] { R.drawable.num_0_white, R.drawable.num_1_white, R.drawable.num_2_white, R.drawable.num_3_white,
					R.drawable.num_4_white, R.drawable.num_5_white, R.drawable.num_6_white, R.drawable.num_7_white, R.drawable.num_8_white,
					R.drawable.num_9_white };
		}

		// These three views are reused on every call, and removeAllViews detaches them before they
		// are added again.
		mHundredView = new ImageView(context);
		mDecadeView = new ImageView(context);
		mIntegerView = new ImageView(context);

		setValue(mCurrentValue);
	}

	/**
	 * Hundreds appear only when non-zero, but tens are always shown: 125 shows "125" and 7 shows
	 * "07". A value of 1000 or more, or a negative one, indexes outside digImage. The exception is
	 * swallowed, so mCurrentValue keeps its old value and the row may be partly built.
	 */
	public void setValue(int value) {
		try {
			removeAllViews();
			int hundred = value / 100;
			if (hundred != 0) {
				mHundredView.setImageResource(digImage[hundred]);
				addView(mHundredView);
			}

			int decade = (value % 100) / 10;
			mDecadeView.setImageResource(digImage[decade]);
			addView(mDecadeView);

			int inte = (value % 100) % 10;
			mIntegerView.setImageResource(digImage[inte]);
			addView(mIntegerView);

			mCurrentValue = value;
		} catch (Exception e) {

		}

	}

	/**
	 * Shows at most two digits with no leading zero: 7 shows "7", while 125 shows "25" but stores
	 * 125.
	 */
	public void setGearsValue(int value) {
		try {
			removeAllViews();
			int decade = (value % 100) / 10;
			if (decade != 0) {
				mDecadeView.setImageResource(digImage[decade]);
				addView(mDecadeView);
			}

			int inte = (value % 100) % 10;
			mIntegerView.setImageResource(digImage[inte]);
			addView(mIntegerView);

			mCurrentValue = value;
		} catch (Exception e) {

		}

	}

	/**
	 * Replaces the digits with a single image and leaves getValue unchanged.
	 */
	public void setRes(int resId) {
		try {
			removeAllViews();
			ImageView ivRes = new ImageView(mContext);
			ivRes.setImageResource(resId);
			addView(ivRes);
		} catch (Exception e) {
		}

	}

	public void setText(String text) {
		try {
			removeAllViews();
			TextView ivRes = new TextView(mContext);
			ivRes.setText(text);
			ivRes.setTextSize(40);
			addView(ivRes);
		} catch (Exception e) {
		}

	}

	public int getValue() {
		return mCurrentValue;
	}

	public boolean isControlWhite() {
		return controlWhite;
	}

	/**
	 * Only the flag changes here: digImage was already chosen in init, so digits already drawn
	 * keep their color.
	 */
	public void setControlWhite(boolean controlWhite) {
		this.controlWhite = controlWhite;
	}

}
