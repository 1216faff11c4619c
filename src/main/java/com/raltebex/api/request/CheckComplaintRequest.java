/*
 * Asks whether an order can still take a complaint. It sends a GET to the order check endpoint
 * with only the order id, as order_id, and the JSON answer comes back through ApiRequest.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 验证订单能否投诉（≈ ApiCheckComplaint）
 */
public class CheckComplaintRequest extends ApiRequest<JSONObject> {

    private final String orderId;

    public CheckComplaintRequest(String orderId) {
        this.orderId = orderId;
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/order/checkReminders.htm";
        params.params.put("order_id", orderId);
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
