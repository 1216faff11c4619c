/*
 * Slides a LinearLayout and the fragment's category title bar out of view when a list scrolls
 * toward later items, and back when it scrolls toward earlier ones; toggleBars brings them back on
 * demand. State is shared through static fields on ImagesContainerFragment. A forward scroll sets
 * isLoaded true, and a backward scroll or toggleBars clears it. isShown flips each time the bars
 * move, so it is true while they are slid up. Every move is a 150 ms translationY animation.
 */
package com.raltebex.client.comm;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltebex.client.fragment.ImagesContainerFragment;

public class HeaderScrollListener implements Animator.AnimatorListener,
		AbsListView.OnScrollListener {

	private int lastFirstVisibleItem = 0;

	private Context context;
	private LinearLayout layout;
	private RelativeLayout titleLayout;

	public HeaderScrollListener(Context context, LinearLayout layout) {
		super();

		this.context = context;
		this.layout = layout;

		// Read once here, so the fragment's cateRootLayout must be set before this listener is
		// built; if it is null, the first getHeight call on it throws.
		titleLayout = ImagesContainerFragment.cateRootLayout;
	}

	public void toggleBars() {
		if (ImagesContainerFragment.isLoaded) {

			// Undoes the forward-scroll hide. With a layout 100 px and a title 50 px high, the
			// layout animates from -150 to 0 and the title from -50 to 0. This only runs after a
			// forward scroll has set isLoaded.
			animateTranslationY(layout, new float[] {
					-layout.getHeight() - titleLayout.getHeight(),
					0 });
			animateTranslationY(titleLayout, new float[] {
					-titleLayout.getHeight(), 0 });
			ImagesContainerFragment.isLoaded = false;

			if (ImagesContainerFragment.isShown) {
				ImagesContainerFragment.isShown = false;
			} else {
				ImagesContainerFragment.isShown = true;
			}
		}
	}

	public void animateTranslationY(View view, float[] f) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
				f);
		animator.setDuration(150);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();
		animator.addListener(this);
	}

	@Override
	public void onAnimationCancel(Animator arg0) {

	}

	@Override
	public void onAnimationEnd(Animator arg0) {

	}

	@Override
	public void onAnimationRepeat(Animator arg0) {

	}

	@Override
	public void onAnimationStart(Animator arg0) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// lastFirstVisibleItem is updated before either early return, so the next call always
		// compares against the newest position.
		if (firstVisibleItem > lastFirstVisibleItem) {
			// 上滚
			lastFirstVisibleItem = firstVisibleItem;

			ImagesContainerFragment.isLoaded = true;
			if (ImagesContainerFragment.isShown) {
				return;
			}

			// If isShown already says the bars are up, they stay put; otherwise they slide up and
			// the toggle at the end sets isShown.
			animateTranslationY(layout, new float[] {
					0,
					-layout.getHeight() - titleLayout.getHeight() });
			animateTranslationY(titleLayout, new float[] { 0,
					-titleLayout.getHeight() });

		} else if (firstVisibleItem < lastFirstVisibleItem) {
			// 下滚
			ImagesContainerFragment.isLoaded = false;
			lastFirstVisibleItem = firstVisibleItem;

			if (!ImagesContainerFragment.isShown) {
				return;
			}
			animateTranslationY(layout, new float[] {
					-layout.getHeight() - titleLayout.getHeight(), 0 });
			animateTranslationY(titleLayout, new float[] {
					-titleLayout.getHeight(), 0 });

		} else {
			// The same first visible item means no movement and no toggle of isShown.
			return;
		}

		if (ImagesContainerFragment.isShown) {
			ImagesContainerFragment.isShown = false;
		} else {
			ImagesContainerFragment.isShown = true;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;

		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		}

	}
}
