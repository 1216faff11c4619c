// Stand-in for a page-statistics SDK's StatAgent: accepts the app's page calls and sends nothing.
package com.stat.agent;

import android.content.Context;

public class StatAgent {

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}
}
