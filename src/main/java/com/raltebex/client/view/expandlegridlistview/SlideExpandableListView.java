/*
 * Wraps the adapter given to setAdapter in a ConfigurableSlideExpandableListAdapter, together with
 * a slide-finished listener, a TagAdapter and the context stored by setActivity, so setActivity
 * has to run before setAdapter.
 */
package com.raltebex.client.view.expandlegridlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raltebex.client.adapter.TagAdapter;

/**
 * ListView whose rows slide an extra panel open and shut, through
 * ConfigurableSlideExpandableListAdapter. setActivity must be given the screen first.
 */
public class SlideExpandableListView extends ListView {

	/**
	 * Set only by setActivity, it is separate from the view's own context and stays null until
	 * then.
	 */
	protected Context context;

	public SlideExpandableListView(Context context) {
		super(context);
	}

	public SlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setActivity(Context context) {
		this.context = context;
	}

	public void setAdapter(ListAdapter adapter, AbstractSlideExpandableListAdapter.OnSlideFinishedListener listener, TagAdapter gridAdapter) {
		super.setAdapter(new ConfigurableSlideExpandableListAdapter(adapter, context, listener, gridAdapter));
	}
}
