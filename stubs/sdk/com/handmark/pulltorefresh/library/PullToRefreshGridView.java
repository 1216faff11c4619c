// Stand-in for the handmark pull-to-refresh library's PullToRefreshGridView: a real GridView (the one made
// from this view's XML attributes, or a GridView subclass declared inside it in XML) that pulls and refreshes.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return adopt(new GridView(context, attrs));
	}

	@Override
	protected Class<GridView> getRefreshableViewType() {
		return GridView.class;
	}
}
