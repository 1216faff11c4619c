/*
 * Serves a fixed String array, held as passed, as count, indexed items and last index.
 */
package com.raltebex.client.view;

public class ArrayWheelAdapter<T> implements WheelAdapter {

	private String[] items;

	public ArrayWheelAdapter(String[] test) {
		items = test;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return items[index];
	}

	@Override
	public int getLastIndex() {
		// An empty array yields -1.
		return items.length - 1;
	}
}
