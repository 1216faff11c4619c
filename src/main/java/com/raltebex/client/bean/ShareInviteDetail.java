/*
 * A read-only view of one share: the poster's image and name, the text and the first image URL
 * through getters, with share_id left as a public field.
 */
package com.raltebex.client.bean;

/**
 * 一条晒约
 */
public class ShareInviteDetail {
	public int share_id;
	private String user_image;
	private String user_name;
	private String content;
	private String image_url1;

	public String getUser_image() {
		return user_image;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getContent() {
		return content;
	}

	public String getImage_url1() {
		return image_url1;
	}
}
