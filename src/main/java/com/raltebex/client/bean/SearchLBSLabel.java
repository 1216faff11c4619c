/*
 * Lists location labels as id and data strings, and only the nested LableList is Serializable, not
 * the outer class.
 */
package com.raltebex.client.bean;

import java.io.Serializable;
import java.util.List;

public class SearchLBSLabel {
	public List<LableList> list;
	public int total;
	
	public static class LableList implements Serializable{
		public String lbs_id;
		public String lbs_data;
	}
}
