/*
 * Requests one shop's details by GET, sending the int shop id as text under shop_id.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 店铺详情
 */

public class ApiShopDetails extends BaseApi<JSONObject> {
    /**
     * Public and read when createParams runs, so changing it after construction changes the
     * request. For example, 42 is sent as "42".
     */
    public int mShopId;

    public ApiShopDetails(int shop_id){
        mShopId = shop_id;
    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/shop/shop_info.htm";
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        params.mParams.put("shop_id", String.valueOf(mShopId));
        return params;
    }
}
