/*
 * Runs an auto-scrolling image banner on a ViewPager, with one dot per page in a separate
 * LinearLayout. Callers pass a URL list with setPicList, and optionally an overlay URL with
 * setImgUrl, then call notifyDataSetChanged. That call inflates one page per URL, builds the dots
 * and hands the shared pageViews list to the adapter. A background thread posts a message every
 * five seconds, and timerhandler advances the pager on the UI thread. The page listener then
 * recolours the dots through the imageViews array.
 */
package com.raltebex.client.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltebex.client.adapter.BannerPagetAdapter;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;

public class BannerHelper {

	private Activity context;
	private LinearLayout llviewGroup;
	private ViewPager viewPager;
	/**
	 * Shared with the adapter: it is cleared and refilled in place, then passed again through
	 * setPageViews before each adapter refresh.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	OnImageClickListener imageClickListener;
	/**
	 * Read by the timer thread on each pass, so setting it false ends that thread after its
	 * current sleep and one more message.
	 */
	private boolean isLoop = true;
	private Thread updateviewpagerThread;
	private List<String> pics;
	private int defImageId = 0;
	private ImageView[] imageViews;
	private BannerPagetAdapter adPagetAdapter;
	@SuppressLint("HandlerLeak")
	private Handler timerhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With exactly two pages the timer toggles between items 0 and 1; otherwise it asks
			// for the next index.
			if (pageViews.size() == 2) {
				if (viewPager.getCurrentItem() == 1) {
					viewPager.setCurrentItem(0);
				} else {
					viewPager.setCurrentItem(1);
				}
			}else{
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			}
		}

	};
	
	private int mFocusImgId;// 轮播点圆点跟随图片资源
	private int mNormalImgId;// 轮播点普通圆点逇图片资源
	
	public BannerHelper(Activity context, ViewPager viewPager,
			LinearLayout llviewGroup, OnImageClickListener imageClickListener, int defImageId) {
		this(context, viewPager, llviewGroup, imageClickListener, defImageId, 0, 0);
	}

	/**
	 * Custom dot drawables are used only when both ids are nonzero; a zero in either falls back to
	 * the built-in page_indicator drawables.
	 */
	public BannerHelper(Activity context, ViewPager viewPager,
			LinearLayout llviewGroup, OnImageClickListener imageClickListener, int defImageId, int dotFocusResId, int dotNormalResId) {
		this.context = context;
		this.llviewGroup = llviewGroup;
		this.viewPager = viewPager;
		this.imageClickListener = imageClickListener;
		this.defImageId = defImageId;
		mFocusImgId = dotFocusResId;
		mNormalImgId = dotNormalResId;
		initView();
	}

	private void initView() {
		adPagetAdapter = new BannerPagetAdapter(context, pageViews);
		viewPager.setAdapter(adPagetAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	private String mImgUrl;
	
	public void setImgUrl(String url){
		mImgUrl = url;
	}
	
	/**
	 * Rebuilds everything from pics, so pics must be set first. With a null or empty list, or a
	 * finishing activity, it takes the fallback path instead.
	 */
	public void notifyDataSetChanged() {
		if (pageViews.size() != 0) {
			pageViews.clear();
		}
		llviewGroup.removeAllViews();
		if (pics != null && !pics.isEmpty() && context != null && !context.isFinishing()) {
			for (int i = 0; i < pics.size(); i++) {
				View view = View.inflate(context, R.layout.banner_layout, null);
				ImageView onSaleImg = (ImageView)view.findViewById(R.id.onsale_img); 
				ImageView imageView = (ImageView) view.findViewById(R.id.banner_img);
				// The overlay image appears only on the first page, and only when an overlay URL
				// was set.
				if(mImgUrl != null && i == 0){
					onSaleImg.setVisibility(View.VISIBLE);
					ImageLoaderUtils.disPlayImage(mImgUrl, onSaleImg);
				}else{
					onSaleImg.setVisibility(View.GONE);
				}
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				String url = pics.get(i);
				// The page index stored as the tag is what the shared click listener reports back
				// to imageClickListener.
				imageView.setTag(i);
				if (imageClickListener != null) {
					imageView.setOnClickListener(listener);
				}

				// Pages with an empty URL show defImageId directly; loaded pages use it as the
				// placeholder option.
				if (StringUtils.isEmpty(url)) {
					imageView.setImageResource(defImageId);
				} else {
					ImageLoaderUtils.disPlayImage(url, imageView,
							ImageLoaderUtils.setImageOptiaons(defImageId, true));
				}

				pageViews.add(view);
			}

			imageViews = new ImageView[pageViews.size()];
			for (int i = 0; i < pageViews.size(); i++) {

				// Each dot is 7 dp square with 10 px side margins and padding.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						UIUtil.dip2px(context, 7), UIUtil.dip2px(context, 7));
				params.setMargins(10, 0, 10, 0);

				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(params);
				imageView.setPadding(10, 0, 10, 0);

				imageViews[i] = imageView;

				// A single page still gets a dot view, but with no background, so nothing shows.
				if (pageViews.size() > 1) {
					if (mFocusImgId != 0 && mNormalImgId != 0) {
						if (i == 0) {
							imageViews[i].setBackgroundResource(mFocusImgId);
						} else {
							imageViews[i].setBackgroundResource(mNormalImgId);
						}
					} else {
						if (i == 0) {
							imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
						} else {
							imageViews[i].setBackgroundResource(R.drawable.page_indicator);
						}
					}
				}

				llviewGroup.addView(imageViews[i]);
			}

			adPagetAdapter.setPageViews(pageViews);
			adPagetAdapter.notifyDataSetChanged();

			// Auto-scroll starts only when there are at least two pages.
			if (pageViews.size() > 1) {
				updataPage();
			}
		} else {
			addDefImage();
		}
	}

	public void setLoop(boolean flag) {
		this.isLoop = flag;
	}

	public void setPicList(List<String> pics) {
		this.pics = pics;
	}

	/**
	 * Starts a new timer thread only if none is running, so repeated refreshes don't stack timers.
	 */
	public void updataPage() {
		if (updateviewpagerThread == null || !updateviewpagerThread.isAlive()
				|| updateviewpagerThread.isInterrupted()) {
			updateviewpagerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (isLoop) {
						SystemClock.sleep(5000);
						timerhandler.sendEmptyMessage(0);
					}
				}
			});
			updateviewpagerThread.start();
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		private int previousSelectPosition = 0;

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Maps the pager position onto a dot index; for example, with 3 pages, position 4
			// gives dot 1.
			int newPosition = position % pageViews.size();
			previousSelectPosition = newPosition;
			// Each pass sets the selected dot to the focus drawable and sets every other dot to
			// the normal one.
			for (int i = 0; i < pageViews.size(); i++) {

				if (mFocusImgId != 0 && mNormalImgId != 0) {
					imageViews[previousSelectPosition].setBackgroundResource(mFocusImgId);
					if (previousSelectPosition != i) {
						imageViews[i].setBackgroundResource(mNormalImgId);
					}
				} else {
					imageViews[previousSelectPosition].setBackgroundResource(R.drawable.page_indicator_focused);
					if (previousSelectPosition != i) {
						imageViews[i].setBackgroundResource(R.drawable.page_indicator);
					}
				}
			}
		}
	}

	/**
	 * Shows one page holding defImageId; the dot row was already emptied by notifyDataSetChanged.
	 */
	private void addDefImage() {
		if (context != null && !context.isFinishing()) {
			if (pageViews.size() != 0) {
				pageViews.clear();
			}
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new WindowManager.LayoutParams(1024, 1024));
			imageView.setImageResource(defImageId);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			pageViews.add(imageView);
			adPagetAdapter.setPageViews(pageViews);
			adPagetAdapter.notifyDataSetChanged();
		}
	}

	private android.view.View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (imageClickListener != null) {
				// Reads back the index set as the tag when the page was built.
				int position = (Integer) v.getTag();
				imageClickListener.OnClick(position);
			}
		}
	};

	public interface OnImageClickListener {
		void OnClick(int position);
	}

}
