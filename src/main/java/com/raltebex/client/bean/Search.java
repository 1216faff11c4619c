/*
 * Holds search results grouped by shop: each SearchShop carries its distance, status flags and
 * matching goods as Good entries.
 */
package com.raltebex.client.bean;

import java.util.List;

public class Search {

	public int state;
	public List<SearchShop> list;
	public int total;

	public static class SearchShop {
		public String shop_distance;
		public String shop_id;
		public String shop_name;
		public int is_busy;
		public int is_business;
		/**
		 * pro_count is a String, while total is an int.
		 */
		public String pro_count;
		public List<Good> pro_list;

		public static class Good {
			public String pro_id;
			public String pro_name;
			public String pro_image;
			public String pro_sub;
			public String pro_price;
			public String sub_title;
		}
	}
}
