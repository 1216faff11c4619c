/*
 * Checks a shopping cart against a shop by GET. The constructor turns the cart into a JSON string
 * with fastjson, and createParams sends that string together with the shop id.
 */
package com.raltebex.clent.api.iml;

import com.alibaba.fastjson.JSON;
import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 校验购物车
 */

public class ApiCheckShoppingCart extends BaseApi<JSONObject> {

    private String mShopId;
    private String mShoppingCart;

    public ApiCheckShoppingCart(String shop_id, ShoppingCart shoppingCart){
        this.mShopId = shop_id;
        // The cart is serialized once, here, so changes made to the cart object after construction
        // never reach the request. The resulting string is sent under the key orderinfo.
        this.mShoppingCart = JSON.toJSONString(shoppingCart);
    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/order/check_shoppingcart.htm";
        params.mParams.put("shop_id", mShopId);
        params.mParams.put("orderinfo", mShoppingCart);
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
