/*
 * Empties the cart with a bare GET. createParams adds no parameters, so the URL that
 * ApiRequest.execute builds carries only what that method adds itself.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 清空购物车（≈ ApiClearShoppingCart）
 */
public class ClearCartRequest extends ApiRequest<JSONObject> {

    public ClearCartRequest() {
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/cart/empty_shopping_cart.htm";
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
