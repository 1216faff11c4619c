/*
 * Describes the request for a shop's promotion list. The shop id is sent as the only query
 * parameter of a JSON GET request, using an engine from the Volley factory.
 */
package com.raltebex.client.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 店铺促销列表的接口请求
 */
public class ApiGoodsDetailsPromotion extends BaseApi<JSONObject> {

    /**
     * Public and not final, so callers can change the id before createParams reads it.
     */
    public int mShopId;

    public ApiGoodsDetailsPromotion(int shop_id){
        this.mShopId = shop_id;
    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        IHttpEngine engine = engineFactory.createJsonEngine();
        return engine;
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams httpParams = new IHttpTask.HttpParams();
        httpParams.mUrl = "http://shop.api.example/jkd1/product/shop_pro_list.htm";
        httpParams.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        // The key is the camel-case "shopId", unlike the "shop_id" key used by the other requests.
        httpParams.mParams.put("shopId", String.valueOf(mShopId));
        return httpParams;
    }
}
