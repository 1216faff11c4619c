/*
 * Builds a Volley string request from the task's parameters, queues it on the shared request queue
 * and passes the raw reply text or the error to the task callbacks. GET carries the parameters in
 * the URL. Any other method is sent as POST, with the parameters as form fields.
 */
package com.raltebex.client.api.request2;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.raltebex.client.http.error.StackTraces;
import com.raltebex.client.http.task.IHttpTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 字符串任务处理器
 */
public class StringRequestTask extends VolleyBaseRequest {

    private StringRequest stringRequest;

    @Override
    protected void parseResponse() throws Exception {
        int method = Request.Method.POST;
        if (task.getParams().method == IHttpTask.HttpMethod.METHOD_GET) {
            method = Request.Method.GET;
            url = appendParams(url, task.getParams().params);
        }
        // The anonymous request below reads the method, and method is reassigned above, so it
        // needs a final copy.
        final int requestMethod = method;
        stringRequest = new StringRequest(requestMethod, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                if (callbacks != null) {
                    callbacks.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callbacks != null) {
                    String msg = "";
                    // -1 stays when Volley has no HTTP reply, for example on a timeout or a lost
                    // connection; otherwise the HTTP status code is reported.
                    int code = -1;
                    if (error != null) {
                        msg = StackTraces.stackTraceOf(error);
                        if (error.networkResponse != null) {
                            code = error.networkResponse.statusCode;
                        }
                    }
                    callbacks.onError(code, msg);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley encodes this map into the POST body as form fields. For GET the
                // parameters are already in the URL, so the default is kept.
                if (requestMethod == Request.Method.POST) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.putAll(task.getParams().params);
                    return map;
                } else {
                    return super.getParams();
                }
            }
        };
        // Same policy as the JSON task: multiplier 1.0 doubles the timeout after each failed
        // attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(getTimeoutMs(), getMaxRetries(), 1.0f));// 设置超时时长
        requestQueue.add(stringRequest);
    }

    @Override
    public void cancel() {
        super.cancel();
        try {
            if (stringRequest != null) {
                stringRequest.cancel();
            }
        } catch (Exception e) {
        }
    }
}
