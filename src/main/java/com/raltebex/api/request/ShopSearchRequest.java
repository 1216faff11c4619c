/*
 * Searches within one shop by keyword, one page of 10 at a time, through the shared product-list
 * endpoint. It sends shopId, keyWord and the paging values, but unlike ShopGoodsPageRequest it
 * sends no categoryId or labelId.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 店内搜索（≈ ApiStoreSearch）
 */
public class ShopSearchRequest extends ApiRequest<JSONObject> {

    private final String shopId;
    private final String keyWord;
    private final int pageIndex;

    /**
     * The keyword is the second argument, between the shop id and the page index, and it is sent
     * exactly as given.
     */
    public ShopSearchRequest(String shopId, String keyWord, int pageIndex) {
        this.shopId = shopId;
        this.keyWord = keyWord;
        this.pageIndex = pageIndex;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/product/ambitus_proList.htm";
        params.params.put("shopId", shopId);
        params.params.put("keyWord", keyWord);
        params.params.put("pageIndex", String.valueOf(pageIndex));
        params.params.put("pageSize", String.valueOf(10));
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
