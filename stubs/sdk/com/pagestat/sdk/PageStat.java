// Stand-in for a page-statistics SDK's PageStat (com.pagestat.sdk): accepts the app's page call and sends nothing.
package com.pagestat.sdk;

import android.content.Context;

public class PageStat {

	public static void onPageEnd(Context context, String pageName) {
	}
}
