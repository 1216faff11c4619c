package com.raltebex.client.comm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.raltebex.client.network.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picture helpers: fetching a remote image, decoding local pictures at a reduced size and writing
 * the compressed copies that get uploaded into FileUtils.getCachePath().
 */
public class ImageUtils {

	/** Longest side, in pixels, of decoded and compressed pictures. */
	private static final int MAX_SIDE = 800;
	private static final int JPEG_QUALITY = 80;

	/** Blocking download of an image (not on the main thread); null when it fails. */
	public static Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(NetUtil.route(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes a local picture, reduced so that its longest side is at most MAX_SIDE. */
	public static Bitmap loadBitmap(String path, Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = 1;
		while (side > MAX_SIDE * opts.inSampleSize) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap loadLocalBitmap(String path, Context context) {
		return loadBitmap(path, context);
	}

	/** Writes a reduced JPEG copy of the picture at path; returns its path, or null on failure. */
	public static String compressImage(Context context, String path) {
		Bitmap bitmap = loadBitmap(path, context);
		if (bitmap == null) {
			return null;
		}
		return writeJpeg(bitmap, "thumb_" + System.currentTimeMillis() + ".jpg");
	}

	public static String createThumbnail(Context context, String path) {
		return compressImage(context, path);
	}

	public static String getThumbnailPath(Context context, String path) {
		return compressImage(context, path);
	}

	public static String createTempImage(Context context, String path) {
		return compressImage(context, path);
	}

	/** Saves the bitmap as head_<kind>.jpg in the cache folder; returns its path, or null. */
	public static String saveBitmap(Bitmap bitmap, int kind) {
		if (bitmap == null) {
			return null;
		}
		return writeJpeg(bitmap, "head_" + kind + ".jpg");
	}

	private static String writeJpeg(Bitmap bitmap, String name) {
		File file = new File(FileUtils.getCachePath(), name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
