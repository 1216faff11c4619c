package com.raltebex.client.comm;

import android.app.Activity;

/**
 * Screen transition helpers.
 */
public class ActivityHelper {

	/** Plays the "back" transition after an activity calls finish(). */
	public static void afterFinish(Activity activity) {
		DialogHelper.animateLastPage(activity);
	}
}
