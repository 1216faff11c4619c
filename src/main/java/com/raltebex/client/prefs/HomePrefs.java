/*
 * Persists one int counter under "home" in its own preferences file; it reads as 0 until first
 * written.
 */
package com.raltebex.client.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 首页次数
 */
public class HomePrefs {

	private Context context;

	public HomePrefs(Context context) {
		this.context = context;
	}

	public int getHomeCount() {
		SharedPreferences sp = context.getSharedPreferences("home", 0);
		return sp.getInt("home", 0);
	}

	public void incrementHomeCount(int count) {
		SharedPreferences sp = context.getSharedPreferences("home", 0);
		Editor editor = sp.edit();
		// The stored value is the argument plus one, so passing 0 stores 1.
		editor.putInt("home", ++count);
		editor.commit();
	}
}
