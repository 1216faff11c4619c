package com.raltebex.client.smartlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.raltebex.client.view.PagerSlidingTabStrip;

/**
 * Tab row of the goods-type pages: the tab titles are the adapter's page titles, each tab as wide
 * as its title (PagerSlidingTabStrip without titles or weights).
 */
public class SmartTabLayout extends PagerSlidingTabStrip {

	public SmartTabLayout(Context context) {
		super(context);
	}

	public SmartTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
