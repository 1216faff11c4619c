/*
 * Wraps one ShoppingCart object under the field name orderinfo.
 */
package com.raltebex.client.bean;

public class ConfirmOrderOrderInfoBean {
public ShoppingCart orderinfo;
}
