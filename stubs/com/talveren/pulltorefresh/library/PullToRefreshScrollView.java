// Stand-in for the pull-to-refresh library's scroll view: a PullToRefreshBase around a ScrollView.
package com.talveren.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// the layout's attributes (fillViewport) are the scroll view's too; its id stays the pull view's alone
		ScrollView view = new ScrollView(context, attrs);
		view.setId(NO_ID);
		return view;
	}
}
