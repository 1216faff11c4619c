/*
 * Carries app update info that is parsed with fastjson.
 */
package com.raltebex.client.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class Update {
	@JSONField(name = "updateType")
	public int mUpdateType;
	@JSONField(name = "newAppVersion")
	public String mNewAppVersion;
	@JSONField(name = "updateMsg")
	public String mUpdateMsg;
	@JSONField(name = "downloadUrl")
	public String mDownloadUrl;
@Override
public String toString() {
	// Quotes the string fields but not the int, so a null string prints as 'null' inside the
	// quotes.
	return "Update{" +
			"mUpdateType=" + mUpdateType +
			", mNewAppVersion='" + mNewAppVersion + '\'' +
			", mUpdateMsg='" + mUpdateMsg + '\'' +
			", mDownloadUrl='" + mDownloadUrl + '\'' +
			'}';
}
}
