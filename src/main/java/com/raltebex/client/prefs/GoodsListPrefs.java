/*
 * Persists one int counter in the "goodslist" preferences file, under a key of the same name; it
 * reads as 0 until first written.
 */
package com.raltebex.client.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 商品列表次数SharedPreferences
 */
public class GoodsListPrefs {

	private Context context;

	public GoodsListPrefs(Context context) {
		this.context = context;
	}

	public int getGoodsListCount() {
		SharedPreferences sp = context.getSharedPreferences("goodslist", 0);
		return sp.getInt("goodslist", 0);
	}

	public void incrementGoodsListCount(int count) {
		SharedPreferences sp = context.getSharedPreferences("goodslist", 0);
		Editor editor = sp.edit();
		// Writes the argument plus one, so passing the current value 2 stores 3.
		editor.putInt("goodslist", ++count);
		editor.commit();
	}
}
