/*
 * Draws the image as a circle by using the bitmap as the shader fill of drawCircle rather than
 * drawing it directly. toBitmap turns any drawable into a bitmap, and onDraw scales and centres
 * that bitmap so its shorter side matches the circle's diameter.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to a centred circle.
 */
public class CircleImageView extends ImageView {

	/**
	 * One anti-aliased paint is reused; its shader is replaced on every draw.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Without a bitmap or content area, plain ImageView drawing is used.
		if (bitmap == null || w <= 0 || h <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The circle fits the content box: for 100x80 content the radius is 40, centred 50 and 40
		// in from the padding.
		float radius = Math.min(w, h) / 2f;
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		// Scale the bitmap so its shorter side fills the circle, centred.
		float scale = (radius * 2) / Math.min(bitmap.getWidth(), bitmap.getHeight());
		// CLAMP stretches edge pixels outside the bitmap, but the circle stays inside the scaled
		// image. For a 200x100 bitmap and radius 40, scale is 0.8, which gives a 160x80 image.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix m = new android.graphics.Matrix();
		m.setScale(scale, scale);
		// After scaling, the image is shifted so its centre lands on (cx, cy).
		m.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, such as a ColorDrawable reporting -1, are rendered
		// at 1x1 and then scaled up by onDraw.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		return bitmap;
	}
}
