/*
 * Contract for an activity hosting a SlidingMenu: set the view behind the content in three ways,
 * reach the menu, show the content, menu or secondary menu, toggle, and switch action-bar sliding.
 */
package com.talveren.slidingmenu.lib;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

	public abstract void setBehindContentView(int id);

	public abstract void setBehindContentView(View v);

	public abstract void setBehindContentView(View v, ViewGroup.LayoutParams params);

	public abstract SlidingMenu getSlidingMenu();

	public abstract void showContent();

	public abstract void showMenu();

	public abstract void showSecondaryMenu();

	public abstract void toggle();

	public abstract void setSlidingActionBarEnabled(boolean enabled);

}
