/*
 * Builds a GET request for a shop's category list. createEngine takes a JSON engine from a new
 * Volley engine factory, and createParams fills the fixed endpoint with the shop id.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

public class ApiCateList extends BaseApi<JSONObject> {

    /**
     * Public and mutable, so createParams sends whatever value the field holds when it runs. It is
     * sent as given, with no null or empty check.
     */
    public String shop_id;

    public ApiCateList(String shop_id) {
        this.shop_id = shop_id;
    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/product/ambitus_categoryList.htm";
        params.mParams.put("shop_id", shop_id);
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
