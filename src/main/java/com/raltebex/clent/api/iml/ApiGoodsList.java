/*
 * Requests one page of a shop's product list by GET, filtered by category and label. All five
 * constructor values are kept in public fields and copied into the query when createParams runs.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 商品列表
 */

public class ApiGoodsList extends BaseApi<JSONObject> {

    public String categoryId;
    /**
     * The paging values are ints and are sent as text. Nothing here checks that they are positive.
     */
    public int    pageIndex;
    public int    pageSize;
    public String labelId;
    public String shopId;

    public ApiGoodsList(String categoryId, int pageIndex, int pageSize, String labelId, String shopId) {
        this.categoryId = categoryId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.labelId = labelId;
        this.shopId = shopId;
    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        // The shop goods list and store search requests use this same endpoint and differ only in
        // which keys they fill.
        params.mUrl = "http://shop.api3.example/jkd1/product/ambitus_proList.htm";
        // The string filters are sent as given, so a null or empty categoryId or labelId is not
        // removed here.
        params.mParams.put("categoryId", categoryId);
        params.mParams.put("pageIndex", String.valueOf(pageIndex));
        params.mParams.put("pageSize", String.valueOf(pageSize));
        params.mParams.put("labelId", labelId);
        params.mParams.put("shopId", shopId);
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
