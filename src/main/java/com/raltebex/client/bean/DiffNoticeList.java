package com.raltebex.client.bean;

import java.util.List;

/**
 * 消息列表
 * 
 *
 */
public class DiffNoticeList {

	public List<Notice>	list;	// 消息列表
	public int			total;	// 总数

	public static class Notice {
		public int		news_id;		// 消息ID
		/**
		 * An unset type is 0, which matches none of the listed codes.
		 */
		public int		type;			// 消息类型 1:订单 2:其它（预留）3： 优惠券即将过期
		public int		type_id;		// 消息类型对应的ID返回： 1：订单ID 拿这个ID去查订单详情 2：无 3：无
		public String		title;			// 标题
		public String		url;			// 点击对应的url
		public String		create_time;	// 消息创建日期
		public int		is_read;		// 0：没看 1：已看
	}
}
