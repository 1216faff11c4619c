/*
 * Fetches one page of a shop's goods, narrowed by category, label and keyword, from the same
 * product-list endpoint that CategoryGoodsPageRequest and ShopSearchRequest use. The page size is
 * fixed at 10, and all five caller values are sent under camelCase names.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 店内商品分页（≈ ApiShopGoodsList）
 */
public class ShopGoodsPageRequest extends ApiRequest<JSONObject> {

    private final int pageIndex;
    private final String shopId;
    private final String categoryId;
    private final String labelId;
    private final String keyWord;

    public ShopGoodsPageRequest(int pageIndex, String shopId, String categoryId, String labelId, String keyWord) {
        this.pageIndex = pageIndex;
        this.shopId = shopId;
        this.categoryId = categoryId;
        this.labelId = labelId;
        this.keyWord = keyWord;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/product/ambitus_proList.htm";
        params.params.put("pageIndex", String.valueOf(pageIndex));
        // Unlike in CategoryGoodsPageRequest, the size is not a constructor argument, so every
        // page is requested as 10 items.
        params.params.put("pageSize", String.valueOf(10));
        params.params.put("shopId", shopId);
        params.params.put("categoryId", categoryId);
        params.params.put("labelId", labelId);
        params.params.put("keyWord", keyWord);
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
