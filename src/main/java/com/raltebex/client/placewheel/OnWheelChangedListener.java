package com.raltebex.client.placewheel;

/**
 * Hears a place wheel's current item change.
 */
public interface OnWheelChangedListener {

	void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
