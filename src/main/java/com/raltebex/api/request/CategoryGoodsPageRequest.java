/*
 * Fetches one page of a category's goods from the product-list endpoint that ShopGoodsPageRequest
 * and ShopSearchRequest also use. Here the caller chooses the page size instead of having it fixed
 * at 10. All five values are sent under camelCase parameter names, with the int values written as
 * decimal strings.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 分类商品分页（≈ ApiGoodsList）
 */
public class CategoryGoodsPageRequest extends ApiRequest<JSONObject> {

    private final String categoryId;
    private final int pageIndex;
    private final int pageSize;
    private final String labelId;
    private final String shopId;

    public CategoryGoodsPageRequest(String categoryId, int pageIndex, int pageSize, String labelId, String shopId) {
        this.categoryId = categoryId;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.labelId = labelId;
        this.shopId = shopId;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/product/ambitus_proList.htm";
        params.params.put("categoryId", categoryId);
        // For example, pageIndex 3 and pageSize 20 are sent as "3" and "20".
        params.params.put("pageIndex", String.valueOf(pageIndex));
        params.params.put("pageSize", String.valueOf(pageSize));
        params.params.put("labelId", labelId);
        params.params.put("shopId", shopId);
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
