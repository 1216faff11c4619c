package com.raltebex.client.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog themed by the given style; callers set its content view and window layout.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
}
