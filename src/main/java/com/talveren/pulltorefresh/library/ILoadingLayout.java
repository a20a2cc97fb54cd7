package com.talveren.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that allows loading layout implementations to be manipulated
 * through the same interface.
 */
public interface ILoadingLayout {

	/**
	 * Set the Drawable to be used as the Image on the LoadingLayout
	 */
	public abstract void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Sets the Typeface for the layout's text, next to the label setters below that change each
	 * state's text.
	 */
	public abstract void setTextTypeface(final Typeface tf);

	/**
	 * Set text to show when in Pull-to-Refresh state
	 * 
	 * @param pullLabel
	 *            - Text to Display
	 */
	public abstract void setPullLabel(CharSequence pullLabel);

	/**
	 * Set text to show when in Refreshing state
	 * 
	 * @param refreshingLabel
	 *            - Text to Display
	 */
	public abstract void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set text to show when in Release-to-Refresh state
	 * 
	 * @param releaseLabel
	 *            - Text to Display
	 */
	public abstract void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the Last Updated Text.
	 * 
	 * @param label
	 *            - Label to display
	 */
	public abstract void setLastUpdatedLabel(CharSequence label);
}
