package com.raltebex.client.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Old-generation twin of CustomDialog: callers set its content view and window layout.
 */
public class JKDCommonDialog extends Dialog {

	public JKDCommonDialog(Context context) {
		super(context);
	}

	public JKDCommonDialog(Context context, int theme) {
		super(context, theme);
	}
}
