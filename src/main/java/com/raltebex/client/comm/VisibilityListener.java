/*
 * Declares two callbacks, show and hide, with no arguments or results.
 */
package com.raltebex.client.comm;

public interface VisibilityListener {

	public void show();
	public void hide();
	
}
