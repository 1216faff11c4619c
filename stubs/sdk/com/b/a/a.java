// Stand-in for the obfuscated analytics SDK class com.b.a.a (unknown SDK; BaseActivity calls a(this) on
// resume and b(this) on pause): accepts the calls and sends nothing.
package com.b.a;

import android.content.Context;

public class a {

	/** Called when a screen resumes. */
	public static void a(Context context) {
	}

	/** Called when a screen pauses. */
	public static void b(Context context) {
	}
}
