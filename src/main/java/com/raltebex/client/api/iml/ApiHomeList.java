/*
 * Describes the request for one page of the home shop list. The page number comes from the
 * constructor and the page size is fixed at 10. Both are sent as string query parameters on a JSON
 * GET request using an engine from the Volley factory.
 */
package com.raltebex.client.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 实现首页的接口请求
 */
public class ApiHomeList extends BaseApi<JSONObject> {

    private int pageNum;
    private int pageSize;

    public ApiHomeList(int pageNum){
        this.pageNum = pageNum;
        // Fixed at 10, so page_index 2 asks for the second block of ten shops.
        this.pageSize = 10;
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
        httpParams.mUrl = "http://shop.api.example/jkd1/shop/shop_list.htm";
        httpParams.mParams.put("page_index", String.valueOf(pageNum));
        httpParams.mParams.put("page_size", String.valueOf(pageSize));
        httpParams.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return httpParams;
    }
}
