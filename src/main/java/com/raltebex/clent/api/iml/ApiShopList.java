/*
 * Requests a page of shops near a location by GET. The constructor stores the page number and
 * coordinates as given, and createParams adds them along with a fixed page size of 10.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 店铺列表
 */

public class ApiShopList extends BaseApi<JSONObject> {
    private int mPageNum;
    private int mPageSize;
    private String buy_latitude;
    private String buy_longitude;
    /**
     * The coordinates arrive as strings and are not parsed or range-checked here. Latitude comes
     * before longitude in the argument order.
     */
    public ApiShopList(int page_num,String latitude,String longitude) {
        mPageNum = page_num;
        mPageSize = 10;
        buy_latitude=latitude;
        buy_longitude=longitude;
    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/shop/shop_list.htm";
        // This endpoint uses the underscore keys page_index and page_size, unlike the camel-case
        // pageIndex used by the product list requests. For example, page 2 sends "2" and "10".
        params.mParams.put("page_index", String.valueOf(mPageNum));
        params.mParams.put("page_size", String.valueOf(mPageSize));
        params.mParams.put("longitude", buy_longitude);
        params.mParams.put("latitude", buy_latitude);
        // 店名关键字，传空
        params.mParams.put("keyword","");
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
