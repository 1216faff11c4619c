/*
 * Describes the request for one goods item's details. The shop id and goods id given to the
 * constructor are turned into string query parameters. They go on a JSON GET request whose engine
 * comes from the Volley factory.
 */
package com.raltebex.client.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 商品详情的接口请求
 */
public class ApiGoodsDetails extends BaseApi<JSONObject> {

    private int mShopId;
    private int mGoodsId;
    public ApiGoodsDetails(int shopId, int goodsId){
        this.mShopId = shopId;
        this.mGoodsId = goodsId;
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
        httpParams.mUrl = "http://shop.api.example/jkd1/goods/goods_info.htm";
        httpParams.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        // Both ids are ints here and are converted with String.valueOf; for example, shop 12 and
        // goods 7 are sent as "12" and "7".
        httpParams.mParams.put("shop_id", String.valueOf(mShopId));
        httpParams.mParams.put("goods_id", String.valueOf(mGoodsId));
        return httpParams;
    }
}
