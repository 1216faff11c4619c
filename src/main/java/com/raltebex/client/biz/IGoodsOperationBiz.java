package com.raltebex.client.biz;

import android.view.View;

/**
 * Description :菜单和店铺执行商品操作业务逻辑借口
 */
public interface IGoodsOperationBiz {

    /**
     * 带动画的添加删除
     *
     * @param v
     * @param shop_id
     * @param goods_id
     */
    void addGoodsWithAnim(View v, int shop_id, int goods_id);

    /**
     * 正常的添加删除
     *
     * @param shop_id
     * @param goods_id
     */
    void addGoodsWithNormal(int shop_id, int goods_id, boolean is_shoppingcart_operation);

    /**
     * 减少商品
     *
     * @param shop_id
     * @param goods_id
     * @param is_shoppingcart_operation
     */
    void reduceGoodsWithNormal(int shop_id, int goods_id, boolean is_shoppingcart_operation);
}
