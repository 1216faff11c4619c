/*
 * Describes the request for one shop's details. The shop id given to the constructor becomes the
 * "shop_id" query parameter on a JSON GET request. The engine for that request comes from the
 * Volley factory.
 */
package com.raltebex.client.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 店铺详情的接口请求
 */
public class ApiShopDetails extends BaseApi<JSONObject> {

    /**
     * Public and not final; createParams reads whatever value the field holds when it runs.
     */
    public int mShopId;

    public ApiShopDetails(int mShopId){
        this.mShopId = mShopId;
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
        httpParams.mUrl = "http://shop.api.example/jkd1/shop/shop_info.htm";
        httpParams.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        httpParams.mParams.put("shop_id", String.valueOf(mShopId));
        return httpParams;
    }
}
