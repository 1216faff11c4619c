/*
 * Cart callbacks keyed by shop and goods ids: add, remove, and show a popup from a given view;
 * BaseCartAdapter implements them.
 */
package com.raltebex.client.cart;

import android.view.View;

/**
 * 购物车回调
 */
public interface CartListener {

    public void onAdd(int shop_id, int goods_id, boolean openshoppingcart);

    public void onRemove(int shop_id, int goods_id, boolean openshoppingcart);

    public void onShowPopup(View startView, int shop_id, int goods_id);
}
