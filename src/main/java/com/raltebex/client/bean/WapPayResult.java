/*
 * Pairs an order id with a pay method, both as strings.
 */
package com.raltebex.client.bean;

public class WapPayResult {

	public String orderId;
	public String payMethod;
	
}
