/*
 * Offers an init method whose body is empty, so calling it has no effect.
 */
package com.raltebex.client.comm;

import android.annotation.TargetApi;
import android.os.Build;

/** 
 * 兼容性设置工具类
 *
 */
public class CompatUtil {
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	public static void init() {
	}

}
