/*
 * Fetches promotion information for one product in a shop by GET, turning the two int ids into
 * text the same way the goods-details request does.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 商品促销活动信息
 */

public class ApiGoodsDetailsPromotion extends BaseApi<JSONObject> {

    /**
     * This field is public while mGoodsId is private, so only the shop id can be changed after
     * construction.
     */
    public int mShopId;
    private int mGoodsId;

    public ApiGoodsDetailsPromotion(int shop_id, int goods_id) {
        this.mShopId = shop_id;
        this.mGoodsId = goods_id;

    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/product/shop_pro_list.htm";
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        // These are the same ids as in the details request, but sent under the keys shopId and
        // proId instead of shop_id and goods_id.
        params.mParams.put("shopId", String.valueOf(mShopId));
        params.mParams.put("proId", String.valueOf(mGoodsId));
        return params;
    }
}
