/*
 * Gathers the shop id, product list, activity ids, coupon detail and count, payment method and
 * shopping address id for an order.
 */
package com.raltebex.client.bean;

import java.util.List;

public class ConfirmOrderPutBean {
	public int	shop_id;					// 商户ID
	public List<BuyProduct>               buyProductList;      //商品列表
	public List<Integer>                 activityIdList;       //活动id的key
	/**
	 * This is a boxed Byte, so unlike the int fields it starts as null rather than zero.
	 */
	public Byte   is_have_weixin;
	public int coupon_detail_id;//优惠券id
	public int coupon_num;                    // 优惠券数量
	public int	pay_methods;					// 支付方式
	public int shopping_address_id;
}
