/*
 * Carries a page of unfinished orders: a total plus OrderListItem entries, each with its product
 * lines and the int flags that control which buttons and state are shown.
 */
package com.raltebex.client.bean;

import java.util.List;

public class MyNotFinishedOrderList {

	public int total;
	public List<OrderListItem> orderList;
	
	/**
	 * This is a non-static inner class, so each instance needs an enclosing
	 * MyNotFinishedOrderList, as in outer.new OrderListItem().
	 */
	public class  OrderListItem{
		public int order_id;
		public int shop_id;
		public int  isShowCancelButton;
		public int isShowOperButton;
		public String order_sn;
		public String create_time;
		public String shop_name;
		public int order_status;
		public String stateName;
		public String stateColor;
		/** 0是保留收货，1是确认收货 */
		public int operType;
		public String operName;
		public List<OrderProductListItem> orderProductList;
		public int isWap;
		public String paid_amount;
		public int pay_methods;
		public String mobile;
		public String mobile1;
		public int isShowUrgesButton;
		public int isShowState;
		
	}
	
	public class OrderProductListItem{
		public int pro_id;
		public int buy_no;
		public String pro_price;
		public String pro_name;
	}
}
