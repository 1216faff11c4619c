package com.raltebex.client.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Order confirmation data. Amounts such as pay_price and total_price are text, while
 * ShoppingCartShop fees are floats; convert before comparing them.
 */
@SuppressWarnings("serial")
public class ConfirmOrderBean implements Serializable {

	public ShoppingCartShop	shoppingCartShop;	// 商户
	public String			pay_price;			// 需支付总价
	public String			total_price;		// 商品总价
	public String			order_sn;			// 订单SN号
	public int				id;					// 订单表Id
	public String			invoice_top;		// 发票抬头
	public int				status;				// 状态
	public int				pay_methods;		// 支付方式
	public int				is_vfcode;			// 是否需要输入验证码 0：否，1：是
	public Coupon			coupon;				// 优惠券
	/**
	 * Elements are untyped Object, so callers must cast each one.
	 */
	public List<Object>		orderLogList;
	public int is_first_order; //0不是新用户,1为新用户
	/**
	 * Also untyped; its shape is not fixed by this class.
	 */
	public Object			orderCommentMap;
	public List<ActivityListItem>	activityList;
	public List<BuyProDucteListItem>	buyProductList;

	/**
	 * This outer discount_price is separate from the one inside ActivityListItem.
	 */
	public String			discount_price;		// 活动优惠文字
	public String order_remark;
	public ShoppingAddress  shoppingAddress;
	/**
	 * Fixed serialVersionUID; changing it stops older serialized copies from being read back.
	 */
	private static final long serialVersionUID = -4154276951660480243L;
	/**
	 * The item classes below are non-static and keep a reference to their ConfirmOrderBean.
	 */
	public class ActivityListItem implements Serializable {
		public String	act_name;// 活动名称
		public int	act_type;// 活动类型
		public String	min_price;// 最小折扣
		public String	act_coupon_id;// 活动券id
		public String	log_desc;// 活动描述
		public String	is_online_pay;// 是否在线支付
		public int	activity_id;// 活动id
		public int	activity_rule_id;// 规则ID
		public String	activity_info;// 活动描述
		public String	disable_coupon;// 不可用与优惠券
		public String  discount_price;
	}
	public class BuyProDucteListItem implements Serializable {
	public int	goods_id	;//	商品ID 商品表
	public String	goods_name;//商品名称
	public String	goods_price	;//	下单价格
	public int	buy_no;//购买数量
	public int	is_onsale	;//	是否上下架 0：否，1：是
	public int	is_gived;//是否赠品  0:非赠品，1:普通赠品, 2:团购赠品
	public String	bar_code;//商品条形码
	public String sub_title;// 副标题
	public int     category_id;             //商品类型  //商品属性 1零售 2新品 3团购, 4推荐 5热销
	}
	public class ShoppingCartShop implements Serializable {
		public int		shop_id;				// 商户ID
		public String	shop_name;				// 商户名字
		public String	latitude;				// 地址纬度
		public String	longitude;				// 地址经度
		public String	shop_mobile;			// 联系手机
		public String	shop_mobile1;			// 联系固话
		/**
		 * minimum is a whole number while free and delivery are floats.
		 */
		public int		minimum;				// 起送金额
		public float	free;					// 免配送费
		public float	delivery;				// 配送费
		public int		minutes;				// 配送时间 单位:分钟
		public String	business_hours_from;	// 营业开始时间
		public String	business_hours_to;		// 营业结束时间
		/**
		 * An unset state defaults to 0, which reads as closed.
		 */
		public int		state;					// 0:打烊 1:营业
		public int		is_invoice;				// // 是否支持发票 0:否 1：是
		public int		is_card_pay;			// 是否支持银行卡
		public int		is_online_pay;			// 是否支持网络支付
		public int 		is_business;			// 营业  0  营业 1  未选择时间
		public int is_coupon;
	}
	public class Coupon implements Serializable {
		public int		coupon_type;			// 返回类型
		public String	coupon_name;			// 优惠券名称
		public String	coupon_price;			// 面值
		public String	min_price;				// 最低使用金额
		public int		is_online_pay;			// 是否网络支付订单 0 否 1是
		public String	info;					// 优惠券描述
		public String	sn;						// SN
		public int		id;						// 明细表id
		public int		product_id;				// 商品id
	}
public class ShoppingAddress implements Serializable {
	public int id;
	public String address;
	public String 	 latitude;
	public String 	 longitude;
	public String 	 consignee;
	public String 	 mobile;	
}
}
