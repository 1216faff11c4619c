package com.raltebex.client.view;

import android.content.Context;
import android.util.AttributeSet;

import com.raltebex.client.comm.DialogHelper;

/**
 * The remark screen's tag box: a FlowLayout under the name its layout uses. The tags are added
 * without layout params, so each gets a gap to its right and below.
 */
public class AutoWrapView extends FlowLayout {

	public AutoWrapView(Context context) {
		super(context);
	}

	public AutoWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int gap = DialogHelper.dipToPx(getContext(), 12);
		params.setMargins(0, 0, gap, gap);
		return params;
	}
}
