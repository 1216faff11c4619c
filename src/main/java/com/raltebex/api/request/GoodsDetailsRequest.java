/*
 * Requests the details and stock of one product in one shop. Both ids are held as ints and turned
 * into decimal strings for the shop_id and goods_id parameters of a GET.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 商品详情与库存（≈ ApiGoodsDetails）
 */
public class GoodsDetailsRequest extends ApiRequest<JSONObject> {

    private final int shopId;
    private final int goodsId;

    public GoodsDetailsRequest(int shopId, int goodsId) {
        this.shopId = shopId;
        this.goodsId = goodsId;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/goods/goods_info.htm";
        // For example, shop 12 and goods 345 are sent as "12" and "345".
        params.params.put("shop_id", String.valueOf(shopId));
        params.params.put("goods_id", String.valueOf(goodsId));
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
