/*
 * Adapter contract for drag grids: move an item between positions, or hide one.
 */
package com.talveren.common.interfaces;

public abstract interface IDragGridBaseAdapter
{
  public abstract void reorderItems(int originalPosition, int newPosition);

  public abstract void setHideItem(int hidePosition);
}
