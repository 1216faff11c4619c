/*
 * Fetches the shopping cart list for one shop by GET, sending the stored shop id under shop_id.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 购物车列表
 */

public class ApiShoppingCart extends BaseApi<JSONObject> {

    private String shop_id;

    /**
     * The id is kept as given and read only when createParams runs, so a null or empty id is
     * passed on unchanged.
     */
    public ApiShoppingCart(String shop_id){
        this.shop_id=shop_id;
    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/cart/shopping_cart.htm";
        params.mParams.put("shop_id", shop_id);
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
