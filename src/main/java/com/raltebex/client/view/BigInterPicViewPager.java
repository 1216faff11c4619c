/*
 * A ViewPager with no behaviour of its own; its two constructors forward to ViewPager so layouts
 * can name the class.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for the full-screen picture browser.
 */
public class BigInterPicViewPager extends ViewPager {

	public BigInterPicViewPager(Context context) {
		super(context);
	}

	public BigInterPicViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
