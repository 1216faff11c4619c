// Stand-in for the Baidu Mobile Stat SDK's StatService: accepts the app's screen and page calls and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	/** Called when a screen resumes. */
	public static void onResume(Context context) {
	}

	/** Called when a screen pauses. */
	public static void onPause(Context context) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}
}
