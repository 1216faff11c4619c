/*
 * Asks the server, through a GET carrying the order id, whether the order can be appealed. Both
 * overrides build fresh objects on every call, so nothing is shared between requests.
 */
package com.raltebex.clent.api.iml;

import com.raltebex.client.api.iml.volley.VolleyHttpEngineFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.engine.IHttpEngine;
import com.raltebex.http.engine.IHttpEngineFactory;

import org.json.JSONObject;

/**
 * 验证是否能申诉
 */

public class ApiCheckComplaint extends BaseApi<JSONObject> {

    /**
     * Public and mutable. createParams reads it at call time and sends it unchanged under the key
     * order_id.
     */
    public String mOrderId;

    public ApiCheckComplaint(String order_id) {
        mOrderId = order_id;
    }

    @Override
    protected IHttpEngine createEngine() {
        IHttpEngineFactory engineFactory = new VolleyHttpEngineFactory();
        return engineFactory.createJsonEngine();
    }

    @Override
    protected IHttpTask.HttpParams createParams() {
        IHttpTask.HttpParams params = new IHttpTask.HttpParams();
        params.mUrl = "http://shop.api3.example/jkd1/order/checkReminders.htm";
        params.mParams.put("order_id", mOrderId);
        params.mMethod = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
