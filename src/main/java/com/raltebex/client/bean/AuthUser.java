/*
 * Holds a third-party user's source, open id, nickname and avatar link; toString prints those four
 * fields but leaves out unionid.
 */
package com.raltebex.client.bean;

@SuppressWarnings("serial")
public class AuthUser {
	public int		source;			// 用户来源：2qq 1新浪 3微信
	public String	open_id;		// 标识id，来源于第三方唯一识别
	public String	nickname;		// 用户昵称
	public String	head_image;		// 头像链接
	
    public String unionid;
	
	@Override
	public String toString() {
		return "AuthUser [source=" + source + ", open_id=" + open_id + ", nickname=" + nickname + ", head_image="
				+ head_image + "]";
	}
	
}
