/*
 * Rebuilds a rounded-rectangle path from the view's current size on every draw and clips the
 * platform's image drawing to it. The corner radius is 6 dp, fixed at construction.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is clipped to a rectangle with rounded corners.
 */
public class RoundedCornersImage extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private float radius;

	public RoundedCornersImage(Context context) {
		super(context);
		init();
	}

	public RoundedCornersImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedCornersImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Multiplying by density converts 6 dp to pixels, for example 18 px at density 3.
		radius = 6 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clipPath.reset();
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Saving and restoring keeps the clip from reaching anything drawn on this canvas after
		// the image.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
