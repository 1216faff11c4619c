/*
 * Reads default-display metrics through an activity's window manager and exposes width, height,
 * density and DPI, taking a fresh reading on each call.
 */
package com.raltebex.client.comm;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {
	/**
	 * 根据context指向的Activity对象，获取一个DisplayMetrics对象
	 */

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		// A non-null context must be an Activity or the cast throws ClassCastException; a null
		// context returns the unfilled object, whose fields are all 0, so every getter below
		// returns 0.
		if (context != null) {
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
		}
		return metric;
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		int width = getDisplayMetrics(context).widthPixels;
		return width;
	}

	/**
	 * 获取屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		int height = getDisplayMetrics(context).heightPixels;
		return height;
	}

	/**
	 * 获取屏幕像素密度比 0.75/1.0/1.5/2.0
	 */
	public static float getDensity(Context context) {
		float density = getDisplayMetrics(context).density;
		return density;
	}

	/**
	 * 获取屏幕像素密度DPI 例如：如果像素密度是1.5，则返回DisplayMetrics.DENSITY_HIGH(240)
	 * 像素密度DPI（120 / 160 / 240）
	 */
	public static int getDensityDpi(Context context) {
		int densityDpi = getDisplayMetrics(context).densityDpi;
		return densityDpi;
	}

}
