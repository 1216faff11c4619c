/*
 * Lets the place picker use its own adapter and listener types on the shared wheel.
 */
package com.raltebex.client.placewheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The address picker's wheel: com.raltebex.client.view.WheelView with the place API.
 */
public class WheelView extends com.raltebex.client.view.WheelView {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(WheelAdapter<?> adapter) {
		setAdapter(adapter);
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		// Wraps the place listener in the base wheel's listener and calls it with this WheelView,
		// so the listener gets the place type.
		addChangingListener(new com.raltebex.client.view.WheelView.OnChangedListener() {
			@Override
			public void onChanged(com.raltebex.client.view.WheelView wheel, int oldValue, int newValue) {
				listener.onWheelChanged(WheelView.this, oldValue, newValue);
			}
		});
	}
}
