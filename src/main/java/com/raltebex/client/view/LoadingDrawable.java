/*
 * Draws one arc whose start angle turns a full circle every CYCLE ms and whose sweep grows from 30
 * to 300 degrees and back within the same cycle. start posts a self-rescheduling runnable through
 * the drawable's callback, which invalidates about every FRAME ms until stop clears running and
 * unschedules it. draw reads the clock, so each redraw shows the current phase.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Indeterminate progress drawable: an arc going round, its sweep eased by the interpolator.
 * Made with a Builder.
 */
public class LoadingDrawable extends Drawable implements Animatable {

	private static final long CYCLE = 1200;
	private static final long FRAME = 16;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private final Interpolator interpolator;
	private long startTime;
	private boolean running;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			invalidateSelf();
			if (running) {
				scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
			}
		}
	};

	private LoadingDrawable(Builder builder) {
		interpolator = builder.interpolator;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(builder.strokeWidth);
		paint.setColor(builder.color);
	}

	@Override
	public void draw(Canvas canvas) {
		// Insetting by half the stroke width keeps the round-capped stroke inside the bounds.
		float inset = paint.getStrokeWidth() / 2;
		arcBounds.set(getBounds());
		arcBounds.inset(inset, inset);
		// Example with a linear interpolator: at 300 ms t is 0.25, so the start is 90 degrees, the
		// eased input is 0.5 and the sweep is 30 + 135 = 165; at 600 ms the input peaks at 1 for a
		// 300-degree sweep.
		float t = ((SystemClock.uptimeMillis() - startTime) % CYCLE) / (float) CYCLE;
		float start = t * 360f;
		float sweep = 30f + 270f * interpolator.getInterpolation(t < 0.5f ? t * 2 : (1 - t) * 2);
		canvas.drawArc(arcBounds, start, sweep, false, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		if (!running) {
			running = true;
			// Resetting startTime makes each run begin at angle 0 with a 30-degree sweep.
			startTime = SystemClock.uptimeMillis();
			scheduleSelf(frame, startTime + FRAME);
		}
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(frame);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	public static class Builder {
		private Interpolator interpolator = new LinearInterpolator();
		private final float strokeWidth;
		/**
		 * The color and the 3 dp stroke are fixed; only the interpolator can be changed.
		 */
		private final int color = 0xFFE8453C;

		public Builder(Context context) {
			strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
		}

		public Builder interpolator(Interpolator interpolator) {
			this.interpolator = interpolator;
			return this;
		}

		public LoadingDrawable build() {
			return new LoadingDrawable(this);
		}
	}
}
