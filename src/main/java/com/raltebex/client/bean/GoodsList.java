/*
 * Plain data holder for one shop's details and its goods, where each goods entry carries its own
 * list of PactList entries; it has no logic.
 */
package com.raltebex.client.bean;

import java.util.List;

public class GoodsList {
	public String shop_name;
	public String mobile;
	public String mobile1;
	public String shop_id;
	public String is_business;
	public String sub_title;
	public String sact_img;
	public String sact_url;
	public String sact_id;
	public int free;
	public Double minimum;
	public List<Goods> list;
	
	/**
	 * Non-static inner class, so every Goods instance needs an enclosing GoodsList to be created.
	 */
	public class Goods{
		public int goods_id;
		public String goods_name;
		public String goods_price;
		public String is_main;
		public String goods_thumb;
		public int buy_no;
		public String sub_title;
		public int category_id;
		public List<PactList> pact_list;		
	}
	
	public static class PactList{
		public int act_type;
		public String act_content;
	}
}
