/*
 * Builds a Volley JSON request from the task's parameters, queues it on the shared request queue
 * and passes the JSON reply or the error to the task callbacks. GET puts the parameters in the URL
 * and sends no body. Any other method is sent as POST, with the parameters as a JSON object body.
 */
package com.raltebex.client.api.request2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.raltebex.client.http.error.StackTraces;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * Json任务处理器
 */
public class JsonObjectTask extends VolleyBaseRequest {

    private JsonObjectRequest jsonRequest;

    @Override
    protected void parseResponse() throws Exception {
        int method = Request.Method.POST;
        JSONObject jsParams = null;
        if (task.getParams().method == IHttpTask.HttpMethod.METHOD_GET) {
            method = Request.Method.GET;
            // url is the field doRequest sets from the routed task address; if that has not run,
            // url is still null.
            url = appendParams(url, task.getParams().params);
        } else {
            jsParams = new JSONObject(task.getParams().params);
        }
        jsonRequest = new JsonObjectRequest(method, url, jsParams, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                handleResponse(response);
            }

            public void handleResponse(JSONObject response) {
                if (callbacks != null) {
                    callbacks.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callbacks != null) {
                    String msg = "";
                    // -1 stays when the error carries no HTTP reply, such as on a timeout;
                    // otherwise the HTTP status is passed on.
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
        });
        // With multiplier 1.0 Volley doubles the timeout on each retry: a 10000 ms timeout waits
        // 20000 ms on the first retry and 40000 ms on the second.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(getTimeoutMs(), getMaxRetries(), 1.0f));
        requestQueue.add(jsonRequest);
    }

    @Override
    public void cancel() {
        super.cancel();
        try {
            if (jsonRequest != null) {
                jsonRequest.cancel();
            }
        } catch (Exception e) {
        }
    }
}
