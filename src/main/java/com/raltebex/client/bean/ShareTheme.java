/*
 * Lists share themes by int id and name, together with a total.
 */
package com.raltebex.client.bean;

import java.util.List;

public class ShareTheme {

	public List<Theme> list;
	public int total;

	public static class Theme {
		public int theme_id;
		public String theme_name;
	}
}
