/*
 * Shows a caller-supplied list of ready-made views as ViewPager pages. instantiateItem attaches
 * the view for a position, destroyItem detaches it, and the view object itself serves as the page
 * key that isViewFromObject compares by identity.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of a banner (BannerHelper), one prepared view each.
 */
public class BannerPagetAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<? extends View> pageViews;

	public BannerPagetAdapter(Context context, ArrayList<? extends View> pageViews) {
		this.context = context;
		this.pageViews = pageViews;
	}

	/**
	 * This method does not call notifyDataSetChanged, so the caller must; getItemPosition then
	 * makes the pager drop and re-add every page.
	 */
	public void setPageViews(ArrayList<? extends View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews == null ? 0 : pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		// A View can have only one parent, so a page still attached elsewhere is detached first;
		// otherwise addView would throw.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** Pages are rebuilt when the list is replaced. */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
