/*
 * Lists past search strings, one History for each entry, together with a total.
 */
package com.raltebex.client.bean;

import java.util.List;

public class SearchHistory {

	public List<History> list;
	public int total;

	public static class History {
		public String his_data;
	}
}
