/*
 * Fetches a page of shops near a point. The constructor takes the page index and the coordinates
 * as strings, and createParams sends them with a fixed page size of 10 and a keyword parameter
 * that is always included with an empty value.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 附近店铺分页（≈ ApiShopList）
 */
public class NearbyShopPageRequest extends ApiRequest<JSONObject> {

    private final int pageIndex;
    private final String latitude;
    private final String longitude;

    /**
     * Latitude comes before longitude here; because both are Strings, swapping them at a call site
     * would still compile.
     */
    public NearbyShopPageRequest(int pageIndex, String latitude, String longitude) {
        this.pageIndex = pageIndex;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/shop/shop_list.htm";
        params.params.put("page_index", String.valueOf(pageIndex));
        params.params.put("page_size", String.valueOf(10));
        params.params.put("longitude", longitude);
        params.params.put("latitude", latitude);
        params.params.put("keyword", "");
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
