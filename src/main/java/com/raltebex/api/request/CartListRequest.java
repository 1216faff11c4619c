/*
 * Asks the server for the cart of one shop. createParams returns a GET to the cart-list endpoint
 * with the shop id as shop_id, and ApiRequest.execute signs and sends it, handing the JSON answer
 * to the callback.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 购物车列表（≈ ApiShoppingCart）
 */
public class CartListRequest extends ApiRequest<JSONObject> {

    private final String shopId;

    public CartListRequest(String shopId) {
        this.shopId = shopId;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/cart/shopping_cart.htm";
        params.params.put("shop_id", shopId);
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
