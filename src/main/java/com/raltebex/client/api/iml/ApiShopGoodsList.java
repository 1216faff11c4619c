/*
 * Describes the request for one page of goods in a shop. The constructor's strings are sent as
 * they are, the page number is sent as a string and the page size is fixed at 10. An empty keyword
 * is always added, and the request is a JSON GET using an engine from the Volley factory.
 */
package com.raltebex.client.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 店铺商品列表的接口请求
 */
public class ApiShopGoodsList extends BaseApi<JSONObject> {

    private int pageNum;
    private int pageSize;
    private String shop_id;
    private String category_id;
    /**
     * Passed through unchanged as the "frist_pro_id" parameter; the key is spelled the same way.
     */
    private String frist_pro_id;

    public ApiShopGoodsList(int pageNum, String shop_id, String category_id, String frist_pro_id) {
        this.pageNum = pageNum;
        this.pageSize = 10;
        this.shop_id = shop_id;
        this.category_id = category_id;
        this.frist_pro_id = frist_pro_id;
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
        httpParams.mUrl = "http://shop.api.example/jkd1/goods/goods_list.htm";
        httpParams.mParams.put("page_index", String.valueOf(pageNum));
        httpParams.mParams.put("page_size", String.valueOf(pageSize));
        // These three strings go into mParams as given, with no check for null or empty.
        httpParams.mParams.put("shop_id", shop_id);
        httpParams.mParams.put("category_id", category_id);
        httpParams.mParams.put("frist_pro_id", frist_pro_id);
        // Always sends an empty keyword, so this request never filters by text.
        httpParams.mParams.put("keyWord", "");
        httpParams.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return httpParams;
    }
}
