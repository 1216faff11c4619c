package com.raltebex.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The remark screen's tag box: a FlowLayout under the name its layout uses.
 */
public class AutoWrapView extends FlowLayout {

	public AutoWrapView(Context context) {
		super(context);
	}

	public AutoWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
