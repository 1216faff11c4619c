/*
 * Holds an ad list and a location list, and each item has an id, an image address and a jump URL.
 * Both inner classes are non-static, so serializing an item also serializes its enclosing HomeAd.
 */
package com.raltebex.client.bean;

import java.io.Serializable;
import java.util.List;

public class HomeAd implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<AdList>		ad_list;
	public List<LBS_list>	lbs_list;

	public class AdList implements Serializable {
		private static final long serialVersionUID = 1L;
		public int		ad_id;									// 广告id
		public String	ad_img;									// 图片地址
		public String	ad_url;									// 页面跳转地址
	}

	public class LBS_list implements Serializable {
		private static final long serialVersionUID = 1L;
		public int		ope_id;									// 地址id
		public String	ope_img;								// 图片地址
		public String	ope_url;								// 页面跳转地址
	}
}
