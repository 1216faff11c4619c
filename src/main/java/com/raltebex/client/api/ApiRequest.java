/*
 * Runs one API call. A subclass describes the address, method and parameters in createParams.
 * execute passes the URL and a key-sorted copy of the parameters to NetUtil.buildSignedUrl, uses
 * the result as the new URL, and runs a CallbackHttpTask wrapping the callback on a fresh handler
 * from createHandler.
 */
package com.raltebex.client.api;

import android.content.Context;

import com.raltebex.client.api.request2.RequestFactory;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.client.http.task.TaskCallback;
import com.raltebex.client.http.task.impl.CallbackHttpTask;
import com.raltebex.client.network.NetUtil;
import com.raltebex.http.handler.HttpTaskHandler;

import java.util.TreeMap;

/**
 * 接口请求的基类：子类给出地址与参数（createParams），请求由 Volley 任务处理器（request2）发出，
 * 结果交给 TaskCallback
 */
public abstract class ApiRequest<T> {

    /**
     * Replaced on each execute call, so cancel reaches only the latest run. It stays null until
     * execute is first called, and until then cancel does nothing.
     */
    private HttpTaskHandler handler;

    protected abstract IHttpTask.TaskParams createParams();

    /** JSON answers: the factory's JsonObjectTask. */
    protected HttpTaskHandler createHandler() {
        return new RequestFactory().getSecondaryHandler();
    }

    public void execute(Context context, TaskCallback<T> callback) {
        IHttpTask.TaskParams params = createParams();
        // the parameters travel in the signed URL, with the common ones and the user's credentials
        params.url = NetUtil.buildSignedUrl(context, params.url, new TreeMap<String, Object>(params.params));
        // The TreeMap copy orders the keys, so the order of puts in createParams does not matter.
        // The map is then emptied, so the task carries the values only through the URL returned
        // above.
        params.params.clear();
        handler = createHandler();
        handler.execute(context, new CallbackHttpTask<T>(params, callback));
    }

    public void cancel() {
        if (handler != null) {
            handler.cancel();
        }
    }
}
