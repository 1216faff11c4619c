/*
 * Receives the single button press after the one-button dialog has closed.
 */
package com.raltebex.client.comm.dialog.callback;

public interface OneButtonCallback {

	public void onConfirm();
}
