/*
 * Slides a top layout and a category bar up out of view when a list scrolls forward, and back down
 * when it scrolls back, using vertical translation animations. The visibility state lives in
 * static flags on ImagesContainerFragment (isLoaded, isShown), so other code shares it with this
 * listener. onScroll finds the scroll direction by comparing the first visible index with the last
 * one it recorded. setShowHide lets callers bring both views back after a forward scroll. Each
 * completed slide toggles isShown, so isShown becomes true after a hide and false after a show.
 */
package com.raltebex.client.comm;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltebex.client.fragment.ImagesContainerFragment;

public class OnScrollListenerHide implements AbsListView.OnScrollListener, Animator.AnimatorListener {

    private LinearLayout layout;
    private Context context;
	private RelativeLayout mCateRl;
	/**
	 * First visible index from the previous onScroll call that saw a different index; starts at 0,
	 * so the first forward scroll past item 0 counts as moving forward.
	 */
	private int lastVisibleItemPosition = 0;

	public OnScrollListenerHide(Context context, LinearLayout linearLayout) {
		this.context = context;
		this.layout = linearLayout;
		// Read once here, so a later reassignment of ImagesContainerFragment.cateRootLayout does not
		// reach this listener.
		this.mCateRl = ImagesContainerFragment.cateRootLayout;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Acts only while isLoaded is true, which onScroll sets on a forward scroll and clears on a
	 * backward one. It slides both views back to translation 0, then clears isLoaded so a second
	 * call does nothing.
	 */
	public void setShowHide() {
		if (ImagesContainerFragment.isLoaded) {
			// The top layout travels its own height plus the category bar's height, so it clears
			// the bar as well; for example a 120 px layout over an 80 px bar animates from -200 to
			// 0.
			animateTranslationY(layout, new float[] { -layout.getHeight() - mCateRl.getHeight(), 0 });
			animateTranslationY(mCateRl, new float[] { -mCateRl.getHeight(), 0 });
			ImagesContainerFragment.isLoaded = false;
			ImagesContainerFragment.isShown = ImagesContainerFragment.isShown ? false : true;
		}
	}

	/**
	 * Runs a 150 ms ease-in/ease-out translationY animation through the given values; the listener
	 * it adds has only empty callbacks.
	 */
	public void animateTranslationY(View view, float[] ints) {
		ObjectAnimator shopping_car_animator = ObjectAnimator.ofFloat(view, "translationY",
				ints);
		shopping_car_animator.setDuration(150);
		shopping_car_animator
				.setInterpolator(new AccelerateDecelerateInterpolator());
		shopping_car_animator.start();
		shopping_car_animator.addListener(this);
	}

	/*
	 * firstVisibleItem:第一个可见item的下标,visibleItemCount：可见item的总数,totalItemCount：item的总条数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forward scroll: record the new index and mark isLoaded, then hide unless isShown already
		// says the hide has happened.
		if (firstVisibleItem > lastVisibleItemPosition) {
			lastVisibleItemPosition = firstVisibleItem;
			ImagesContainerFragment.isLoaded = true;
			// Returning here skips the isShown toggle, because nothing moved.
			if (ImagesContainerFragment.isShown) {
				return;
			}
			animateTranslationY(layout, new float[] { 0, -layout.getHeight() - mCateRl.getHeight() });
			animateTranslationY(mCateRl, new float[] { 0, -mCateRl.getHeight() });
		} else if (firstVisibleItem < lastVisibleItemPosition) {
			ImagesContainerFragment.isLoaded = false;
			lastVisibleItemPosition = firstVisibleItem;
			if (!ImagesContainerFragment.isShown) {
				return;
			}
			animateTranslationY(layout, new float[] { -layout.getHeight() - mCateRl.getHeight(), 0 });
			animateTranslationY(mCateRl, new float[] { -mCateRl.getHeight(), 0 });
		} else {
			// Same first index as before (for example, scrolling within one row): no direction
			// change, so no animation and no toggle.
			return;
		}
		// Reached only after one of the two slides started, so isShown flips once per animation
		// pair.
		ImagesContainerFragment.isShown = ImagesContainerFragment.isShown ? false : true;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
