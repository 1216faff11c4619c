/*
 * Holds back move events from the pager until the finger has gone more than 20 pixels sideways
 * while staying within 5 pixels vertically of the down point. Once that happens it asks its parent
 * not to intercept and passes every later move straight through until the finger lifts or the
 * gesture is cancelled.
 */
package com.raltebex.client.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JDKViewPager extends ViewPager {
	
	private float downX;
	private float downY;
	private float moveX;
	private float moveY;
	
	private boolean horizontalDragging = false;

	public JDKViewPager(Context context) {
		super(context);
	}
	
	public JDKViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Raw screen coordinates keep the offsets independent of the pager's own position.
			downX = ev.getRawX();
			downY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			moveX = ev.getRawX();
			moveY = ev.getRawY();
			if (horizontalDragging) {
				// Once locked horizontal, each move skips the threshold test and goes to the pager
				// with interception blocked.
				getParent().requestDisallowInterceptTouchEvent(true);
				return super.dispatchTouchEvent(ev);
			}
			// moves are swallowed until the gesture is clearly horizontal
			if (!(Math.abs(moveY - downY) < 5.0F) || !(Math.abs(moveX - downX) > 20.0F)) {
				// Returning false without calling super hides the move from the pager; for example
				// dy 3 and dx 25 passes, while dy 6 or dx 15 is held back.
				return handled;
			}
			// The move that crosses the threshold falls through to the super call below.
			horizontalDragging = true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Cleared on ACTION_UP or ACTION_CANCEL, so the next gesture has to pass the threshold again.
			horizontalDragging = false;
		}

		handled = super.dispatchTouchEvent(ev);

		return handled;
	}
}
