/*
 * Opens and closes a cart panel with animations. popShoppingCar shows the container, slides the
 * cart layout up from half the window height, raises the cart image by the measured height of up
 * to five list rows plus two fixed offsets, and moves the info layout left by the image's width.
 * backShoppingCar runs these moves in reverse and can hide the container at the end. A static flag
 * blocks a new open or close while one is running. The flag is cleared when the image animation
 * ends on open, when the slide-down ends on close, or straight away when there is no adapter.
 */
package com.raltebex.client.comm;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.raltebex.client.view.MyListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class PopShoppingCarAnimUtil {

	/**
	 * Set to true when an open or close begins; cleared only by the animation-end listeners, or by
	 * popShoppingCar when the adapter is null.
	 */
	private static boolean continuousClickFlag = false;

	public static void popShoppingCar(Context context,
			RelativeLayout popContainer, View cart_layout, MyListView listview,final ListAdapter adapter,
			FrameLayout cart_img_layout, RelativeLayout shopping_info_layout) {
		// Opening is allowed only when no animation is running and the container is GONE; a repeat
		// tap while it is visible does nothing.
		if (continuousClickFlag
				|| popContainer.getVisibility() != View.GONE) {
			return;
		}
		continuousClickFlag = true;
		popContainer.setVisibility(View.VISIBLE);
		// The slide starts half a window height below its resting place; with a 1920 px window it
		// starts 960 px down and ends at 0.
		TranslateAnimation anim = new TranslateAnimation(0, 0, (UIUtil.getWindowHeight(context)/2), 0);
		anim.setDuration(400);
		anim.setFillAfter(false);
		cart_layout.startAnimation(anim);
		
		popShoppingCarImg(context,listview, adapter,cart_img_layout);
		// popShoppingCarImg returns before creating its animator when the adapter is null, so no
		// end listener would clear the flag; clearing it here keeps later taps from being blocked.
		if (adapter == null) {
			continuousClickFlag = false;
		}
		popShoppingInfoLayout(shopping_info_layout, cart_img_layout);
	}


	/**
	 * Measures rows with unconstrained specs to find the tallest run of rows that fits the list
	 * height, then animates the cart image up by that amount.
	 */
	public static void popShoppingCarImg(final Context context, MyListView listview, final ListAdapter adapter,FrameLayout cart_img_layout) {
		if (adapter == null) {
			return;
		}
		int height = 0;
		int actualheight = 0;
		int remainder = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listview);
			listItem.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			//累计高度
			actualheight +=  listItem.getMeasuredHeight();
			// The first row's height h sets the list height to 5h, and remainder is the list
			// height modulo h.
			if (i == 0) {
				listview.setListViewHeight(actualheight * 5);
				//剩余的高度
				remainder = listview.getListViewHeight() % actualheight;   
			}
			// Stops once the running total passes the list height plus remainder, so height keeps
			// the last total that fit. With 100 px rows and a list height of 500: after five rows
			// the total is 500, which is not greater, so height is 500; the sixth row makes 600
			// and the loop breaks.
			if (actualheight > listview.getListViewHeight()+remainder) {
				break;
			}
			height = actualheight;
		}
		
		// A single value animates from the current translationY to -(height + 55 dp + 57 dp), with
		// both dp values converted to pixels by UIUtil.dip2px.
		ObjectAnimator shopping_car_animator = ObjectAnimator.ofFloat(cart_img_layout, "translationY",
				new float[]{-height-UIUtil.dip2px(context, 55)-UIUtil.dip2px(context, 57)});
		shopping_car_animator.setDuration(400);
		shopping_car_animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Clears the flag, which allows the next open or close.
				continuousClickFlag = false;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		shopping_car_animator.start();
	}


	/**
	 * Moves the info layout left by the cart image's current width, starting from 0.
	 */
	public static void popShoppingInfoLayout(
			RelativeLayout shopping_info_layout, FrameLayout cart_img_layout) {
		ObjectAnimator shopping_car_animator = ObjectAnimator.ofFloat(shopping_info_layout, "translationX",
				new float[]{0,-cart_img_layout.getWidth()});
		shopping_car_animator.setDuration(400);
		shopping_car_animator.start();
	}


	/**
	 * from selects whether the container is hidden after the slide-down; only 0 sets it to GONE.
	 */
	public static void backShoppingCar(
			View cart_layout, final RelativeLayout popContainer, FrameLayout cart_img_layout,
			RelativeLayout shopping_info_layout, final int from) {
		// Closing is allowed only when no animation is running and the container is VISIBLE.
		if (continuousClickFlag || popContainer.getVisibility() != View.VISIBLE) {
			return;
		}
		continuousClickFlag = true;
			// 收起
			backShoppingCarImg(cart_img_layout, shopping_info_layout);
			// Slides the cart layout down by its own height; fill-after is false, so the view
			// returns to its laid-out position once the animation ends.
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, cart_layout.getHeight());
			anim.setDuration(400);
			anim.setFillAfter(false);
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// For any other value of from, the container stays VISIBLE and the next tap
					// can close it again.
					if (from==0) {
						popContainer.setVisibility(View.GONE);
					}
					continuousClickFlag = false;
				}
			});
			cart_layout.startAnimation(anim);
		
	}

	/**
	 * A single target of 0 returns both views from wherever they are to their untranslated
	 * positions over 400 ms.
	 */
	public static void backShoppingCarImg(FrameLayout cart_img_layout, RelativeLayout shopping_info_layout) {
		ObjectAnimator shopping_car_animator = ObjectAnimator.ofFloat(cart_img_layout, "translationY",
				new float[]{0});
		shopping_car_animator.setDuration(400);
		shopping_car_animator.start();
		
		ObjectAnimator shopping_car_info_animator = ObjectAnimator.ofFloat(shopping_info_layout, "translationX",
				new float[]{0});
		shopping_car_info_animator.setDuration(400);
		shopping_car_info_animator.start();
	}
	
}
