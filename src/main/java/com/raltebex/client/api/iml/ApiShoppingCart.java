/*
 * Describes the request for the shopping cart of a single shop. The shop id string is sent as the
 * only query parameter on a JSON GET request, and the engine comes from the Volley factory.
 */
package com.raltebex.client.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 根据shop_id获取购物车的接口请求
 */
public class ApiShoppingCart extends BaseApi<JSONObject> {

    private String shop_id;

    public ApiShoppingCart(String shop_id) {
        this.shop_id = shop_id;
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
        httpParams.mUrl = "http://shop.api.example/jkd1/cart/shopping_cart.htm";
        // The id is stored and sent as a string, unlike the int ids in ApiShopDetails; no check is
        // made for null.
        httpParams.mParams.put("shop_id", shop_id);
        httpParams.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return httpParams;
    }
}
