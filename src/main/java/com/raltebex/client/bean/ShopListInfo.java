/*
 * Holds a page of shops for listing, each ShopInfo with its fees, flags and activities as ActShop
 * entries.
 */
package com.raltebex.client.bean;

import java.util.List;

public class ShopListInfo {

	public int total;
	public List<ShopInfo> list;

	/**
	 * ShopInfo and ActShop are non-static, so creating them needs outer instances: a ShopListInfo
	 * for a ShopInfo, then a ShopInfo for an ActShop.
	 */
	public class ShopInfo {
		public int shop_id;
		public String shop_name;
		public String image;
		public String star;
		/**
		 * Unlike in ShopDetails, the fees and most flags here are strings.
		 */
		public String minimum;
		public String free;
		public String delivery;
		public int shop_type;
		public String shopTypeName;
		public String is_busy;
		public String is_coupon;
		public String distance;
		public String business_hours_from;
		public String business_hours_to;
		public String is_card_pay;
		public String latitude;
		public String longitude;
		public String act_image;
		public String is_business;
		public String pro_count;
		public List<ActShop> act_list;
		public String is_invoice;
		public String is_compensation;
		public String is_online_pay;
		public String saleNum;
		public class ActShop{
			public String act_content;
			public int act_type;
			public String title;
			public String iconUrl;
			public String color;
		}
	}

}
