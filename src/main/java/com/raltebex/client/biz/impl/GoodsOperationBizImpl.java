/*
 * Routes add and reduce requests for goods to a cart object that the subclass supplies through
 * getShopCartImpl. Requests from outside the cart first ask the cart whether it is the current
 * one. If it is, an add with animation plays the fly-to-cart animation toward the count view from
 * getShopCartTotalCount, and a plain request goes to operationGoods. If it is not, the cart's
 * clear-cart dialog is shown instead. Requests marked as cart operations skip that check.
 */
package com.raltebex.client.biz.impl;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltebex.client.biz.IGoodsOperationBiz;
import com.raltebex.client.comm.AddShoppingCarAnimUtil;

/**
 * Description :对商品的操作业务逻辑接口实现类
 */
public abstract class GoodsOperationBizImpl implements IGoodsOperationBiz {

    //当前为添加商品的标识
    private final int mAddGoodsType = 1;
    //当前为减少商品的标识
    private final int mReduceGoodsType = 0;

    private Context mContext;
    /**
     * mContext is kept only to build the animation helper, which is replaced with a new one on
     * each animated add.
     */
    private AddShoppingCarAnimUtil mAnim;

    public GoodsOperationBizImpl(Context context) {
        this.mContext = context;
    }

    /**
     * 带动画的添加商品
     *
     * @param v         点击的商品所在的View
     * @param shop_id   店铺ID
     * @param goods_id  商品ID
     */
    @Override
    public void addGoodsWithAnim(View v, int shop_id, int goods_id) {
        //购物车操作中是如何操作商品的标识；为true则为以购物车不为空的状态进行操作的，那么这里就不用走清空购物车那一套了。
        if (getShopCartImpl().isCurrentShopCart()) {
            //以购物车第一次操作的商家作为开始，提示用户除非自己想要跨店铺进行其他操作，才能进行其他商家的操作，跨店铺的操作都会清空购物车
            mAnim = new AddShoppingCarAnimUtil(mContext, shop_id, v, getShopCartTotalCount(), this);
            // The helper gets the shop id, the clicked view, the count view and this object, then
            // runs for the goods id.
            mAnim.starAnim(0, goods_id);
        } else {
            getShopCartImpl().showClearShoppincarDialog(0, true, goods_id);
        }
    }

    /**
     * 正常的商品操作
     *
     * @param shop_id
     * @param goods_id
     */
    @Override
    public void addGoodsWithNormal(int shop_id, int goods_id, boolean is_shoppingcart_operation) {
        // Add passes flag 1 and reduce passes flag 0 to operationGoods as operation_type.
        isOperationGoods(shop_id, goods_id, mAddGoodsType, is_shoppingcart_operation);
    }

    @Override
    public void reduceGoodsWithNormal(int shop_id, int goods_id, boolean is_shoppingcart_operation) {
        isOperationGoods(shop_id, goods_id, mReduceGoodsType, is_shoppingcart_operation);
    }

    /**
     * 判断是否进行商品操作
     *
     * @param shop_id                   店铺ID
     * @param goods_id                  商品ID
     * @param operation_type            操作类型（添加or减少）
     * @param is_shoppingcart_operation
     */
    private void isOperationGoods(int shop_id, int goods_id, int operation_type, boolean is_shoppingcart_operation) {
        // Example: reduceGoodsWithNormal(5, 9, false) with a cart that is not the current one
        // shows the dialog and changes nothing, while passing true reduces goods 9 directly.
        if (!is_shoppingcart_operation) {
            //购物车操作中是如何操作商品的标识；为true则为以购物车不为空的状态进行操作的，那么这里就不用走清空购物车那一套了。
            if (getShopCartImpl().isCurrentShopCart()) {
                //以购物车第一次操作的商家作为开始，提示用户除非自己想要跨店铺进行其他操作，才能进行其他商家的操作，跨店铺的操作都会清空购物车
                getShopCartImpl().operationGoods(shop_id, goods_id, operation_type);
            } else {
                getShopCartImpl().showClearShoppincarDialog(0, true, goods_id);
            }
        } else {
            getShopCartImpl().operationGoods(shop_id, goods_id, operation_type);
        }
    }

    /**
     * 关于购物车操作的实现类
     *
     * @return
     */
    public abstract ShopCartImpl getShopCartImpl();

    /**
     * 获取购物的总共添加的商品数
     */
    public abstract TextView getShopCartTotalCount();

}
