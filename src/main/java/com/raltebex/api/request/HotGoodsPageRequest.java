/*
 * Fetches one page of the home page's hot-selling goods. The caller picks only the page index; the
 * page size is set here.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 首页热卖商品分页（≈ ApiHomeList）
 */
public class HotGoodsPageRequest extends ApiRequest<JSONObject> {

    private final int pageIndex;

    public HotGoodsPageRequest(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/product/hot_pro_list.htm";
        params.params.put("pageIndex", String.valueOf(pageIndex));
        // The size is hard-wired, so every call sends pageSize "10" whatever the index.
        params.params.put("pageSize", String.valueOf(10));
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
