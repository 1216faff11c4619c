package com.raltebex.client.bean;

import java.util.List;

/**
 * Goods detail with its shop. Prices here are text, while ShopInfo amounts are doubles.
 */
@SuppressWarnings("serial")
public class GoodsInfo {
	public ShopInfo		shopInfo;							// 对应的商户对象
	public int			goods_id;							// 商品id
	public String		goods_name;							// 商品名称
	public String		sub_title;							// 商品副标题
	public String 		goods_price;						// 商品价格
	public int			stock;								// 库存数量
	public int			is_onsale;							// 是否上架0：否，1：是
	public String		goods_desc;							// 商品描述
	public List<Pact>	pact_list;							// 活动数组
	public String		min_price;									// 最低价格
	public String		act_title;							// 活动标题
	public List<GoodsImage>	img_list;
	/**
	 * Non-static inner class; Pact below is static and needs no GoodsInfo.
	 */
	public class GoodsImage {
		public String img;
	}
	/**
	 * GoodsInfo and Pact each have their own iconUrl.
	 */
	public String iconUrl;                      //商品标签图片

	public static class Pact {
		public String	color;								// 颜色
		public int		act_type;							// 活动类型
		public String	title;								// 活动标题
		public String	act_content;						// 活动内容
		public String iconUrl ;   //活动图片
		public String min_price; //满减活动
	}
	public class ShopInfo{
		public int count; //商品数
		/**
		 * shop_id is text here, while other classes use an int shop_id.
		 */
		public String shop_id;// 商户编号
		public String shop_name;// 商户名称
		public String star; // 星级
		public String mobile; // 商户电话
		public double free; // 免费送货价格
		public double delivery; // 配送费
		public double ranges; // 配送距离
		public double minimum; // 最低消费
		public String is_busy;      //当前状态   1  空闲 2  配货 3 派送
		public String is_business;      //营业  0  营业 1  未选择时间
		public String mobile1; // 商户电话
		/**
		 * An unset shop_type is 0, which reads as agent.
		 */
		public int shop_type;	// // 酒馆类型 0 代理 1 直营 2 优选  3 便利店 4 黄牌酒馆
		public String shopTypeName;

	}
}
