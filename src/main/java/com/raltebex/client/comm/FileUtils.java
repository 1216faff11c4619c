package com.raltebex.client.comm;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers: storage check, the app's picture cache folder and stream reading.
 */
public class FileUtils {

	/** True when external storage is mounted and writable. */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The folder where compressed pictures are written (created on demand). */
	public static String getCachePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "raltebex/cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/** Deletes the files inside the folder at path (the folder itself stays). */
	public static void clearPath(String path) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				clearPath(f.getAbsolutePath());
			}
			f.delete();
		}
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String readStream(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
