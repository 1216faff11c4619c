/*
 * Fetches one shop's details with a GET whose single shop_id parameter is the int id written as a
 * decimal string, so shop 7 is sent as "7".
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 店铺详情（≈ ApiShopDetails）
 */
public class ShopDetailsRequest extends ApiRequest<JSONObject> {

    private final int shopId;

    public ShopDetailsRequest(int shopId) {
        this.shopId = shopId;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/shop/shop_info.htm";
        params.params.put("shop_id", String.valueOf(shopId));
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
