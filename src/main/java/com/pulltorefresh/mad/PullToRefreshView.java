/*
 * Supplies a plain ListView as the refreshable view and allows a pull only when the list is
 * scrolled to its top.
 */
package com.pulltorefresh.mad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that refreshes when pulled down from its first row.
 */
public class PullToRefreshView extends PullToRefreshBase<ListView> {

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		// An empty list is always ready. Otherwise the first item must be showing, with its top
		// not scrolled above the top padding.
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}
}
