/*
 * Describes the shop behind a cart: ids, contact numbers, int flags, opening hours, and the
 * minimum, free and delivery amounts as doubles.
 */
package com.raltebex.client.bean;

import java.io.Serializable;

public class ShoppingCartShopPojo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int shop_id;
	public int is_coupon;
	public String shop_name;
	public int is_invoice;
	public int is_card_pay;
	public int is_online_pay;
	public int is_business;
	public String shop_mobile;
	public String shop_mobile1;
	public int state;
	public int minutes;
	public double minimum;
	public double free;
	public double delivery;
	public String business_hours_from;
	public String business_hours_to;
}
