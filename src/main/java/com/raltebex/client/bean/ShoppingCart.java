/*
 * Groups a cart's shop with its bought products, a content string and a creation time, and is
 * Serializable with serialVersionUID 1L.
 */
package com.raltebex.client.bean;

import java.io.Serializable;
import java.util.List;

public class ShoppingCart implements Serializable {
	private static final long serialVersionUID = 1L;

	public ShoppingCartShopPojo shoppingCartShop;
	public List<BuyProduct> buyProductList;
	public String content;
	public String create_time;
}
