/*
 * Searches a shop's products by keyword with paging, by GET. It uses the same endpoint as the
 * goods list requests but fills only the shop, keyword and paging keys.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 搜索
 */

public class ApiStoreSearch extends BaseApi<JSONObject> {

    /**
     * A shared constant sent as pageSize on every request. It is public, so other code can read
     * the same value.
     */
    public static final int PAGESIZE = 10;

    public String mShopId;
    public String mKeyWord;
    /**
     * All three fields are public and mutable, and createParams reads them at call time. For
     * example, pageIndex 4 sends pageIndex "4" with pageSize "10".
     */
    public int mPageIndex;

    public ApiStoreSearch(String shop_id, String key_word, int pageIndex){
        this.mShopId = shop_id;
        this.mKeyWord = key_word;
        this.mPageIndex = pageIndex;

    }
    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/product/ambitus_proList.htm";
        params.mParams.put("shopId", mShopId);
        params.mParams.put("keyWord", mKeyWord);
        params.mParams.put("pageIndex", String.valueOf(mPageIndex));
        params.mParams.put("pageSize", String.valueOf(PAGESIZE));
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
