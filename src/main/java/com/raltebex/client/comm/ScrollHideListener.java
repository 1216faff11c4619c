/*
 * Slides a LinearLayout up out of view when a list scrolls toward later items and back down when
 * it scrolls toward earlier ones, judged by changes in the first visible position. It shares two
 * static flags on MyGoodListActivity: isTabVisible records the last direction, and isCartVisible,
 * flipped after each slide, stops the same slide repeating. restoreLayout brings the layout back
 * after a forward scroll.
 */
package com.raltebex.client.comm;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.raltebex.client.ui.MyGoodListActivity;

public class ScrollHideListener implements Animator.AnimatorListener, AbsListView.OnScrollListener{
	/**
	 * Starts at 0, the first position of a list at its top, and changes only when the first
	 * visible position changes.
	 */
	private int lastFirstVisibleItem = 0;
	private LinearLayout layout;

	public ScrollHideListener(LinearLayout layout) {
		this.layout = layout;
	}


    public void restoreLayout() {
		// Runs only when the last scroll went forward; it slides the layout back whatever
		// isCartVisible holds, then toggles that flag.
		if (MyGoodListActivity.isTabVisible) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(
            		layout,
                    "translationY", -layout.getHeight(),  0);
            animator.setDuration(200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            animator.addListener(this);
            MyGoodListActivity.isTabVisible = false;
            MyGoodListActivity.isCartVisible = !MyGoodListActivity.isCartVisible;
    	}
    }

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onScroll fires often, but only a change of first visible position counts: moving from 3
		// to 5 hides, and 5 to 5 falls to the else branch and does nothing.
		if (firstVisibleItem > lastFirstVisibleItem) {
			lastFirstVisibleItem = firstVisibleItem;
			MyGoodListActivity.isTabVisible = true;
			// The position is already recorded, so a skipped slide still moves the baseline for
			// the next comparison.
			if (MyGoodListActivity.isCartVisible) return;  //当前购物车已显示,取消操作
			
	        ObjectAnimator animator = ObjectAnimator.ofFloat(
            		layout,
                    "translationY", 0, -layout.getHeight());
	        animator.setInterpolator(new AccelerateDecelerateInterpolator());
	        animator.setDuration(200);
	        animator.start();
	        animator.addListener(this);
		} else if (firstVisibleItem < lastFirstVisibleItem) {
			MyGoodListActivity.isTabVisible = false;
			lastFirstVisibleItem = firstVisibleItem;
			// The layout is brought back only if a hide slide has run since the last show.
			if (!MyGoodListActivity.isCartVisible) return;  //当前购物车没显示,取消操作
			
            ObjectAnimator animator = ObjectAnimator.ofFloat(
            		layout,
                    "translationY", -layout.getHeight(), 0);
            animator.setDuration(200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            animator.addListener(this);
		} else {
			return;
		}
		
		// Reached only after a slide has started, so the flag flips once per slide; isCartVisible
		// is true while the layout is slid up.
		MyGoodListActivity.isCartVisible = !MyGoodListActivity.isCartVisible;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		// Every state is ignored; all tracking happens in onScroll.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		}

	}
	
	@Override
	public void onAnimationStart(Animator arg0) {
	}
	
	@Override
	public void onAnimationEnd(Animator arg0) {
	}
	
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
