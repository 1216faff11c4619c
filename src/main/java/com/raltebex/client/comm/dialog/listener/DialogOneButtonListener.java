/*
 * A one-method callback for a dialog whose single button confirms.
 */
package com.raltebex.client.comm.dialog.listener;

public interface DialogOneButtonListener {
	void buttonOkClick();
}
