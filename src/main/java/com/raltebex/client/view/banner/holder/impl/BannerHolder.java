package com.raltebex.client.view.banner.holder.impl;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.raltebex.client.comm.ImageLoaderHelper;

/**
 * One banner page: an image loaded from its URL, showing the default picture until it arrives.
 */
public class BannerHolder {

	private ImageView imageView;

	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	public void updateUI(Context context, int position, String url, int defaultImage) {
		imageView.setImageResource(defaultImage);
		ImageLoaderHelper.display(url, imageView);
	}
}
