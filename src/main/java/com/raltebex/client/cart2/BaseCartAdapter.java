/*
 * Routes cart callbacks to the ShoppingCartController from getActionListener, using operation 1
 * for add and 0 for remove. Unless openshoppingcart is true, it first asks the controller whether
 * the goods belong to the same cart shop. If they do not, the controller is asked to confirm
 * instead of changing the cart.
 */
package com.raltebex.client.cart2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltebex.client.cart.CartListener;
import com.raltebex.client.comm.ShopCartAnimator;

public abstract class BaseCartAdapter implements CartListener {
	public abstract TextView getCountView();

	public abstract  ShoppingCartController getActionListener();

	private final int addOperation = 1;
	private final int removeOperation = 0;
	private ShopCartAnimator cartPopup;
	private Context context;

	public BaseCartAdapter(Context ctx) {
		context = ctx;
	}

	@Override
	public void onShowPopup(final View startView, final int shop_id,
			final int goods_id) {
        if(getActionListener().isSameCartShop()){
            // A new animator replaces the previous one on each call, built with the shop id, start
            // view, count view and this adapter.
            cartPopup = new ShopCartAnimator(context, shop_id, startView,
                    getCountView(), this);
            cartPopup.playAddAnimation(removeOperation, goods_id);
        }else{
            getActionListener().confirmAddToCart(removeOperation,true,goods_id);
        }

	}

	@Override
	public void onAdd(int shop_id, int goods_id, boolean openshoppingcart) {
		operate(shop_id, goods_id, addOperation, openshoppingcart);
	}

	@Override
	public void onRemove(int shop_id, int goods_id, boolean openshoppingcart) {
		operate(shop_id, goods_id, removeOperation, openshoppingcart);
	}

	private void operate(int shop_id, int goods_id, int operation_type, boolean openshoppingcart) {
		// When openshoppingcart is true, the same-shop check is skipped and the goods are changed
		// at once.
		if (!openshoppingcart) {
            if(getActionListener().isSameCartShop()){
                getActionListener().addGoods(shop_id, goods_id, operation_type);
            }else{
                getActionListener().confirmAddToCart(removeOperation,true,goods_id);
            }
		} else {
			getActionListener().addGoods(shop_id, goods_id, operation_type);
		}
	}
}
