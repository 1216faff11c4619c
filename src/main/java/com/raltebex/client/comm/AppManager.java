/*
 * Keeps a record of the open activities in one static stack, newest last, so code anywhere can
 * find the top activity or one of a given class and finish one, some or all of them. Activities
 * enter and leave the record only through addActivity and removeActivity. finishActivity removes
 * the activity from the stack before finishing it, and the bulk finish methods rely on that
 * removal to end their loops.
 */
package com.raltebex.client.comm;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用中打开的 Activity 栈：添加、查找、结束、退出应用
 */
public class AppManager {

	private static final Stack<Activity> activityStack = new Stack<Activity>();
	private static final AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public Activity getTopActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** The most recently opened activity of that class, or null. */
	public Activity getActivity(Class<?> cls) {
		// Walks from the top down, so the newest match wins; class equality means a subclass does
		// not match.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).getClass().equals(cls)) {
				return activityStack.get(i);
			}
		}
		return null;
	}

	public Activity findActivity(Class<?> cls) {
		return getActivity(cls);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/** Finishes every open activity of that class. */
	public void finishActivity(Class<?> cls) {
		// Loops over a copy, since finishActivity removes entries from the stack during the loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/** Finishes the activities above the newest one of that class. */
	public void finishToActivity(Class<?> cls) {
		// If no activity of that class is open, this finishes everything and empties the stack.
		while (!activityStack.isEmpty() && !activityStack.lastElement().getClass().equals(cls)) {
			finishActivity(activityStack.lastElement());
		}
	}

	public void finishAllExcept(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	public void exitApp(Context context) {
		finishAllActivity();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(context.getPackageName());
	}
}
