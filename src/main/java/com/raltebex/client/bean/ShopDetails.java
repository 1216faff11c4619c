/*
 * Describes one shop's profile: contact numbers, hours, location, fees, service flags and its
 * activity list as Act entries.
 */
package com.raltebex.client.bean;

import java.util.List;

public class ShopDetails {
	public String shop_id;
	public String shop_name;
	public String image;
	public String mimage;
	public String address;
	public String mobile;
	public String mobile1;
	public String sub_title;
	public int is_coupon;
	/**
	 * minimum is a String, while free and delivery are float, so fee math mixes parsed values with
	 * numeric ones.
	 */
	public String minimum;
	public float free;
	public float delivery;
	public String business_hours_from;
	public String business_hours_to;
	public String star;
	/**
	 * The coordinates are kept as strings.
	 */
	public String latitude;
	public String longitude;
	public String distance;
	public String is_business;
	public List<Act> act_list;
	public String act_image;
	public int is_compensation;
	public int is_invoice;
	public int is_card_pay;
	public int is_online_pay;

	public static class Act {
		public String act_content;
		public String title;
		public String color;
		public int act_type;
	}

	public int shop_type;// 1.中餐2.西餐。。。
	public String shopTypeName;
	public String comment_count;
}
