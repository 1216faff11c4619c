/*
 * Base for the Volley tasks. It keeps one RequestQueue for all of them, and in doRequest it stores
 * the routed address in url for the subclasses to build their requests on.
 */
package com.raltebex.client.api.request2;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.network.NetUtil;
import com.raltebex.http.handler.base.BaseHttpTask;

public abstract class VolleyBaseRequest extends BaseHttpTask {
    protected String url;

    /**
     * volatile is needed for the double-checked creation in initialize, so another thread never
     * sees a half-built queue.
     */
    protected static volatile RequestQueue requestQueue;

    @Override
    protected final void initialize(Context context) throws Exception {
        // 所有请求共用一个队列，延迟创建
        if (requestQueue == null) {
            synchronized (VolleyBaseRequest.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(AppContext.getContext());
                }
            }
        }
    }

    @Override
    protected void doRequest() throws Exception {
        // the one place where the request's address is handed on: NetUtil.route applies the server setting
        url = NetUtil.route(task.getParams().url);
    }
}
