/*
 * Holds an int total and a list of invitation entries, each with an is_share flag marking whether
 * it was shared.
 */
package com.raltebex.client.bean;

import java.util.List;

public class MineShareList {

	public List<MineShare>	list;

	public int				total;

	public static class MineShare {

		public String	street;

		public int		invite_id;

		public String	partic_number;

		public String	theme_name;

		public String	start_time;

		public String	pay_type;
		public int		is_share;						// 是否分享 0：没有分享 1 分享过
	}
}
