package com.raltebex.client.adapter;

import android.app.Activity;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of a share's pictures, one ImageView each.
 */
public class SharePicsAdapter extends BannerPagetAdapter {

	public SharePicsAdapter(Activity activity, ArrayList<ImageView> images) {
		super(activity, images);
	}

	public void setData(ArrayList<ImageView> images) {
		setPageViews(images);
	}
}
