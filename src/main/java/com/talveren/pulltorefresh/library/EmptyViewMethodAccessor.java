package com.talveren.pulltorefresh.library;

import android.view.View;

/**
 * Used internally to set the empty View of a list.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Implemented by list views whose empty View the library sets through this interface.
	 */
	abstract void setEmptyView(View emptyView);

	abstract void setEmptyViewInternal(View emptyView);

}
