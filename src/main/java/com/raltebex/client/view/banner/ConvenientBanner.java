/*
 * Builds a pager with a row of dots over it and an optional corner image, and gives the pager an
 * adapter whose pages are made from the URL list through the holder creator. When looping is on
 * and there is more than one URL, the adapter reports LOOP_PAGES copies of the list and the pager
 * starts in the middle, so each position maps to its URL by position modulo the list size; pages,
 * tap reports and dots all use that mapping. Indicator ids given before setPages are kept and
 * applied once the URLs are known, and notifyDataSetChanged needs the adapter that setPages
 * creates. Auto turning is a Runnable re-posted on a Handler and cancelled by stopTurning.
 */
package com.raltebex.client.view.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.view.banner.holder.BannerHolderCreator;
import com.raltebex.client.view.banner.holder.impl.BannerHolder;
import com.raltebex.client.view.banner.indicator.IndicatorPageListener;
import com.raltebex.client.view.banner.indicator.PageSelectedListener;
import com.raltebex.client.view.banner.view.ForcedSlidingViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture banner: pages from a list of image URLs, dots under them, turning on its own every
 * interval after startTurning, looping round when setCanLoop(true). A tap on a page reports its
 * index to the OnPageSelectedListener. An optional special image is shown over the top-left
 * corner of every page.
 */
public class ConvenientBanner extends FrameLayout {

	/**
	 * With 4 URLs, 300 copies give 1200 pages and a start at 600; 600 % 4 = 0 is the first URL,
	 * with 150 rounds of room in each direction.
	 */
	private static final int LOOP_PAGES = 300;

	private final ForcedSlidingViewPager viewPager;
	private final LinearLayout dotsLayout;
	private final ImageView specialImage;
	private final ArrayList<ImageView> dotViews = new ArrayList<ImageView>();
	private final Handler handler = new Handler();
	private BannerPagerAdapter adapter;
	private List<String> urls;
	private BannerHolderCreator creator;
	private int defaultImage;
	private int[] indicatorIds;
	private PageSelectedListener pageSelectedListener;
	private boolean canLoop = true;
	/**
	 * turnTask re-posts itself only while this flag is true.
	 */
	private boolean turning;
	private long turningTime;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			// Runs only while turning and with at least two pages. Past the last page it jumps to
			// page 0, so 3 non-looping pages go 0, 1, 2, 0; it then re-posts itself after
			// turningTime.
			if (turning && adapter != null && adapter.getCount() > 1) {
				int next = viewPager.getCurrentItem() + 1;
				viewPager.setCurrentItem(next < adapter.getCount() ? next : 0);
				handler.postDelayed(this, turningTime);
			}
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ForcedSlidingViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dotsLayout = new LinearLayout(context);
		dotsLayout.setGravity(Gravity.CENTER);
		LayoutParams dotsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dotsParams.bottomMargin = dp(8);
		addView(dotsLayout, dotsParams);
		specialImage = new ImageView(context);
		specialImage.setVisibility(GONE);
		addView(specialImage, new LayoutParams(dp(48), dp(48), Gravity.TOP | Gravity.LEFT));
	}

	private int dp(int value) {
		// Converts dp to pixels; at density 3, dp(8) is 24 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public ConvenientBanner setPages(BannerHolderCreator creator, List<String> urls, String specialImgUrl, int defaultImage) {
		this.creator = creator;
		this.urls = urls;
		this.defaultImage = defaultImage;
		// A null URL hides the corner image; otherwise the image is loaded once and shown over
		// every page.
		if (specialImgUrl != null) {
			specialImage.setVisibility(VISIBLE);
			ImageLoaderHelper.display(specialImgUrl, specialImage);
		} else {
			specialImage.setVisibility(GONE);
		}
		adapter = new BannerPagerAdapter();
		viewPager.setAdapter(adapter);
		// Indicator ids given before the pages are applied now that urls sets the number of dots.
		if (indicatorIds != null) {
			setPageIndicator(indicatorIds);
		}
		// Moves without animation to the first URL of the middle copy when looping, otherwise to
		// page 0.
		viewPager.setCurrentItem(firstItem(), false);
		return this;
	}

	public ConvenientBanner setOnPageSelectedListener(PageSelectedListener listener) {
		pageSelectedListener = listener;
		return this;
	}

	/** ids[0]: dot of the other pages, ids[1]: dot of the current page. */
	public ConvenientBanner setPageIndicator(int[] ids) {
		indicatorIds = ids;
		// Rebuilds the dots from scratch, one per URL; with no URLs yet there are no dots and only
		// the ids are kept.
		dotsLayout.removeAllViews();
		dotViews.clear();
		int count = urls == null ? 0 : urls.size();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(dp(3), 0, dp(3), 0);
			dot.setImageResource(ids[0]);
			dotViews.add(dot);
			dotsLayout.addView(dot);
		}
		final IndicatorPageListener indicator = new IndicatorPageListener(dotViews, ids);
		// Replaces the pager's page listener. Selected positions are reduced modulo the number of
		// dots, so page 601 with 4 URLs lights dot 1.
		viewPager.setOnPageChangeListener(new ForcedSlidingViewPager.PageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (!dotViews.isEmpty()) {
					indicator.onPageSelected(position % dotViews.size());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				indicator.onPageScrollStateChanged(state);
			}
		});
		if (!dotViews.isEmpty()) {
			// Marks the dot of the page already showing, since no selection event arrives for it.
			indicator.onPageSelected(viewPager.getCurrentItem() % dotViews.size());
		}
		return this;
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	/** The URL list changed in place: rebuild pages and dots. */
	public void notifyDataSetChanged() {
		// getItemPosition returns POSITION_NONE, so every page is rebuilt from the current list.
		adapter.notifyDataSetChanged();
		if (indicatorIds != null) {
			setPageIndicator(indicatorIds);
		}
	}

	public void setCanLoop(boolean canLoop) {
		if (this.canLoop == canLoop) {
			return;
		}
		this.canLoop = canLoop;
		// Recounts the pages and jumps back to the first URL, so the page that was showing is not
		// kept.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(firstItem(), false);
		}
	}

	private int firstItem() {
		int size = urls == null ? 0 : urls.size();
		return canLoop && size > 1 ? size * (LOOP_PAGES / 2) : 0;
	}

	public void startTurning(long time) {
		stopTurning();
		turning = true;
		turningTime = time;
		handler.postDelayed(turnTask, time);
	}

	public void stopTurning() {
		turning = false;
		handler.removeCallbacks(turnTask);
	}

	/**
	 * Pages are views created on demand; each copy of a URL gets its own holder and view.
	 */
	private class BannerPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			int size = urls == null ? 0 : urls.size();
			return canLoop && size > 1 ? size * LOOP_PAGES : size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every copy of a page shares this URL index, and the tap listener reports that index
			// rather than the pager position.
			final int realPosition = position % urls.size();
			// The creator's holder is cast to BannerHolder, so a creator returning any other type
			// fails here.
			BannerHolder holder = (BannerHolder) creator.createHolder();
			View view = holder.createView(getContext());
			holder.updateUI(getContext(), realPosition, urls.get(realPosition), defaultImage);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pageSelectedListener != null) {
						pageSelectedListener.onIndicatorSelected(realPosition);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
