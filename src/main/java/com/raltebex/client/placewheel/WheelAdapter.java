/*
 * Exposes an array through the shared wheel adapter interface. A null array counts as empty, so
 * getLastIndex then returns -1.
 */
package com.raltebex.client.placewheel;

import android.content.Context;

/**
 * Items of a place wheel (province, city or district names).
 */
public class WheelAdapter<T> implements com.raltebex.client.view.WheelAdapter {

	private final T[] items;

	public WheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int index) {
		// Each item is shown as its String.valueOf text.
		return String.valueOf(items[index]);
	}

	@Override
	public int getLastIndex() {
		return getItemsCount() - 1;
	}
}
