/*
 * Loads a shop's goods categories together with its shop information. It sends a GET to the
 * category-list endpoint whose only parameter is the shop id, passed through as the String the
 * caller gave.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 店铺的商品分类与店铺信息（≈ ApiCateList）
 */
public class ShopCategoryListRequest extends ApiRequest<JSONObject> {

    private final String shopId;

    public ShopCategoryListRequest(String shopId) {
        this.shopId = shopId;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/product/ambitus_categoryList.htm";
        params.params.put("shop_id", shopId);
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
