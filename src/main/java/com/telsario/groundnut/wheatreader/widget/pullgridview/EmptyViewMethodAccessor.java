package com.telsario.groundnut.wheatreader.widget.pullgridview;

import android.view.View;

/**
 * Interface that allows a View to set View that is used as an empty state
 * indicator.
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Allows a View to set a View up to represent an empty state.
	 * 
	 * @param emptyView
	 *            - View to set
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Allows a View to set a View up to represent an empty state. The View is
	 * added directly to the internal View hierarchy, rather than being added to
	 * the applications View hierarchy.
	 * 
	 * @param emptyView
	 *            - View to set
	 */
	public void setEmptyViewInternal(View emptyView);
}
