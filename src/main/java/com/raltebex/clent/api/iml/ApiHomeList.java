/*
 * Requests a page of the home product list by GET. Only the page number comes from the caller; the
 * page size is fixed.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 首页商品列表
 */
public class ApiHomeList extends BaseApi<JSONObject> {

    private int mPageNum;
    private int mPageSize;

    public ApiHomeList(int page_num) {
        mPageNum = page_num;
        // Fixed at 10 with no setter, so every request asks for ten items. For example, page 3
        // sends pageIndex "3" and pageSize "10".
        mPageSize = 10;
    }


    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/product/hot_pro_list.htm";
        // The page number is sent unchanged, so whether counting starts at 0 or 1 depends only on
        // what the caller passes.
        params.mParams.put("pageIndex", String.valueOf(mPageNum));
        params.mParams.put("pageSize", String.valueOf(mPageSize));
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
