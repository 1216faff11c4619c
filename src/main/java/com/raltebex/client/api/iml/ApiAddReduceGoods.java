/*
 * Describes the request that changes a goods item's quantity in a shop's cart. The three
 * constructor values become string query parameters on a JSON GET request, and the engine comes
 * from the Volley factory. BaseApi receives a fresh engine and parameter set from the two
 * overrides each time they are called.
 */
package com.raltebex.client.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 购物车增减商品的接口请求
 */
public class ApiAddReduceGoods extends BaseApi<JSONObject> {

    private String shop_id;
    /**
     * Sent as the string form of the int, so 3 becomes "3".
     */
    private int buy_no;
    private int goods_id;

    public ApiAddReduceGoods(String shop_id, int buy_no, int goods_id) {
        this.shop_id = shop_id;
        this.buy_no = buy_no;
        this.goods_id = goods_id;
    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        IHttpEngine engine = engineFactory.createJsonEngine();
        return engine;
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams httpParams = new IHttpTask.HttpParams();
        httpParams.mUrl = "http://shop.api.example/jkd1/cart/add_shopping_cart.htm";
        httpParams.mParams.put("shop_id", shop_id);
        httpParams.mParams.put("buy_no",String.valueOf(buy_no));
        httpParams.mParams.put("goods_id",String.valueOf(goods_id));
        httpParams.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return httpParams;
    }
}
