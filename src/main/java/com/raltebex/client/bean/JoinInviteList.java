/*
 * Holds an int total and a list of joined invitations, each with its inviter id, approval and end
 * flags, and event details.
 */
package com.raltebex.client.bean;

import java.util.List;

public class JoinInviteList {

	public List<JoinInvite>	list;

	public int				total;

	public static class JoinInvite {
		public String	theme;

		public String	address;

		public String	person_number;

		public int		inviter_id;

		public int		is_agree;	// 是否同意 0：正在审核 1：同意 2：不同意

		public int		is_end;		// 第四个页签：0：未结束 1：结束

		public String	start_time;

		public String	pay_type;
	}
}
