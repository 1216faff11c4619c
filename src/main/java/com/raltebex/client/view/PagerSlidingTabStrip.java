/*
 * Builds one TextView per adapter page in a horizontal LinearLayout inside the scroll view, and
 * listens to the pager itself. Page scrolls update currentPosition and currentOffset, scroll the
 * strip and redraw, so onDraw slides the bar between tabs; a page selection also recolors the
 * titles. setSumWeight, setActivity and setTitles are read only when the tabs are built, so they
 * must come before setViewPager or be followed by notifyDataSetChanged.
 */
package com.raltebex.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tab titles over a ViewPager: tapping a title shows its page, the selected title is red
 * with a red bar under it, and a thin underline runs along the bottom. With setSumWeight(n) each
 * tab takes 1/n of the screen width (of the activity given to setActivity).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int SELECTED_COLOR = 0xFFE8453C;

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegateListener;
	private String[] titles;
	private int sumWeight;
	private Activity activity;
	private int textColor = 0xFF808080;
	/**
	 * Both heights are in pixels: the underline defaults to 1 px, and the constructor sets the
	 * indicator to 2 dp.
	 */
	private int underlineHeight = 1;
	private int indicatorHeight;
	private int currentPosition;
	/**
	 * Fraction of the swipe from currentPosition toward the next page, from 0 up to but not
	 * including 1.
	 */
	private float currentOffset;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport stretches the container to the strip's width when the tabs are narrower.
		// Without setWillNotDraw(false) the ViewGroup would skip onDraw, and no bars would show.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
	}

	public void setSumWeight(int sumWeight) {
		this.sumWeight = sumWeight;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	public void setTextColorResource(int resId) {
		// Tabs built later take this color too, since they are styled from textColor.
		textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setUnderlineHeight(int underlineHeight) {
		this.underlineHeight = underlineHeight;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegateListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The pager's listener is replaced, so callers that need page changes must go through
		// setOnPageChangeListener here, which forwards every event.
		pager.setOnPageChangeListener(new PageListener());
		currentPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	/** Rebuilds the tabs from the titles (or the adapter's page titles). */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		int tabWidth = 0;
		if (sumWeight > 0) {
			DisplayMetrics dm = activity != null ? activity.getResources().getDisplayMetrics()
					: getResources().getDisplayMetrics();
			// Example: a width of 1080 px with sumWeight 3 gives 360 px tabs; with sumWeight 0
			// each tab wraps its title.
			tabWidth = dm.widthPixels / sumWeight;
		}
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			// Titles past the array's length, or all of them when it is null, come from the
			// adapter.
			CharSequence title = titles != null && i < titles.length ? titles[i] : pager.getAdapter().getPageTitle(i);
			tab.setText(title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			tab.setPadding(pad, 0, pad, 0);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams lp = tabWidth > 0 ? new LinearLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabsContainer.addView(tab, lp);
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentPosition ? SELECTED_COLOR : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(Color.LTGRAY);
		// The light gray underline spans the whole tab container, which may be wider than the
		// visible strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		View current = tabsContainer.getChildAt(currentPosition);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Mid-swipe the bar blends toward the next tab: at offset 0.25, moving from a tab at 0-200
		// to one at 200-500, it draws 50-275.
		if (currentOffset > 0f && next != null) {
			left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
			right = currentOffset * next.getRight() + (1f - currentOffset) * right;
		}
		paint.setColor(SELECTED_COLOR);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Keeps the swiping tab about a third of the width from the left edge. Example:
				// left 600, width 200, offset 0.5 and a 900 px strip give a scroll of 400, which
				// HorizontalScrollView clamps to its range.
				scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
			}
			invalidate();
			if (delegateListener != null) {
				delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// Clearing the offset snaps the bar to the selected tab until the next scroll event.
			currentOffset = 0f;
			updateTabStyles();
			invalidate();
			if (delegateListener != null) {
				delegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegateListener != null) {
				delegateListener.onPageScrollStateChanged(state);
			}
		}
	}
}
