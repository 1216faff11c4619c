/*
 * Persists one int counter under the key "confirmorder" in the "cocount" preferences file; the
 * reader and the writer must both use this same file and key pair.
 */
package com.raltebex.client.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 收货次数SharedPreferences
 */
public class OrderConfirmPrefs {

	private Context context;

	public OrderConfirmPrefs(Context context) {
		this.context = context;
	}

	public int getConfirmOrderCount() {
		SharedPreferences sp = context.getSharedPreferences("cocount", 0);
		return sp.getInt("confirmorder", 0);
	}

	public void incrementConfirmOrderCount(int count) {
		SharedPreferences sp = context.getSharedPreferences("cocount", 0);
		Editor editor = sp.edit();
		// Saves the argument plus one, so passing 7 stores 8.
		editor.putInt("confirmorder", ++count);
		editor.commit();
	}
}
