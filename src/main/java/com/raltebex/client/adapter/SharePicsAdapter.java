package com.raltebex.client.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of a share's pictures, one ImageView each.
 */
public class SharePicsAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<ImageView> images;

	public SharePicsAdapter(Activity activity, ArrayList<ImageView> images) {
		this.activity = activity;
		this.images = images;
	}

	public void setData(ArrayList<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = images.get(position);
		if (image.getParent() != null) {
			((ViewGroup) image.getParent()).removeView(image);
		}
		container.addView(image);
		return image;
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
