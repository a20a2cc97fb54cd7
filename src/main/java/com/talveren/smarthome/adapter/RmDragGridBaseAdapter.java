package com.talveren.smarthome.adapter;

/**
 * Callbacks a draggable grid uses to move an item and hide one position.
 */
public interface RmDragGridBaseAdapter {
	public void reorderItems(int oldPosition, int newPosition);
	
	public void setHideItem(int hidePosition);
}
