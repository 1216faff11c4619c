/*
 * Backs a list adapter with a mutable ArrayList that callers fill through getItems, so the count,
 * item lookup and ids all read that same list.
 */
package com.raltebex.client.list;

import java.util.ArrayList;

public class DataListAdapter<ItemDataType> extends BaseListAdapter<ItemDataType>{
	
	protected ArrayList<ItemDataType> items = new ArrayList<ItemDataType>();
	
	public DataListAdapter() {
		
	}
	
	public DataListAdapter(ViewHolderCreator<ItemDataType> viewHolderCreator) {
		super(viewHolderCreator);
	}

	public ArrayList<ItemDataType> getItems() {
		return items;
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public ItemDataType getItem(int position) {
		// A negative position or one at or past the size returns null instead of throwing.
		return (items.size() > position && position >= 0) ? items.get(position) : null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
}
