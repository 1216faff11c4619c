/*
 * Plays a fly-to-cart animation. An add icon is placed at the start view's window position on a
 * transparent full-screen layer added to the activity's decor view, then moved toward the cart
 * count label. When the animation ends the layer is removed and the optional CartListener is told
 * which goods were added. The context must be an Activity, since both adding and removing the
 * layer go through its window.
 */
package com.raltebex.client.comm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.cart.CartListener;
import com.raltebex.client.cart2.ShoppingCartController;

/**
 * 购物车动画
 * 
 */
public class ShopCartAnimator {
	/** 被添加动画的购物车所属的门店 ID */
	private int shopId;
	/** 动画执行的上下文 */
	private Context context;
	/** 动画开始时，主体快读的视图 */
	private View startView;
	/** 购物车总数量的标签视图 */
	private TextView cartCountView;
	/**
	 * Optional; when null the animation still plays but no listener is called.
	 */
	private CartListener goodsOperation;
	/** 父容器 */
	private ViewGroup animRoot;
	/** 动画视图的实际承载体 */
	private ImageView animView;

	@SuppressWarnings("unused")
	private int count;
	private ShoppingCartController cartGoods;
	/**
	 * Only the third constructor sets this; the other two leave it 0.
	 */
	private int position;
	/**
	 * 
	 * @param context
	 *            执行动画的上下文
	 * @param startView
	 *            动画的起始位置，即商品被拖动的视图的起始位置
	 */
	public ShopCartAnimator(Context context,int shop_id,View startView,TextView cartCountView) {
		this(context, shop_id, startView, cartCountView, null);
	}

	/**
	 * 第二种起始的方式，一个商品视图的实例中的
	 */
	public ShopCartAnimator(Context context,int shop_id, View startView,
			TextView cartCountView, CartListener goodsOperation) {
		this.context = context;
		this.startView = startView;
		this.cartCountView = cartCountView;
		this.shopId = shop_id;
		this.goodsOperation = goodsOperation;
	}
	
	/**
	 * 第二种起始的方式，一个商品视图的实例中的
	 */
	public ShopCartAnimator(Context context,int shop_id, View startView,
			TextView cartCountView, CartListener goodsOperation,int position) {
		this.context = context;
		this.startView = startView;
		this.cartCountView = cartCountView;
		this.shopId = shop_id;
		this.goodsOperation = goodsOperation;
		this.position = position;
	}
	
	/**
	 * Each call builds a fresh icon view and, in flyToCart, a fresh layer, so quick repeated taps
	 * give separate flying icons.
	 */
	public void playAddAnimation(int offset,final int goods_id) {
		/* 起始的屏幕坐标 */
		int[] startLocation = new int[2];
		startView.getLocationInWindow(startLocation);
		animView = new ImageView(context);
		animView.setImageBitmap(createIconBitmap());
		flyToCart(animView, startLocation,offset,goods_id);
	}

	protected Bitmap createIconBitmap() {
		ImageTools tools = new ImageTools();
		ImageView icon = new ImageView(context);
		icon.setBackgroundResource(R.drawable.ic_add_anim);
		return tools.toBitmap(icon);
	}
	
	private void flyToCart(final View flyingView, int[] startLocation,int offset , final int goods_id) {
		// The field only keeps the latest layer; removal at the end uses the icon's own parent, so
		// each animation removes its own layer.
		animRoot = null;
		animRoot = createAnimLayer();
		animRoot.addView(flyingView);
		View targetView = placeView(animRoot, flyingView, startLocation);
		
		int[] endLocation = new int[2];
		cartCountView.getLocationInWindow(endLocation);
		
		int endOffsetX = 0;
		// X ends at a fixed distance from the left edge, not at the label: 125 px plus offset on
		// screens taller than 1280 px, 90 otherwise. Example: start x 300, offset 20, height 1920
		// gives 0 - 300 + 125 + 20 = -155.
		if(DisplayUtil.getScreenHeight(context)>1280){
			endOffsetX = 0 - startLocation[0] + 125+offset;
		}else{
			endOffsetX = 0 - startLocation[0] + 90+offset;
		}
		
		// Y covers the full window distance to the label, e.g. start y 800 and label y 100 give
		// -700.
		int endOffsetY = endLocation[1] - startLocation[1];
		
	    TranslateAnimation translateAnimationX  =  new TranslateAnimation(
	    		TranslateAnimation.ABSOLUTE,0, TranslateAnimation.ABSOLUTE, endOffsetX,  
	    		TranslateAnimation.ABSOLUTE,0, TranslateAnimation.ABSOLUTE, 0 );
	    translateAnimationX.setInterpolator(new LinearInterpolator());
	    translateAnimationX.setRepeatCount(0 );  //动画重复执行的次数
	    translateAnimationX.setFillAfter(true);
	    
		TranslateAnimation translateAnimationY  =  new TranslateAnimation(
	    		TranslateAnimation.ABSOLUTE,0, TranslateAnimation.ABSOLUTE, 0,  
	    		TranslateAnimation.ABSOLUTE,0, TranslateAnimation.ABSOLUTE, endOffsetY );
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0 );  //动画重复执行的次数
	    translateAnimationX.setFillAfter(true);
		
		// false lets each child keep its own interpolator, linear on X and accelerating on Y, so
		// the icon moves on a curve; the set's 600 ms duration is applied to both children.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		long duration = 600;
		set.setDuration(duration);
		targetView.startAnimation(set);
		
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				flyingView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The icon is hidden, then its layer is taken off the decor view, and only then is
				// the listener called with the shop id, goods id and false.
				flyingView.setVisibility(View.GONE);
				// 动画结束后移除承载层（连同其中的图标），不在 window 上堆积
				((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView((View) flyingView.getParent());
				if(goodsOperation!=null){
					goodsOperation.onAdd(shopId, goods_id, false);
				}
			}
		});
	}
	/**
	 * 创建动画的承载体， 层叠在 window 上
	 */
	private ViewGroup createAnimLayer() {
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	/** 将执行动画的视图移动到初始位置 */
	private View placeView(ViewGroup root, View view, int[] loc) {
		int x = loc[0];
		int y = loc[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Window coordinates become margins inside the full-screen layer, which fills the decor
		// view, so the icon starts over the start view.
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
	
}
