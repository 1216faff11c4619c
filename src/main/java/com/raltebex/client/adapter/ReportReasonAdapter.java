package com.raltebex.client.adapter;

import android.content.Context;

import java.util.List;

/**
 * Rows of report reasons (ReportHandler supplies getView).
 */
public abstract class ReportReasonAdapter<T, V> extends JKDBaseAdapter<T, V> {

	public ReportReasonAdapter(Context context, List<T> list) {
		super(context, list);
	}
}
