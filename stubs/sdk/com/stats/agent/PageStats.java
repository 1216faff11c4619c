// Stand-in for a page-statistics SDK's PageStats: accepts the app's page calls and sends nothing.
package com.stats.agent;

import android.content.Context;

public class PageStats {

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}
}
