/*
 * Fetches home page data through a GET with no parameters. The constructor is empty, so every
 * instance produces the same request.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

public class ApiHomePageBanner extends BaseApi<JSONObject> {

    public ApiHomePageBanner() {

    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        // Only the URL and the GET method are set, so no query values are added to mParams.
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/system/index.htm";
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
