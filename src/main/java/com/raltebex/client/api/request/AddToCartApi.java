/*
 * Changes the quantity of one goods item in a shop's cart by one step. It sends a GET to the
 * add-to-cart endpoint with the shop id, buy_no and the goods id, the ints written as decimal
 * strings.
 */
package com.raltebex.client.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 购物车增减商品（≈ ApiAddReduceGoods）：buy_no 1 加一件，0 减一件
 */
public class AddToCartApi extends ApiRequest<JSONObject> {

    private final String shopId;
    private final int buyNo;
    private final int goodsId;

    public AddToCartApi(String shopId, int buyNo, int goodsId) {
        this.shopId = shopId;
        this.buyNo = buyNo;
        this.goodsId = goodsId;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        // This address is on ApiUrls.HOST, written out in full, while the classes in api.request
        // use a different host.
        params.url = "http://shop.api.example/jkd1/cart/add_shopping_cart.htm";
        params.params.put("shop_id", shopId);
        params.params.put("buy_no", String.valueOf(buyNo));
        params.params.put("goods_id", String.valueOf(goodsId));
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
