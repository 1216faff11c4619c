/*
 * Both fields are set in the constructor and read by the observers that receive the bean.
 */
package com.raltebex.client.observer.bean;

/**
 * 支付结果通知：订单号与支付方式（1 微信，其他 支付宝）
 */
public class PayResultObserverBean {
	public String mOrderId;
	public int mPayWay;

	public PayResultObserverBean(String orderId, int payWay) {
		mOrderId = orderId;
		mPayWay = payWay;
	}
}
