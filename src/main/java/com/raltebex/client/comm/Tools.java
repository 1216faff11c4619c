/*
 * Delegates the old view-to-bitmap call to a new ImageTools per call.
 */
package com.raltebex.client.comm;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Legacy name of ImageTools.toBitmap.
 */
public class Tools {

	public Bitmap convertViewToBitmap(View view) {
		return new ImageTools().toBitmap(view);
	}
}
