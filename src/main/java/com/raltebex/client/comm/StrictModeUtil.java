package com.raltebex.client.comm;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * 安卓严格模式
 */
public class StrictModeUtil {
	/**
	 * 开启安卓 严格模式（当前为空实现）
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void openStrictMode() {
	}

}
