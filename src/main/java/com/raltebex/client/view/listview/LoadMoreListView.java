package com.raltebex.client.view.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.raltebex.client.view.PullToRefreshListViewSimple;

/**
 * List with a load-more footer (PullToRefreshListViewSimple); clear() ends a pending load after
 * the rows changed.
 */
public class LoadMoreListView extends PullToRefreshListViewSimple {

	public LoadMoreListView(Context context) {
		super(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clear() {
		onLoadComplete();
	}
}
