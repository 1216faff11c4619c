package com.raltebex.client.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

/**
 * Legacy UI helpers, and the shared state of the legacy report dialog (ReportHandler): the
 * context it shows in, the chosen reason, what is reported and the handler told the outcome.
 */
public class UIUtil {

	/** Context the report dialog and its toasts use. */
	public static Context contt;
	/** Receives the report outcome (6 success, 7 failure, -1 exception). */
	public static Handler submitHandler;
	/** What is reported: the kind and the id of the reported item. */
	public static Object type_report;
	public static Object type_report_id;
	/** The reason chosen in the report dialog. */
	public static String reason_id;
	public static String reason_name;

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The "next page" transition, after startActivity. */
	public static void setGoActivityAnim(Activity activity) {
		DialogHelper.animateNextPage(activity);
	}

	/** A dialog to close together with the server's message or the failure. */
	public static class DialogAndStringBean {
		public Dialog dialog;
		public String err_msg;
		public AppException exception;

		public DialogAndStringBean(Dialog dialog, String err_msg, AppException exception) {
			this.dialog = dialog;
			this.err_msg = err_msg;
			this.exception = exception;
		}
	}
}
