/*
 * Slides a cart panel up from the bottom and back down, raising a cart image and shifting a
 * shopping-info row left in step. One static flag, animating, guards these transitions: showCart
 * and hideCart return at once while it is set. The image animation's end clears it after a show,
 * the panel animation's end clears it after a hide, and a null adapter clears it immediately.
 * showCart needs popContainer GONE and hideCart needs it VISIBLE, so the two calls alternate.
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

public class CartAnimHelper {
	/**
	 * Static, so one flag is shared by every caller of this helper, whichever screen it comes
	 * from.
	 */
	private static boolean animating = false;
	
	public static void showCart(Context context, RelativeLayout popContainer, View cart_layout, MyListView listview, 
			ListAdapter adapter, FrameLayout cart_img_layout, RelativeLayout shopping_info_layout) {
		if (animating || popContainer.getVisibility() != View.GONE)
			return;
		animating = true;
		popContainer.setVisibility(View.VISIBLE);
		
		// The panel starts half of DialogHelper's screen height below its laid-out place and rises
		// over 400 ms; with fillAfter false it then rests at its layout position.
		TranslateAnimation anim = new TranslateAnimation(0, 0, DialogHelper.getScreenHeight(context)/2, 0);
		anim.setDuration(400);
		anim.setFillAfter(false);
		cart_layout.startAnimation(anim);
		
		// The flag set above is cleared by the image animation started here, not by the panel
		// animation.
		slideCartImageUp(context, listview, adapter, cart_img_layout);
		slideShoppingInfoOut(shopping_info_layout, cart_img_layout);
	}
	
	
	//购物车图像上移
	public static void slideCartImageUp(Context context, MyListView listview, ListAdapter adapter, FrameLayout cart_img_layout) {
		// With a null adapter nothing slides and the flag is cleared straight away.
		if(adapter!=null) {    
	        int totalHeight = 0;  
	        int templistviewHeight = 0;
	        int remainder = 0;
	        // Each row is built with a null convertView and measured with UNSPECIFIED specs,
	        // giving its natural height.
	        for(int i=0;i < adapter.getCount();i++) {
	        	View view = adapter.getView(i, null, listview);
	            view.measure(  
	                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
	                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
	            templistviewHeight += view.getMeasuredHeight();
	            
	        	if(i == 0) {
	        		// On the first row the list height becomes five first-row heights, and
	        		// remainder is that height modulo the first row. With 100 px rows and eight
	        		// items, and a getter that returns the 500 just set, cumulative heights 100 to
	        		// 500 are kept and 600 breaks, so totalHeight is 500.
	        		listview.setListViewHeight(templistviewHeight*5);
	        		remainder = listview.getListViewHeight() % templistviewHeight;
	        	}
	            
	            if(templistviewHeight > listview.getListViewHeight() + remainder) {
					break;
				}
	            // totalHeight keeps only sums that fit within the limit, so the row that overflows
	            // is never counted.
	            totalHeight = templistviewHeight;
	        }

	        // The image rises by the counted row height plus 55 dp and 57 dp, both converted
	        // through DialogHelper.dipToPx.
	        ObjectAnimator animator_img = ObjectAnimator.ofFloat(cart_img_layout, "translationY", -totalHeight - DialogHelper.dipToPx(context, 55) - DialogHelper.dipToPx(context, 57));
	        animator_img.setDuration(400);
	        animator_img.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
		            // Clearing the flag here lets the next showCart or hideCart proceed.
		            animating = false;
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
			});
	        animator_img.start();
	     } else {
	        animating = false;
	     }
	}
	
	//购物信息左移
	public static void slideShoppingInfoOut(RelativeLayout shopping_info_layout, FrameLayout cart_img_layout) {
	      // The row moves left by the cart image's current width; if that view is not yet laid out
	      // its width is 0 and nothing visibly moves.
	      ObjectAnimator animator_text = ObjectAnimator.ofFloat(shopping_info_layout, "translationX", 0, -cart_img_layout.getWidth());
	      animator_text.setDuration(400);
	      animator_text.start();
	}
	
	
	public static void hideCart(View cart_layout, final RelativeLayout popContainer, FrameLayout cart_img_layout, RelativeLayout shopping_info_layout, final int from) {
		if (animating || popContainer.getVisibility() != View.VISIBLE)
			return;
		animating = true;
		
		//购物车回位
		resetTranslations(cart_img_layout, shopping_info_layout);
		
		// The panel drops by exactly its own height, which takes it out of its laid-out area.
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
				// Only from == 0 hides popContainer; for any other value it stays VISIBLE, so a
				// later showCart returns early while hideCart may run again.
				if (from == 0) {
					popContainer.setVisibility(View.GONE);
				}
	            animating = false;
			}
		});
		cart_layout.startAnimation(anim);
	}
	
	  public static void resetTranslations(FrameLayout cart_img_layout, RelativeLayout shopping_info_layout) {
		  
	      // Given a single value, ofFloat animates from the current translation to 0.
	      ObjectAnimator animator_img = ObjectAnimator.ofFloat(cart_img_layout, "translationY", 0);
	      animator_img.setDuration(400);
	      animator_img.start();
	      
	      ObjectAnimator animator_text = ObjectAnimator.ofFloat(shopping_info_layout, "translationX", 0);
	      animator_text.setDuration(400);
	      animator_text.start();
	      
	}

}
