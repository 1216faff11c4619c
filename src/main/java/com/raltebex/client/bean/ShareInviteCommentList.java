/*
 * Holds one fetched page of comments with a total count. Each ShareInviteComment exposes its
 * fields through getters, except comment_id, which is only a public field.
 */
package com.raltebex.client.bean;

import java.util.List;

/**
 * 评论列表（分页）：新鲜事和约酒的评论
 */
public class ShareInviteCommentList {
	/**
	 * Kept separate from the list: getList().size() counts only the comments held here.
	 */
	public int total;
	private List<ShareInviteComment> list;

	public List<ShareInviteComment> getList() {
		return list;
	}

	/** 一条评论；ruser_id、rnickname 是被回复的人 */
	public static class ShareInviteComment {
		public int comment_id;
		private int user_id;
		public String user_name;
		private String header_image;
		private String content;
		private String create_time;
		private int ruser_id;
		private String rnickname;

		public int getUser_id() {
			return user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getHeader_image() {
			return header_image;
		}

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}

		public int getRuser_id() {
			return ruser_id;
		}

		public String getRnickname() {
			return rnickname;
		}
	}
}
