/*
 * Lists regions, each with a string id, name and code.
 */
package com.raltebex.client.bean;

import java.util.List;

public class RegionInfo {
	public List<Region> list;

	public static class Region {
		public String id;
		public String region_name;
		public String region_code;
	}
}
