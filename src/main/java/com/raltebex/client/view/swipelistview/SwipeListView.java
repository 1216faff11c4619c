package com.raltebex.client.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;

import com.raltebex.client.view.SwipeAndPullListView;

/**
 * The swipe list under the name the location-history adapter uses; same rows and gestures as
 * SwipeAndPullListView.
 */
public class SwipeListView extends SwipeAndPullListView {

	public SwipeListView(Context context) {
		super(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
