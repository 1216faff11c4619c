// Stand-in for the Tencent WeChat SDK's WXAPIFactory: a device stand-in where WeChat is not installed
// (getWXAppSupportAPI() answers 0) unless the system property "raltebex.wechat.api" names the installed
// client's API level (an int, decimal or 0x hex, e.g. "0x22000001").
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static final String API_PROPERTY = "raltebex.wechat.api";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return getWXAppSupportAPI() != 0;
			}

			@Override
			public int getWXAppSupportAPI() {
				String value = System.getProperty(API_PROPERTY);
				if (value == null) {
					return 0;
				}
				try {
					return Integer.decode(value.trim());
				} catch (NumberFormatException e) {
					return 0;
				}
			}
		};
	}
}
