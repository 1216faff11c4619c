/*
 * Holds a list of goods categories, each an integer id with a name.
 */
package com.raltebex.client.bean;

import java.util.List;

public class GoodsTypeList {

	public List<GoodsType>	list;

	public class GoodsType {

		public int		category_id;	// 类的id

		public String	category_name;	// 类的名字
	}
}
