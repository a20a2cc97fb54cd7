package com.talveren.smarthome.view;

/**
 * Callbacks a draggable grid uses to move an item and hide one position.
 */
public interface DragGridBaseAdapter {
	public void reorderItems(int oldPosition, int newPosition);
	
	public void setHideItem(int hidePosition);
}
