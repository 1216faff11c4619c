package com.raltebex.client.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for list adapters over items of type T (V: the type of view the rows belong to).
 * Subclasses supply getView.
 */
public abstract class JKDBaseAdapter<T, V> extends BaseAdapter {

	public Context context;
	public List<T> list;

	public JKDBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
