/*
 * Describes the request for one page of shops near a location. Latitude and longitude come from
 * the constructor as strings, and the page size is fixed at 10. An empty keyword is always added,
 * and the request is a JSON GET using an engine from the Volley factory.
 */
package com.raltebex.client.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 店铺列表的接口请求
 */
public class ApiShopList extends BaseApi<JSONObject> {

    private int pageNum;
    private int pageSize;
    private String buy_longitude;// 经度
    private String buy_latitude;// 纬度

    /**
     * Latitude comes before longitude here, which is the reverse of the field order. A call must
     * pass them in this order or the two values are swapped.
     */
    public ApiShopList(int pageNum, String buy_latitude, String buy_longitude) {
        this.pageNum = pageNum;
        this.pageSize = 10;
        this.buy_longitude = buy_longitude;
        this.buy_latitude = buy_latitude;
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
        // The endpoint is the same one ApiHomeList uses; this request adds the location and
        // keyword parameters.
        httpParams.mUrl = "http://shop.api.example/jkd1/shop/shop_list.htm";
        httpParams.mParams.put("page_index", String.valueOf(pageNum));
        httpParams.mParams.put("page_size", String.valueOf(pageSize));
        httpParams.mParams.put("longitude", buy_longitude);
        httpParams.mParams.put("latitude",buy_latitude);
        httpParams.mParams.put("keyword", "");
        httpParams.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return httpParams;
    }
}
