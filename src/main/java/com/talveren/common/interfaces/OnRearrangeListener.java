/*
 * Listener told the old and new index when items are rearranged.
 */
package com.talveren.common.interfaces;

public abstract interface OnRearrangeListener
{
  public abstract void onRearrange(int oldIndex, int newIndex);
}
