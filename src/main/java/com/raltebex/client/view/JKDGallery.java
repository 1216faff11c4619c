/*
 * Gallery subclass that adds nothing of its own: all three constructors pass straight to Gallery,
 * and the annotation silences that class's deprecation warnings.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery of a share row's pictures.
 */
@SuppressWarnings("deprecation")
public class JKDGallery extends Gallery {

	public JKDGallery(Context context) {
		super(context);
	}

	public JKDGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JKDGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
