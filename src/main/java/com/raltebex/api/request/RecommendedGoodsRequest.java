/*
 * Requests the goods recommended on a product's detail page from the shop product-list endpoint.
 * It takes the same two int ids as GoodsDetailsRequest but sends them under the camelCase names
 * shopId and proId.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 商品详情页的推荐商品（≈ ApiGoodsDetailsPromotion）
 */
public class RecommendedGoodsRequest extends ApiRequest<JSONObject> {

    private final int shopId;
    private final int goodsId;

    public RecommendedGoodsRequest(int shopId, int goodsId) {
        this.shopId = shopId;
        this.goodsId = goodsId;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/product/shop_pro_list.htm";
        params.params.put("shopId", String.valueOf(shopId));
        // proId carries the goods id.
        params.params.put("proId", String.valueOf(goodsId));
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
