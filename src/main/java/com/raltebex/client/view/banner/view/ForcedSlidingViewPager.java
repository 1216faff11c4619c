package com.raltebex.client.view.banner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner's pager. Its page listeners are PageChangeListeners; it slides on its own when the
 * banner turns pages.
 */
public class ForcedSlidingViewPager extends ViewPager {

	/** A ViewPager page listener, under the name the indicator implements. */
	public interface PageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public ForcedSlidingViewPager(Context context) {
		super(context);
	}

	public ForcedSlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
