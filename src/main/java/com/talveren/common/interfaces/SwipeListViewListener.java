/*
 * Callbacks for a swipe list view covering open, close, move and start-of-swipe events, front and
 * back view clicks, dismissals and list changes; onChangeSwipeMode alone returns a value, an int
 * mode.
 */
package com.talveren.common.interfaces;

public abstract interface SwipeListViewListener
{	
  public abstract void onOpened(int arg, boolean isTowards);
  
  public abstract void onClosed(int arg, boolean isTowards);
  
  public abstract void onListChanged();
  
  public abstract void onMove(int arg, float arg1);
  
  public abstract void onStartOpen(int arg, int arg2, boolean isTowards);
  
  public abstract void onStartClose(int arg, boolean isTowards);
  
  public abstract void onClickFrontView(int arg);
  
  public abstract void onClickBackView(int arg);

  public abstract void onDismiss(int[] type);

  public abstract int onChangeSwipeMode(int type);
}
