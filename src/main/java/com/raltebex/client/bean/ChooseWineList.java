package com.raltebex.client.bean;

import java.util.List;

public class ChooseWineList {
	public List<ChooseWineListItem>         list;	        //酒的列表	
	/**
	 * total is set on its own; nothing here ties it to list.size().
	 */
	public int                      total;			//列表长度
	public int      state;
	/**
	 * Non-static inner class, so each item needs an enclosing ChooseWineList.
	 */
	public class ChooseWineListItem{
		public int		     pro_id;			//商品id
		public String        pro_name;			//商品名称
		public String        pro_image;         //酒的图片
		public int           shop_id;              //店铺ID
		public String        is_busy;      //当前状态   1  空闲 2  配货 3 派送
		public String        is_business;      //营业  0  营业 1  未选择时间
		public int           shop_distance;	//距离
		public String		 shop_name;	//店铺名称
		public float 		 pro_price;	//价格
		public String        sub_title;
	}
	
}
