/*
 * Actions behind the shopping-cart clicks: toggle the cart, clear it, and settle it.
 */
package com.raltebex.client.biz;

/**
 * Description :购物车点击业务处理方法
 */
public interface IShopCartBiz {

    void showOrHideShopCart();

    void cleanShopCart();

    void settlementShopCart();
}
