package com.raltebex.client.bean;

import java.util.List;

/**
 * 根据百度地图返回的坐标查询附近地址
 * 
 * 
 */
public class GeoCoderInfo {

	/**
	 * An unset status is also 0, so an empty object looks like a normal result.
	 */
	public int				status;	// 0 正常 1-非法请求
	public GeoCoderResult	result;	// 具体结果

	public class GeoCoderResult {

		public GeoCoderLocation		location;			// 地理位置
		public String				formatted_address;	// 格式化后地址描述
		public String				business;			// 类型
		public AddressComponent		addressComponent;	// 地址组成
		public String				sematic_description; //  标准地址
		public int					cityCode;			// 城市代码
		public List<PoiRegions>		poiRegions;			// 所属区域
		public List<Pois>			pois;				// 附近的地址
	}

	public class GeoCoderLocation {

		/**
		 * Coordinates are text; parse them before any math.
		 */
		public String	lng;	// 经度
		public String	lat;	// 纬度
	}

	public class AddressComponent {

		public String	country;		// 国家
		public int		country_code;	// 国家码
		public String	direction;		// 方向
		public String	distance;		// 与附近建筑路口的距离
		public String	province;		// 省份
		public String	city;			// 城市
		public String	street_number;	// 门牌号
		public String	district;		// 区县
	}

	/**
	 * Has no fields, so each region entry carries no data.
	 */
	public class PoiRegions {

	}

	public class Pois {

		public String	addr;			// 地址
		public String	cp;				// 供应商
		public String	direction;		// 距离参考点的方位关系
		public String	distance;		// 距离参考点的距离
		public String	name;			// POI名称
		public Point	point;			// 该POI的坐标信息
		public String	poiType;		// POI的类型
		public String	tel;			// 电话
		public String	uid;			// POI的UID
		public String	zip;			// 邮编
	}

	public class Point {

		/**
		 * Point coordinates are text as well.
		 */
		public String	x;	// X坐标（单位是米)
		public String	y;	// Y坐标
	}

}
