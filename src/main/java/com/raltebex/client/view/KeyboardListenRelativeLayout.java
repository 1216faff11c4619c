/*
 * Tracks the largest bottom edge this layout has been laid out with and compares each new layout
 * against it: a smaller bottom means the window shrank for the keyboard, and a bottom back at the
 * largest means it closed. Only changes are reported, with the current state kept in hasKeyboard,
 * and the first layout sends INIT instead.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports the soft keyboard showing (-3) or hiding (-2), seen as the layout
 * shrinking or growing back when the window resizes.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final byte KEYBOARD_STATE_INIT = -1;
	public static final byte KEYBOARD_STATE_HIDE = -2;
	public static final byte KEYBOARD_STATE_SHOW = -3;

	public interface KeyboardStateListener {
		void onKeyboardStateChanged(int state);
	}

	private KeyboardStateListener listener;
	private boolean hasInit;
	private boolean hasKeyboard;
	/**
	 * Largest bottom coordinate seen so far, not a measured height.
	 */
	private int fullHeight;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyboardStateChangedListener(KeyboardStateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!hasInit) {
			hasInit = true;
			// The INIT call reaches only a listener set before the first layout.
			fullHeight = b;
			if (listener != null) {
				listener.onKeyboardStateChanged(KEYBOARD_STATE_INIT);
			}
		} else {
			fullHeight = Math.max(fullHeight, b);
		}
		// Example: the first bottom is 1920, a layout at 1100 reports SHOW, and the next layout at
		// 1920 reports HIDE.
		if (hasInit && hasKeyboard && fullHeight == b) {
			hasKeyboard = false;
			if (listener != null) {
				listener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
			}
		} else if (hasInit && !hasKeyboard && fullHeight > b) {
			hasKeyboard = true;
			if (listener != null) {
				listener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
			}
		}
	}
}
