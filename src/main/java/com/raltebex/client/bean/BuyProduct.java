package com.raltebex.client.bean;

import java.io.Serializable;

public class BuyProduct implements Serializable{

	/**
	 * Fixed serialVersionUID; changing it stops older serialized copies from being read back.
	 */
	private static final long serialVersionUID = 1L;

	public int		goods_id;		// 商品ID 赠品商品见商品表prd_PgyGoods 非赠品对应prd_Goods
	public String	goods_name;		// 商品名
	/**
	 * The unit price is text, so parse it before any arithmetic.
	 */
	public String	goods_price;	// 商品单价
	public int		buy_no;			// 购买数量
	public int		is_onsale;		// 是否上下架 0：否，1：是
	public int		is_gived;		// 是否赠品 0:非赠品，1：普通赠品，2：团购赠品
	public String	bar_code;		// 商品编号 条形码
	public String   sub_title;      // 副标题
	
	public int                       actType;
	public int category_id;	//商品分类ID

	
}
