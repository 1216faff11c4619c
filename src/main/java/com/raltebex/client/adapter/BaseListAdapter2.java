/*
 * Base list adapter that stores a context, a backing list and an optional extra value of a second
 * type. It supplies the count, item lookup and position-as-id, and subclasses still provide
 * getView.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter2<T, Q> extends BaseAdapter {

	public List<T> items;
	public Q extra;
	public Context context;

	public BaseListAdapter2(Context context, List<T> list, Q extra) {
		super();
		this.context = context;
		this.items = list;
		this.extra = extra;
	}

	/**
	 * This constructor leaves extra null.
	 */
	public BaseListAdapter2(Context context, List<T> list) {
		super();
		this.context = context;
		this.items = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never asks for an item in that case.
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
