/*
 * Shared base for list adapters that keeps a context, an item list and an optional extra object of
 * type Q. It answers count, item and id from the list and leaves getView to each subclass.
 */
package com.raltebex.client.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T,Q> extends BaseAdapter {
	
	public Context context;
	public List<T> items;
	public Q view;
	
	public BaseListAdapter(Context context, List<T> items, Q view){
		this.context = context;
		this.items = items;
		this.view = view;
	}
	
	public BaseListAdapter(Context context, List<T> items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items == null ? 0 : items.size();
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
