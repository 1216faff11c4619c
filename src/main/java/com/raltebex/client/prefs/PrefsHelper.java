/*
 * Static typed get and put helpers over one private preferences file named by PREF_NAME. Every
 * getter returns the caller's default when the key is absent, and every setter commits
 * synchronously before it returns.
 */
package com.raltebex.client.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	
	/**
	 * Changing this name points every helper at a different, empty file, so values saved earlier
	 * would no longer be read.
	 */
	public static final String PREF_NAME = "RalteBexPref";
	
	/**
	 * 获取 boolean 持久化数据
	 */
	public static boolean getBoolean(Context context, String key, boolean v){
		final SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Reading a key that was stored with another type throws ClassCastException, so each key
		// must be written and read with a single type.
		return settings.getBoolean(key, v);
	}
	/**
	 * 存放数据为boolean类型的值
	 */
	public static void putBoolean(Context context, String key, boolean v){
		final SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, v);
		editor.commit();
	}
	
	/**
	 * 获取 long持久化数据
	 */
	public static long getLong(Context context, String key, long v){
		final SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, v);
	}
	
	/**
	 * 存放数据为 long的值
	 */
	public static void putLong(Context context, String key, long v){
		final SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, v);
		editor.commit();
	}
	
	/**
	 * 获取 int 持久化数据
	 */
	public static long getInt(Context context, String key, int v){
		final SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The stored int is widened to long on return, so callers receive a long even though
		// putInt stores an int.
		return settings.getInt(key, v);
	}
	
	/**
	 * 存放数据为 int型
	 */
	public static void putInt(Context context, String key, int v){
		final SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, v);
		editor.commit();
	}
	
	/**
	 * 从持久化文件中获取 String
	 */
	public static String getString(Context context, String key, String v){
		final SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// The default v may be null, and in that case an absent key yields null.
		return settings.getString(key, v);
	}
	
	/**
	 * 存放为String类型的值
	 */
	public static void putString(Context context, String key, String v){
		final SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, v);
		editor.commit();
	}
}
