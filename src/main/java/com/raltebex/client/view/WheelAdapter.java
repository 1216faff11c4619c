package com.raltebex.client.view;

/**
 * Items of a WheelView.
 */
public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getLastIndex();
}
