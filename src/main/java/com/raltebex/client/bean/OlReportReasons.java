/*
 * Lists report reasons as string id and name pairs, and ReportReason needs an enclosing instance.
 */
package com.raltebex.client.bean;

import java.util.List;

public class OlReportReasons {
	public List<ReportReason> reason_list;
	public class ReportReason {
		public String reason_id;
		public String reason_name;
	}
}
