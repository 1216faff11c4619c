/*
 * Slides a LinearLayout out of view when the list scrolls toward later items, and back in when it
 * scrolls toward earlier ones, using 200 ms translationY animations. onScroll compares each new
 * first visible position with the one it last saw. setShowHide brings the layout back in from
 * outside the scroll path. Both keep two static flags on MyGoodListActivity in step: isTabVisible
 * records that the last move was toward later items, and isCartVisible is true while the layout
 * sits slid out.
 */
package com.raltebex.client.comm;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.raltebex.client.ui.MyGoodListActivity;

public class ShoppingScrollListenerHide implements AbsListView.OnScrollListener , Animator.AnimatorListener {
	/** 上次可见的第一项位置 */
	private int lastVisibleItemPosition = 0;
	private LinearLayout layout;
	
	public ShoppingScrollListenerHide (LinearLayout layout) {
		this.layout = layout;
	}
	
	public void setShowHide() {
    	// Acts only after a move toward later items, for example a scroll from row 3 to row 5, and
    	// clears that mark once done.
    	if (MyGoodListActivity.isTabVisible) {
    		/** 显示标题栏动画 */
    		ObjectAnimator showAn = ObjectAnimator
    				.ofFloat(layout, "translationY", -layout.getHeight(), 0);
    		showAn.setDuration(200);
    		showAn.setInterpolator(new AccelerateDecelerateInterpolator());
    		showAn.start();
    		showAn.addListener(this); // 添加监听器
    		MyGoodListActivity.isTabVisible = false;
    		// Flips the flag whatever its current value, so a layout that was already shown is
    		// marked as slid out afterwards.
    		MyGoodListActivity.isCartVisible = MyGoodListActivity.isCartVisible ? false : true;
    	}
    }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		/** 滑动判断 */
		if (firstVisibleItem > this.lastVisibleItemPosition) { // 上滑
			this.lastVisibleItemPosition = firstVisibleItem;
			MyGoodListActivity.isTabVisible = true;
			// Already slid out, so this skips both the animation and the flag flip at the end.
			if (MyGoodListActivity.isCartVisible)
				return;
			 ObjectAnimator hideAn = ObjectAnimator
					 .ofFloat(layout,"translationY", 0,-layout.getHeight());
			 hideAn.setInterpolator(new AccelerateDecelerateInterpolator());
			 hideAn.setDuration(200);
			 hideAn.start();
			 hideAn.addListener(this); // 添加监听器
		} else if (firstVisibleItem < lastVisibleItemPosition) { // 下滑
			MyGoodListActivity.isTabVisible = false;
			this.lastVisibleItemPosition = firstVisibleItem;
			// Not slid out, so there is nothing to show and the flag stays as it is.
			if (!MyGoodListActivity.isCartVisible)
				return;
			 ObjectAnimator showAn = ObjectAnimator
					 .ofFloat(layout,"translationY", -layout.getHeight(),0 );
			 showAn.setDuration(200);
			 showAn.setInterpolator(new AccelerateDecelerateInterpolator());
			 showAn.start();
			 showAn.addListener(this); // 添加监听器
		} else {
			// The same first row, such as a small scroll inside one item, changes nothing.
			return;
		}
		// Reached only after an animation started: a hide leaves the flag true and a show leaves
		// it false.
		MyGoodListActivity.isCartVisible = MyGoodListActivity.isCartVisible ? false : true;;
	}
	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// Every scroll state returns at once, so only onScroll drives the animations.
		switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING :
            return;
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            return;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            return;
    }

	}
	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationEnd(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	@Override
	public void onAnimationStart(Animator animator) {
	}

}
