/*
 * Sends a GET with no parameters to empty the shopping cart. The class has no fields or
 * constructor, so every instance builds the same request with a JSON engine from a new Volley
 * factory.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 清空购物车
 */

public class ApiClearShoppingCart extends BaseApi<JSONObject> {

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/cart/empty_shopping_cart.htm";
        // Only the URL and the method are set, so mParams stays as HttpParams constructs it.
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
