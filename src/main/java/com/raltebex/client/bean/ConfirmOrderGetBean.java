package com.raltebex.client.bean;

import java.math.BigDecimal;
import java.util.List;

public class ConfirmOrderGetBean {

	public ShoppingCartShopPojo     shoppingCartShop;                       // 商户
	        public int                     coupon_num;                    // 优惠券数量
	        public int                     pay_methods;                   // 支付方式
	        public int                     is_vfcode;                     // 是否需要输入验证码
	/**
	 * Totals here are BigDecimal, not text; compare with compareTo, since equals also checks
	 * scale, so 1.0 and 1.00 differ.
	 */
	public BigDecimal total_price;// 商品总价
	public BigDecimal               lgs_price;                          //邮费
	public String                    invoice_top;                    // 发票抬头
	public String                   order_remark;	
	public String                    coupon_tips;                    // 优惠券提示
	/**
	 * Reuses HistoryAddressInfo.AddressInfo, whose id is a String.
	 */
	public HistoryAddressInfo.AddressInfo                 shoppingAddress;                    // 地址
	/**
	 * Boxed Byte, so it can be null, and unboxing null throws NullPointerException.
	 */
	public Byte        is_have_address; 
    public int shop_id;
    /**
     * An unset value is 0, the default state.
     */
    public int is_show_coupon;    //默认-0   1-有可用优惠券   2-没有可用优惠券
	public List<BuyProduct>               buyProductList;
	public List<ActivityListItem>                activityList;
	public List<String>  labelList;                   //标签列表
	public Coupon  coupon;
	public class ActivityListItem {
		public String act_name;// 活动名称
		public int act_type;// 活动类型 0无订单活动 1 返代金券活动  2满减 3 拆单按最佳实践  4 现货活动  5会员价格 6随单赠   7任性购
		public String min_price;// 最小折扣
		public String act_coupon_id; //存活动id
		public String log_desc;// 活动描述
		public String is_online_pay;// 是否在线支付
		public int activity_id;// 活动id
		public int activity_rule_id;// 规则ID
		public String activity_info;// 活动描述
		public String disable_coupon;// 不可用与优惠券
		public String discount_price;
	}
	public class Coupon {
		public int coupon_type;       // 返回类型 0 优惠券 1 首单返券 2 满送 3 免配送费券 4 爆款大礼包
		public String coupon_name; // 优惠券名称
		public String coupon_price; // 面值
		public String min_price; // 最低使用金额
		public int is_online_pay; // 是否网络支付订单 0 否 1是
		public String info; // 优惠券描述
		public String sn; // SN
		public int id; // 明细表id
}
}
