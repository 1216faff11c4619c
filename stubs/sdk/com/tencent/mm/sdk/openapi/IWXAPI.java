// Stand-in for the Tencent WeChat SDK's IWXAPI (see WXAPIFactory for what it answers).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** The API level of the installed WeChat client; 0 when WeChat is not installed. */
	int getWXAppSupportAPI();
}
