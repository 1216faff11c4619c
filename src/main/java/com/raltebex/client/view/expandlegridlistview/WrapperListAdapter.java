/*
 * Passes each ListAdapter call through to the wrapped adapter, so a subclass can override just the
 * calls it changes, such as getView, and inherit the rest.
 */
package com.raltebex.client.view.expandlegridlistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Adapter that hands every call to the wrapped adapter; subclasses change getView.
 */
public abstract class WrapperListAdapter extends BaseAdapter {

	/**
	 * Every call goes to this adapter; it is fixed at construction.
	 */
	protected final ListAdapter wrapped;

	public WrapperListAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
	}

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrapped.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers register on the wrapped adapter, so the list hears that adapter's change
		// notices directly; notifyDataSetChanged on this wrapper reaches none of the observers
		// registered here.
		wrapped.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		wrapped.unregisterDataSetObserver(observer);
	}
}
