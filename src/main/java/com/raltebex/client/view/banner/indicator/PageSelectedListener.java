/*
 * Callback interface that reports the new index when an indicator is selected.
 */
package com.raltebex.client.view.banner.indicator;

public interface PageSelectedListener {
	void onIndicatorSelected(int newIndex);
	
}
