/*
 * Wraps the Universal Image Loader singleton. buildOptions assembles DisplayImageOptions whose
 * post-processor can scale a decoded bitmap to a target size and round its corners. The display
 * overloads all end in one displayImage call, and listener type 1 adds a 1000 ms fade-in once a
 * load completes. downloadBitmap fetches and decodes an image over HTTP without the loader, and
 * getCachedBitmap loads one synchronously through it.
 */
package com.raltebex.client.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderHelper {

	private static ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageLoaderHelper() {
	}

	public static DisplayImageOptions buildOptions(int defaultPic,
			boolean isCacheInDisk) {
		// Width and height are 0 and rounding is off, so these options carry no post-processor.
		return buildOptions(defaultPic, isCacheInDisk, true, 0, 0, false, 0);
	}

	public static DisplayImageOptions buildOptions(int defaultPic,
			boolean isCacheInDisk, boolean isEqualProportion, float width,
			float height) {
		return buildOptions(defaultPic, isCacheInDisk, isEqualProportion, width,
				height, false, 0);
	}

	public static DisplayImageOptions buildOptions(int defaultPic,
			boolean isCacheInDisk, final boolean isEqualProportion,
			final float width, final float height,
			final boolean isRoundConner, final float roundPx) {
		DisplayImageOptions options;
		DisplayImageOptions.Builder builder = null;
		BitmapProcessor processor = null;
		BitmapProcessor bitmapprocessor = null;

		// Both sizes 0 means no scaling. A rounding processor is added only when rounding is on
		// and roundPx is positive; otherwise rounding is left out without an error.
		if (width == 0 && height == 0) {
			if (isRoundConner && roundPx > 0) {
				// 仅包含圆角的处理
				processor = new BitmapProcessor() {

					@Override
					public Bitmap process(Bitmap bitmap) {
						return roundBitmap(bitmap, roundPx);
					}
				};
			}
		} else if (width != 0 && height != 0) {
			// 包括尺寸和圆角
			processor = new BitmapProcessor() {

				@Override
				public Bitmap process(Bitmap bitmap) {
					final float btwidth = bitmap.getWidth();
					final float btheight = bitmap.getHeight();
					// Example: a 200x100 bitmap with target 100x100 gives scaleWidth 0.5 and
					// scaleHeight 1.0. With isEqualProportion, both axes use 0.5, giving 100x50
					// and keeping the aspect ratio; without it, the bitmap is stretched to
					// 100x100.
					float scaleWidth = width / btwidth;
					float scaleHeight = height / btheight;
					Matrix matrix = new Matrix();
					if (!isEqualProportion) {
						matrix.postScale(scaleWidth, scaleHeight);
					} else {
						matrix.postScale(Math.min(scaleWidth, scaleHeight),
								Math.min(scaleWidth, scaleHeight));
					}

					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							(int) btwidth, (int) btheight, matrix, true);

					// Unlike the size-free branch, a non-positive radius here throws only when the
					// loader calls process on a loaded image, not when the options are built.
					if (isRoundConner) {
						if (roundPx > 0) {
							newBitmap = roundBitmap(newBitmap, roundPx);
						} else {
							throw new RuntimeException("圆角半径只能为正值！");
						}
					}
					return newBitmap;
				}
			};

		} else {
			// Exactly one of width and height being 0 is rejected while the options are built.
			throw new RuntimeException("option中图片的宽高不能设置为0！");
		}

		builder = new DisplayImageOptions.Builder();
		// With defaultPic 0, no placeholder is set for loading, an empty URI or a failure;
		// otherwise that resource covers all three. Both paths cache in memory, cache on disk per
		// isCacheInDisk, subsample by powers of two and ignore EXIF orientation.
		if (defaultPic == 0) {
			builder.cacheInMemory(true).cacheOnDisk(isCacheInDisk).postProcessor(bitmapprocessor).resetViewBeforeLoading(true)
					.considerExifParams(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.postProcessor(processor).build();
		} else {
			builder.showImageOnLoading(defaultPic).showImageForEmptyUri(defaultPic)
					.showImageOnFail(defaultPic).cacheInMemory(true).cacheOnDisk(isCacheInDisk).postProcessor(bitmapprocessor)
					.resetViewBeforeLoading(true).considerExifParams(false).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.postProcessor(processor).build();
		}

		options = builder.build();
		return options;
	}

	public static void display(String uri, ImageView imageView) {
		display(uri, imageView, null, null);
	}

	public static void display(String uri, ImageView imageView,
			DisplayImageOptions option) {
		display(uri, imageView, option, null);
	}

	public static void display(String uri, ImageView imageView,
			DisplayImageOptions option, int listenerType) {
		ImageLoadingListener listener = null;
		// Only type 1 selects a listener; any other value displays with none.
		switch (listenerType) {
		case 1:
			listener = new FadeInListener();
			break;

		default:
			break;
		}
		display(uri, imageView, option, listener);
	}

	public static void display(String uri, ImageView imageView,
			DisplayImageOptions option,
			ImageLoadingListener listener) {
		imageLoader.displayImage(uri, imageView, option, listener);
	}

	private static Bitmap roundBitmap(Bitmap bitmap, float roundPx) {
		Bitmap newBitmap;
		try {
			newBitmap = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			Paint paint = new Paint();
			Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()));

			paint.setAntiAlias(true);
			// Clears the new bitmap to transparent and paints an opaque rounded rectangle as a
			// mask. The source is then drawn with SRC_IN, so only pixels inside the rounded shape
			// keep their colour and the corners stay transparent.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(Color.BLACK);

			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, dst, paint);
		} catch (Exception e) {
			newBitmap = bitmap;
		}
		return newBitmap;
	}

	private static class FadeInListener extends SimpleImageLoadingListener {

		/**
		 * Shared by every FadeInListener and synchronized for callbacks on different threads; each
		 * URI is stored once.
		 */
		static final List<String> loadedUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					loadedUris.add(imageUri);
				}
				// The fade runs on every completed load with a non-null bitmap, whether or not the
				// URI was seen before. view must be an ImageView, or the cast above throws.
				FadeInBitmapDisplayer.animate(imageView, 1000);
			}
		}

	}

	public static Bitmap downloadBitmap(String imgUrl)
			throws InterruptedException, IOException {
		Bitmap bitmap = null;
		URL fileURL;
		HttpURLConnection conn;
		InputStream inputStream;
		fileURL = new URL(imgUrl);
		conn = (HttpURLConnection) fileURL.openConnection();
		// Both timeouts are 5000 ms; a timeout reaches the caller as an IOException.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setDoInput(true);
		// Thread.sleep throws InterruptedException if the thread has been interrupted, so this
		// sleep and the one in the loop let a cancelled download stop before connecting and
		// between chunks.
		Thread.sleep(1L);
		try {
			conn.connect();
			inputStream = conn.getInputStream();
			try {
				int length = conn.getContentLength();
				// An unknown length (-1) skips reading entirely, and the method returns null.
				if (length != -1) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[512];
					int readLen = 0;
					int remaining = length;
					// Reads no more than the declared length, in chunks of up to 512 bytes; for
					// 1300 bytes that is 512, 512, then 276. If the stream ends early, the loop
					// stops and the partial data is decoded; BitmapFactory returns null for data
					// it cannot decode.
					while (remaining > 0
							&& (readLen = inputStream.read(buffer, 0,
									Math.min(buffer.length, remaining))) > 0) {
						Thread.sleep(1L);
						out.write(buffer, 0, readLen);
						remaining -= readLen;
					}
					byte[] imgData = out.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				}
			} finally {
				inputStream.close();
			}
		} finally {
			conn.disconnect();
		}
		return bitmap;
	}

	public static Bitmap getCachedBitmap(String imgUrl) {
		// loadImageSync blocks the calling thread until the loader has the image.
		Bitmap bmp = imageLoader.loadImageSync(imgUrl);
		return bmp;
	}
	
	/**
	 * Holds 1, the listenerType value that display maps to FadeInListener.
	 */
	public static int defaultListenerType = 1;

}
