/*
 * Forwards each old method name unchanged to ImageLoaderHelper, so display and option building
 * behave just as they do there.
 */
package com.raltebex.client.comm;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Legacy names of ImageLoaderHelper's members.
 */
public class ImageLoaderUtils {

	public static void disPlayImage(String uri, ImageView imageView) {
		ImageLoaderHelper.display(uri, imageView);
	}

	public static void disPlayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		ImageLoaderHelper.display(uri, imageView, options);
	}

	/**
	 * The misspelled name is kept as it is. It builds options from just the default picture and
	 * the disk flag, with no size or corner arguments.
	 */
	public static DisplayImageOptions setImageOptiaons(int defaultPic, boolean isCacheInDisk) {
		return ImageLoaderHelper.buildOptions(defaultPic, isCacheInDisk);
	}

	public static DisplayImageOptions setImageOptions(int defaultPic, boolean isCacheInDisk,
			boolean isEqualProportion, float width, float height, boolean isRoundConner, float roundPx) {
		return ImageLoaderHelper.buildOptions(defaultPic, isCacheInDisk, isEqualProportion, width, height,
				isRoundConner, roundPx);
	}
}
