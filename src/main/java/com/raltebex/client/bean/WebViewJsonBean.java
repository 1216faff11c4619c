/*
 * Holds share data fields: the title, content, picture, thumbnail and link, the chosen share item
 * with its tag and url, a boolean flag and spare params strings.
 */
package com.raltebex.client.bean;

public class WebViewJsonBean {
	public String title;
	public String content;
	public String pic;
	public String thumbnail;
	public String link;
	public int shareindex;//分享项的选择 微信好友， 朋友圈， 短信，邮件
	public String tag;//分享的唯一标签
	public String url;//分享子项的url
	public boolean thridshare;
	public String standby;
	public String params;
	public String params1;
	
	public String params2;
	public String params3;
}
