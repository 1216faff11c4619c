// Stand-in for the Umeng social SDK's UMImage: the image of a share, from a URL/path or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

	private final String imageUrl;
	private final Bitmap bitmap;

	public UMImage(Context context, String imageUrl) {
		this.imageUrl = imageUrl;
		this.bitmap = null;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.imageUrl = null;
		this.bitmap = bitmap;
	}
}
