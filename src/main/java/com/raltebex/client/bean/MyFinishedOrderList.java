package com.raltebex.client.bean;

import java.util.List;

/**
 * MyFinishedOrderList 数据
 * 
 * 
 */
public class MyFinishedOrderList {

	public List<OrderListItem>	orderList;			// 订单列表
	public int					total;				// 总数

	/**
	 * The item classes are non-static and need an enclosing MyFinishedOrderList.
	 */
	public class OrderProductListItem {

		public int		pro_id;						// 1商品ID
		public String	pro_name;					// 2商品名称
		public String	pro_price;					// 3商品价格
		public int		buy_no;						// 4购买数量

	}

	public class OrderListItem {

		public String	mobile;						// 0商户电话
		public int		order_id;					// 1订单ID
		public String	paid_amount;				// 2实际支付
		/**
		 * An unset value is 0, which reads as online payment.
		 */
		public int		pay_methods;				// 3支付方式 0在线支付 1线下支付
		public String	mobile1;
		public String	create_time;				// 下单时间
		public String	order_sn;					// 7订单号
		public int		shop_id;					// 8商户id
		public String	shop_name;					// 8商户名称
		public int		order_status;				// 8订单状态
		public String	operName;					// 14操作符的名称
		/**
		 * Codes 1 to 8 select the action; operName holds its label text.
		 */
		public int		operType;					// 15操作标志 1：取消订单，2：催单 3：去支付，4：线下支付 5：删除订单 6：去评价 7:再来一单 8分享送红包
		public List<OrderProductListItem>	orderProductList;	// 20订单列表
		/**
		 * The isShow flags are ints and read as 0 when unset.
		 */
		public int					isShowState;		// 是否显示出库配送状态
		public int					isShowOperButton;	// 是否显示操作按钮
		public int					isShowCancelButton;	// 是否显示操作 取消按钮
		public int					isShowUrgesButton;	// 是否显示 去支付或者催单按钮
		public String		stateName;					// 状态 ：已完成，待评价，已评价
		/**
		 * The colour is a hex string such as #6a6a6a.
		 */
		public String		stateColor;					// 状态文字颜色 灰  ：#b8bcbf ，黑色:#6a6a6a    ,选择了指定时间订单未开始的，可以取消的，催单的，取消，催单按钮橙色:#fa690a，划线的，红色：#e61111
		public String share_title;
		public String share_desc;
		public String redirect_url;
		public int		isWap; 
		public int		is_display; // 是否支持商品退货 1支持 0 不支持
		public String		image_url;                    // 酒馆头像url
	}	

}
