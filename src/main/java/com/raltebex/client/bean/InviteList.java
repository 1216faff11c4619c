/*
 * Holds an int total and a list of invitation summaries; the static item class needs no enclosing
 * instance.
 */
package com.raltebex.client.bean;

import java.util.List;

public class InviteList {

	public List<InviteInfor>	list;

	public int					total;

	public static class InviteInfor {
		public int		is_end;
		public String	address;

		public String	theme;

		public int		person_number;

		public int		inviter_id;

		public String	start_time;

		public String	pay_type;
	}
}
