/*
 * Holds two string fields, is_have_qq and is_have_weChat, with no logic.
 */
package com.raltebex.client.bean;

public class WapIsInstallClient {
	public String is_have_qq;
	public String is_have_weChat;
}
