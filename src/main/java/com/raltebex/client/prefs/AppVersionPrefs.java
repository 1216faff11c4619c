/*
 * Wraps the "count" preferences file, which holds an int counter under "count" and the last saved
 * app version code under "versioncode"; both read as 0 until they are written.
 */
package com.raltebex.client.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * APP版本号SharedPreferences
 */
public class AppVersionPrefs {

	private Context context;

	public AppVersionPrefs(Context context) {
		this.context = context;
	}

	public int getCount() {
		SharedPreferences sp = context.getSharedPreferences("count", 0);
		return sp.getInt("count", 0);
	}

	/**
	 * Stores the argument plus one rather than the stored value plus one, so passing a current
	 * count of 4 stores 5.
	 */
	public void incrementCount(int count) {
		SharedPreferences sp = context.getSharedPreferences("count", 0);
		Editor editor = sp.edit();
		editor.putInt("count", ++count);
		// commit writes synchronously, so the value is persisted when this returns.
		editor.commit();
	}

	public void reset() {
		SharedPreferences sp = context.getSharedPreferences("count", 0);
		Editor editor = sp.edit();
		editor.putInt("count", 0);
		editor.commit();
	}

	/**
	 * 获取包名和版本号
	 * 
	 * @return PackageInfo
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

		// If the lookup fails, an empty PackageInfo whose versionCode is 0 is returned, so callers
		// never receive null.
		if (pi == null) {
			pi = new PackageInfo();
		}

		return pi;
	}
	
	/**
	 * 保存版本号 
	 */
	public void saveVersionCode(){
		PackageInfo pi = this.getPackageInfo();
		int cvCode = pi.versionCode;
		SharedPreferences sp = context.getSharedPreferences("count", 0);
		Editor editor = sp.edit();
		editor.putInt("versioncode", cvCode);
		editor.commit();
	}
	
	/**
	 * 获取保存的版本号
	 */
	public int getVersionCode(){
		SharedPreferences sp = context.getSharedPreferences("count", 0);
		return sp.getInt("versioncode", 0);
	}
}
