/*
 * Fetches one product's details with a GET that carries the shop and goods ids. Both are ints,
 * stored at construction and turned into text in createParams.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

public class ApiGoodsDetails extends BaseApi<JSONObject> {

    private int mShopId;
    private int mGoodsId;

    public ApiGoodsDetails(int shopId, int goodsId){
        mShopId = shopId;
        mGoodsId = goodsId;
    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/goods/goods_info.htm";
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        // String.valueOf cannot return null, so both keys are always present. For example, shopId
        // 12 and goodsId 305 are sent as "12" and "305".
        params.mParams.put("shop_id", String.valueOf(mShopId));
        params.mParams.put("goods_id", String.valueOf(mGoodsId));
        return params;
    }
}
