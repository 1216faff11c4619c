/*
 * Lists remark options by id and name, and total is a String here, not an int.
 */
package com.raltebex.client.bean;

import java.util.List;

public class RemarkList {
	public String total;
	public List<RemarkInfo> remarkList;
	public class RemarkInfo{
		public String remark_id;
		public String remark_name;
	}
}
