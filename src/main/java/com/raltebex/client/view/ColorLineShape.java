/*
 * Draws a horizontal line across the vertical middle of the shape, split into equal-width
 * segments, one per color in array order.
 */
package com.raltebex.client.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

public class ColorLineShape extends Shape {

	private float strokeWidth;// 线条粗细
	private int[] colors;

	public ColorLineShape(float strokeWidth, int[] colors) {
		super();
		this.strokeWidth = strokeWidth;
		this.colors = colors;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public int[] getColors() {
		return colors;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		// With four colors step is 0.25, so the second color spans 25% to 50% of the width; an
		// empty array draws nothing.
		float step = 1f / colors.length;
		paint.setStrokeWidth(this.strokeWidth);
		int index = 0;
		for (int color : colors) {
			paint.setColor(color);
			// The pre-increment makes each segment's end the next segment's start.
			canvas.drawLine(getWidth() * (index * step), getHeight() / 2f, getWidth() * (++index * step), getHeight() / 2f, paint);
		}
	}

}
