/*
 * Shows an air-quality level as a single text child whose wording, colour and size come from the
 * last decimal digit of an integer value.
 */
package com.talveren.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talveren.smarthome.R;

public class AirTextView extends LinearLayout {
	private Context mContext;
	private String[] digImage; 
	/**
	 * Indexed by the same level as digImage: 0 is the detecting state, 1 and 2 are green, and 3
	 * and 4 are orange-red.
	 */
	private int[] colorRes = {R.color.black, R.color.color_green,
			 R.color.color_green,R.color.text_OrangeRed, R.color.text_OrangeRed};
	private int mCurrentValue = 1;
	private TextView mQualityView;



	public AirTextView(Context context) {
		super(context);
		init(context);
	}

	public AirTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		context.obtainStyledAttributes(attrs, R.styleable.temTextView).recycle();
		
		init(context);


	}
	private void init(Context context) {
		digImage =new String[5];
		digImage[1] = context.getString(R.string.pm_level_best);
		digImage[2] =context.getString(R.string.pm_level_good);
		digImage[3] = context.getString(R.string.pm_level_normal);
		digImage[4] =context.getString(R.string.pm_level_bad);
		digImage[0] =context.getString(R.string.gree_main_box_detecting);
		mQualityView = new TextView(context);

		setValue(mCurrentValue);
	}
	public void setValue(int value) {
		try{
			removeAllViews();
			// the last digit selects the quality level
			int state = (value % 100) % 10;
			// For 123, 123 % 100 gives 23 and 23 % 10 gives 3, so the normal text is shown in
			// orange-red at size 55.
			mQualityView.setText(digImage[state]);
			mQualityView.setTextColor(getResources().getColor(colorRes[state]));
			if(state == 0){
				mQualityView.setTextSize(40);
			}else{
				mQualityView.setTextSize(55);
			}
			addView(mQualityView);
			// Stored only after the view updates, so getValue returns the last value that was
			// displayed.
			mCurrentValue = value;
			}catch(Exception e) {
		}
	}

	public int getValue() {
		return mCurrentValue;
	}
}
