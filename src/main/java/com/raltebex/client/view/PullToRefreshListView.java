package com.raltebex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name the share feeds and shop screens use for PullToRefreshListViewSimple, with their ways
 * of ending a refresh (each also stamps the last-updated label).
 */
public class PullToRefreshListView extends PullToRefreshListViewSimple {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onRefreshComplete(String lastUpdated) {
		setLastUpdated(lastUpdated);
	}

	public void setRefreshLabel(String label) {
		setLastUpdated(label);
	}

	public void finishRefresh() {
		onRefreshFinished();
	}
}
