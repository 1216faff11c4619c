/*
 * Lists a shop's products by GET with paging, category, label and keyword filters. The constructor
 * stores these values and createParams maps each one to its query key, on the same endpoint the
 * goods list and search requests use.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 店铺商品列表
 */

public class ApiShopGoodsList extends BaseApi<JSONObject> {

    private String shop_id;
    private String category_id;
    private String labelId;
    private int mPageNum;
    private int mPageSize;
    private String keyWord;

    public ApiShopGoodsList(int page_num,String shop_id,String category_id,String labelId,String keyWord) {
        mPageNum = page_num;
        // The page size is fixed at 10 and is not taken from the caller.
        mPageSize = 10;
        this.shop_id=shop_id;
        this.category_id=category_id;
        this.labelId=labelId;
        this.keyWord=keyWord;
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
        params.mParams.put("pageIndex", String.valueOf(mPageNum));
        params.mParams.put("pageSize", String.valueOf(mPageSize));
        // The fields here are named with underscores, but their values are sent under the
        // camel-case keys shopId and categoryId. String values, including null, are sent as given.
        params.mParams.put("shopId", shop_id);
        params.mParams.put("categoryId", category_id);
        params.mParams.put("labelId", labelId);
        params.mParams.put("keyWord", keyWord);
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
