/*
 * Describes one order in full: amounts as strings, the shop, the bought goods, the applied
 * activities, coupons, the delivery address, a status log, the comment and the share fields.
 * Everything here is Serializable with serialVersionUID 1L, so stored forms keep passing the
 * version check while the fields change only in compatible ways.
 */
package com.raltebex.client.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	public int status;
	public String id;
	public String order_sn;
	/**
	 * Money fields are kept as strings, so any arithmetic on them must parse them first.
	 */
	public String total_price;
	public String discount_price;
	public String paid_amount;
	public String order_remark;
	public String lgs_price;
	public String pay_price;
	public shoppingShop shoppingCartShop;
	public List<OrderGoods> buyProductList;
	public List<OrderAct> activityList;
	public Coupon coupon;
	public BackCoupon back_coupon;
	public OrderUserInfo shoppingAddress;
	public List<OrderState> orderLogList;
	/**
	 * This field holds a single OrderComment object.
	 */
	public OrderComment orderCommentMap;
	public String invoice_top;
	public int pay_methods;
	public String image_url;
	/** 是否显示去支付页面 */
	public int is_display;
	
	
//	android 分享
	public String share_title;
	public String share_desc;
	public String redirect_url;
	public int is_showdialog;

	/**
	 * Most nested classes here are non-static, so each one keeps a hidden link to its
	 * OrderDetails, and serializing one of them alone also writes that enclosing order.
	 */
	public class OrderComment implements Serializable {
		private static final long serialVersionUID = 1L;
		public String star;
		public String message;
	}

	public class shoppingShop implements Serializable {
		private static final long serialVersionUID = 1L;
		public String shop_name;
		public String shop_mobile;
		public String shop_mobile1;
		public String shop_id;
		public int is_online_pay;
	}

	public class OrderUserInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String consignee;
		public String mobile;
		public String address;
		public String street;
	}

	public class OrderGoods implements Serializable {
		/**
		 * 商品信息
		 */
		private static final long serialVersionUID = 1L;
		public String goods_name;
		/**
		 * goods_id and category_id are strings here, unlike the int ids in the listing beans.
		 */
		public String goods_id;
		public String goods_price;
		public int buy_no;
		public int is_gived;
		public String category_id;
		public String sub_title;
		public int is_onsale;
		public int actType;
	}

	/**
	 * OrderAct is the only static nested class, so it can be created and serialized without an
	 * OrderDetails.
	 */
	public static class OrderAct implements Serializable {
		private static final long serialVersionUID = 1L;
		public int act_type;
		public String act_name;
		public String discount_price;
		public String disable_coupont;
		public String min_price;
		public String act_coupon_id;
	}

	public class Coupon implements Serializable {
		private static final long serialVersionUID = 1L;
		public String coupon_price;
		public String sn;
		public String coupon_name;
		public int coupon_type;
	}

	/**
	 * Unlike in Coupon, the prices here are double, and this record adds a usability flag, an id
	 * and a bar code.
	 */
	public class BackCoupon implements Serializable {
		private static final long serialVersionUID = 1L;
		public String coupon_name;
		public int id;
		public String sn;
		public double coupon_price;
		public double min_price;
		public int coupon_type;
		public int isCanUse;
		public String info;
		public int is_online_pay;
		public int product_id;
		public String bar_code;
	}

	/**
	 * Each entry of orderLogList records who changed the order and to which status.
	 */
	public class OrderState implements Serializable {
		private static final long serialVersionUID = 1L;
		public String ord_order_id;
		/** 用户id app上是1 wap上是 2 微信上是3扫码下单是5 */
		public String user_id;
		public String log_info;
		public String create_time;
		/** 0是用户1是系统2是商家 */
		public int user_type;
		/** 订单状态：0是待提交1是提交待审核 2是审核成功，待支付
		 *  3配货4是配送完毕5拒单6是等待收货7是结束8是待服务 9是取消*/
		public int status;
		public String log_desc;
	}

}
