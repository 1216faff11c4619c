/*
 * Pairs a total with per-type notice counts, one NoticeItem for each type_id.
 */
package com.raltebex.client.bean;

import java.util.List;

public class NoticeList {
	public int total;
	public List<NoticeItem> list;

	public static class NoticeItem {
		public int type_id;
		public int notice_count;
	}
}
