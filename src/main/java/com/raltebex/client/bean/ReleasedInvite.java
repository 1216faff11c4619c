/*
 * Mirrors an invite the user published: the inviter's details and the invite's terms as public
 * fields with setters, plus a nested JoinList whose Person entries describe each applicant.
 */
package com.raltebex.client.bean;

import java.util.List;

/**
 * 我发布的约酒及其报名者
 */
public class ReleasedInvite {
	public String user_name;
	public int sex;
	public String address;
	public String pay_type;
	public String theme;
	public int age;
	public String start_time;
	public int inviter_id;
	public String user_img;
	/**
	 * Null until assigned; this class has no setter for it, so it is assigned on the field
	 * directly.
	 */
	public JoinList joinList;

	public static class JoinList {
		/**
		 * InviteReleaseAdapter takes a list of this element type, Person, as its rows.
		 */
		public List<Person> list;

		public static class Person {
			public int join_user_id;
			public String header_image;
			public String user_name;
			public int sex;
			public int age;
			public int is_agree;
		}
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setInviter_id(int inviter_id) {
		this.inviter_id = inviter_id;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}
}
