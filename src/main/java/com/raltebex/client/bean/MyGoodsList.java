/*
 * Holds one shop's goods listing as plain public fields with no logic. It has top-level shop
 * fields, a ShopInfo block that repeats most of them, and goods reached either directly through
 * goodsList or grouped by category through list. Each Goods carries its own promotion entries as
 * PactList, and each GoodsType carries LableList labels. Every type here is Serializable, and each
 * nested class is static, so instances can be built and serialized without an outer MyGoodsList.
 */
package com.raltebex.client.bean;

import java.io.Serializable;
import java.util.List;

public class MyGoodsList implements Serializable {
	public int total;
	public ShopInfo shopInfo;
	public String shop_id;
	public String sact_url;
	public String sact_id;
	public String sact_img;
	public String shop_name;
	public String mobile;
	public String sub_title;
	public int is_select;
	public String is_busy;
	public String mobile1;
	public String is_business;
	/**
	 * These amounts are double, while Goods.min_price and goods_price are String, so comparing
	 * them needs a parse first.
	 */
	public double minimum;
	public double free;
	public int proCount;
	public List<GoodsType> list;
	public List<Goods> goodsList;

	public static class Goods implements Serializable {
		public int goods_id;
		public String min_price;
		public String goods_name;
		public String goods_price;
		public int shop_id;
		public int stock;
		public String goods_thumb;
		public String sub_title;
		public List<PactList> pact_list;
	}

	public static class GoodsType implements Serializable {
		public int proCount;
		public String goods_type_name;
		public int category_id;
		public List<Goods> goodsList;
		public List<LableList> labelList;
	}

	public static class LableList implements Serializable {
		public int labelId;
		public String labelName;
	}

	public static class PactList implements Serializable {
		public String title;
		public String act_content;
		public int act_type;
		public String color;
		public String min_price;
		public String iconUrl;
	}

	public static class ShopInfo implements Serializable {
		public String shop_id;
		public String sact_url;
		public String sact_id;
		public String sact_img;
		public String shop_name;
		public String mobile;
		public String sub_title;
		public int is_select;
		public String is_busy;
		public String mobile1;
		public String is_business;
		public double minimum;
		public double free;
		public double delivery;
	}


}
