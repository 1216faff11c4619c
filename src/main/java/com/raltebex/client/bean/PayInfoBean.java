/*
 * Gives the amount to pay and the list of payment ways, each with a description, a discount and a
 * channel code.
 */
package com.raltebex.client.bean;

import java.util.List;

public class PayInfoBean {
	public List<PaywayItem> payActivityList;
	public float paid_amount;
	public class PaywayItem{
		public String pay_desc;
		public float pay_discount;
		//支付方式
		//1支付宝支付
		//2微信支付
		//3银联快捷支付
		public int pay_channel;
	}
}
