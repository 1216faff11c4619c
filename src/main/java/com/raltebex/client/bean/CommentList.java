package com.raltebex.client.bean;

import java.util.List;

/**
 * 我的评论列表
 * 
 * 
 */
public class CommentList {
	public List<Comment>	list;	// 评论列表
	public int				total;	// 总数

	/**
	 * Static nested class, so a Comment exists without any CommentList.
	 */
	public static class Comment {
		public String		comment_id;			// 评论ID
		public String		user_name;			// 评论人
		public String		create_time;		// 评论时间 yyyy-mm-dd hh24:mi:ss
		public String		star;				// 评论星级：0：0星 1：1星 2：2星
												// 3：3星，4：4星，5：5星
		public String		content;			// 评论内容
	}
}
