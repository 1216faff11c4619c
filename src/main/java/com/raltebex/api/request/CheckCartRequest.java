/*
 * Asks the server to check a shop's cart. The constructor turns the ShoppingCart into JSON text
 * with fastjson, and createParams sends that text as orderinfo, together with the shop id, in a
 * GET request.
 */
package com.raltebex.api.request;

import com.alibaba.fastjson.JSON;
import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 校验购物车（≈ ApiCheckShoppingCart）
 */
public class CheckCartRequest extends ApiRequest<JSONObject> {

    private final String shopId;
    /**
     * JSON text of the cart, sent whole as one query parameter so that it ends up inside the
     * signed URL built by ApiRequest.execute.
     */
    private final String orderInfo;

    public CheckCartRequest(String shopId, ShoppingCart cart) {
        this.shopId = shopId;
        // the cart is sent as JSON, as it is when the request is made
        this.orderInfo = JSON.toJSONString(cart);
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/order/check_shoppingcart.htm";
        params.params.put("shop_id", shopId);
        params.params.put("orderinfo", orderInfo);
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
