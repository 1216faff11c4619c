// Stand-in for a page-statistics SDK's PageStat (com.stat.agent): accepts the app's page calls and sends nothing.
package com.stat.agent;

import android.content.Context;

public class PageStat {

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}
}
