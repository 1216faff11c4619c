package com.raltebex.client.comm;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

/**
 * Intent and Uri helpers for picking and taking pictures.
 */
public class IntentUtils {

	/** True when some installed activity can handle the intent. */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static boolean canResolveIntent(Context context, Intent intent) {
		return isIntentAvailable(context, intent);
	}

	/** The file path behind a file:// or a media content:// Uri; null when none. */
	public static String getPathFromUri(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	public static String getImagePath(Uri uri, Context context) {
		return getPathFromUri(uri, context);
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		return DisplayUtil.getDisplayMetrics(activity);
	}
}
