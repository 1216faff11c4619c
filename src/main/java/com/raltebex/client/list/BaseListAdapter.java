/*
 * Recycles list rows: a new row gets its ViewHolder from the creator by the item's view type and
 * keeps it in the view's tag, while a recycled row reuses the holder in its tag. Either way the
 * holder then gets the position and is rebound with getItem's data.
 */
package com.raltebex.client.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter whose rows are made and bound by ViewHolders from a ViewHolderCreator. Subclasses
 * supply the data (getCount, getItem).
 */
public abstract class BaseListAdapter<ItemDataType> extends BaseAdapter {

	protected ViewHolderCreator<ItemDataType> mViewHolderCreator;

	public BaseListAdapter() {
	}

	public BaseListAdapter(ViewHolderCreator<ItemDataType> viewHolderCreator) {
		mViewHolderCreator = viewHolderCreator;
	}

	@Override
	public abstract ItemDataType getItem(int position);

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder<ItemDataType> holder;
		// The creator must be set before the first row is drawn; the no-argument constructor
		// leaves it null.
		if (convertView == null) {
			holder = mViewHolderCreator.createViewHolder(getItemViewType(position));
			convertView = holder.createView(LayoutInflater.from(parent.getContext()));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder<ItemDataType>) convertView.getTag();
		}
		holder.setPosition(position, convertView);
		holder.bindData(position, getItem(position));
		return convertView;
	}
}
