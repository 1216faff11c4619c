/*
 * Pages through a list of image URLs. Each time the pager asks for a page, it builds a new
 * full-size ImageView, starts loading that position's URL into it through ImageLoaderHelper, and
 * returns the view as the page key. Views are removed rather than reused, so returning to a page
 * builds it again and requests its image again.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltebex.client.comm.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * Full-screen pages of remote pictures (BrowserInterPicActivity); the default image shows while
 * a picture loads or when it fails.
 */
public class PhotoViewPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<String> urls;
	private int currentIndex;
	/**
	 * Built once in the constructor from the default image resource and shared by every page.
	 */
	private DisplayImageOptions options;

	public PhotoViewPagerAdapter(Context context, int defImageRes, int currentIndex, ArrayList<String> urls) {
		this.context = context;
		this.currentIndex = currentIndex;
		this.urls = urls;
		this.options = ImageLoaderHelper.buildOptions(defImageRes, true);
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The view is added at full width and height, and FIT_CENTER scales the whole picture to
		// fit inside it while keeping its proportions.
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoaderHelper.display(urls.get(position), image, options);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
