package com.raltebex.client.comm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Picture helpers: storage check and drawing a view into a bitmap.
 */
public class ImageTools {

	public static boolean hasSdCard() {
		return FileUtils.hasSdcard();
	}

	/** Measures and lays out the view at its natural size, then draws it into a new bitmap. */
	public Bitmap toBitmap(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int w = Math.max(1, view.getMeasuredWidth());
		int h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
