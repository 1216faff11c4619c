package com.raltebex.client.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 优惠券列表
 * 
 * 
 */
public class CouponList {

	public List<Coupon>	couponRetPojoList;	// 优惠券列表

	/**
	 * Serializable with a fixed serialVersionUID, although the outer CouponList is not
	 * Serializable.
	 */
	public static class Coupon     implements Serializable {
                private static final long serialVersionUID = -8485732577452536647L;
		public int		id;						// ID
		public int		act_coupon_id;			// 抵用券定义
		public int		coupon_type;			// 返回类型  0优惠券 1 首单返券 2满送 3免配送费券
		public String	coupon_name;			// 优惠券名称
		public String	coupon_price;			// 面额
		public String	min_price;				// 最低使用金额
		public int		is_online_pay;			// 是否在线支付
		public String	info;					// 描述
		public String	sn;						// SN
		/**
		 * An unset state is 0, which reads as unused.
		 */
		public int		state;					// 0 未使用 1 已经使用
		public String	ord_order_id;			// 订单ID
		public String	start_time;				// 起始日期
		public String	end_time;				// 结束日期
		/**
		 * isCanUse is camelCase, unlike its snake_case neighbours.
		 */
		public int                      isCanUse;

		public           String         cannot_reasons;

	}

}
