/*
 * Holds a String total and a list of invitation entries, all with String fields.
 * InviteListInviterAdpter parses pay_type and compares state as text.
 */
package com.raltebex.client.bean;

import java.util.List;

public class InviterListInfo {

	public String total;

	public List<InviteList> list;

	public static class InviteList {
		public String invite_id;

		public String theme_name;

		public String state;

		public String start_time;

		public String distance;

		public String image_url;

		public String invite_add;

		public String person_number;

		public String partic_number;

		public String pay_type;

		public String share_number;
	}

}
