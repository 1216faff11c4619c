/*
 * Reads an activity's default display metrics once, in the constructor, and caches them for the
 * getters. The setters only overwrite the cached fields and never read the display again, so
 * width, height and density reflect the moment of construction. Status bar height is measured
 * again on each call from the window's visible frame.
 */
package com.raltebex.client.comm;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class ActivityDisplayInfo {
    // 屏幕宽度
    private int screenWidth;
    // 屏幕高度
    private int screenHeight;
    // 屏幕像素密度比 0.75/1.0/1.5/2.0
    private float density;
    // 屏幕像素密度DPI（120/160/240/320）
    private int densityDpi;
    // 和相关activity绑定，获取Display及metrics对象
    private Activity activity;

	public ActivityDisplayInfo (Activity activity) {
		super();
		this.activity = activity;
		// Reads through the activity's window manager, so the activity must be assigned before
		// this call.
		readDisplayMetrics();
	}

	private void readDisplayMetrics() {
		DisplayMetrics metric = new DisplayMetrics();
		// getMetrics fills the passed object in place; widthPixels and heightPixels are in
		// physical pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.screenWidth = metric.widthPixels;
		this.screenHeight = metric.heightPixels;
		this.density = metric.density;
		this.densityDpi = metric.densityDpi;
	}


	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		// Affects only later getStatusBarHeight calls; the cached metrics stay as read from the
		// first activity.
		this.activity = activity;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public float getDensity() {
		return density;
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public int getDensityDpi() {
		return densityDpi;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		Rect frame = new Rect();
		// The top edge of the visible display frame is taken as the status bar height, so the
		// result is 0 whenever that top is 0.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		if (frame.top != 0) statusBarHeight = frame.top;
		return statusBarHeight;
	}
}
