package com.talveren.smarthome.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Adapter of a FancyCoverFlow: subclasses make each item in getCoverFlowItem, and it is shown in a
 * wrapper that the cover flow can desaturate.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		FancyCoverFlow.FancyCoverFlowItemWrapper wrapper = convertView instanceof FancyCoverFlow.FancyCoverFlowItemWrapper
				? (FancyCoverFlow.FancyCoverFlowItemWrapper) convertView
				: new FancyCoverFlow.FancyCoverFlowItemWrapper(parent.getContext());
		View old = wrapper.getChildCount() > 0 ? wrapper.getChildAt(0) : null;
		View item = getCoverFlowItem(position, old, parent);
		if (item != old) {
			wrapper.removeAllViews();
			if (item.getLayoutParams() != null) wrapper.setLayoutParams(item.getLayoutParams());
			wrapper.addView(item, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		return wrapper;
	}
}
