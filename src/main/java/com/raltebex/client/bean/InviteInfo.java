/*
 * Holds a total and a list of invitation summaries. Apart from partic_number, every field here is
 * kept as a String, including the ids, ages and counts, so numeric use needs parsing.
 */
package com.raltebex.client.bean;

import java.util.List;

public class InviteInfo {

	public String total;
	public List<Invite> list;

	public class Invite {
		public String invite_id;
		public String theme_name;
		public String user_id;
		public String user_age;
		public String state;
		public String start_time;
		public int partic_number;
		public String distance;
		public String user_image;
		public String pay_type;
		public String user_name;
		public String follower_state;
		public String partic_state;
		public String user_sex;
		public String follower_number;
		public String person_number;
		public String image_url;
	}
}
