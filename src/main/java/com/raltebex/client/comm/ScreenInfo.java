/*
 * Gives ActivityDisplayInfo's screen width and height under the shorter names getWidth and
 * getHeight.
 */
package com.raltebex.client.comm;

import android.app.Activity;

/**
 * Legacy name of ActivityDisplayInfo.
 */
public class ScreenInfo extends ActivityDisplayInfo {

	public ScreenInfo(Activity activity) {
		super(activity);
	}

	public int getWidth() {
		return getScreenWidth();
	}

	public int getHeight() {
		return getScreenHeight();
	}
}
