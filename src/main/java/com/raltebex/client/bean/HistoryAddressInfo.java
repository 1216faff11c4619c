package com.raltebex.client.bean;

import java.util.List;

public class HistoryAddressInfo {
	public List<AddressInfo> shoppingAddressList;
	public class AddressInfo{
		/**
		 * id is text here; ConfirmOrderBean.ShoppingAddress uses an int id.
		 */
		public String id; // 地址表id
		public String ord_order_id; // 收货订单
		public String address; // 收货地址
		public String consignee; // 收货人
		public String mobile; // 收货号码
		public String street; // 街道
		public String latitude; // 纬度
		public String longitude; //经度 
	}	
}
