package com.raltebex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of my invites (over a LazyViewPager); same as PagerSlidingTabStrip.
 */
public class LazyPagerSlidingTabStrip extends PagerSlidingTabStrip {

	public LazyPagerSlidingTabStrip(Context context) {
		super(context);
	}

	public LazyPagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
