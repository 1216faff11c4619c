/*
 * Runs one API request and hands its parsed result to a ResultCallback. The envelope is parsed,
 * its fields are copied into a typed RootResult, and its result string is decoded into the
 * caller's class. The response paths and cancel share the stored callback and the lock, so nulling
 * the callback stops any later delivery.
 */
package com.raltebex.client.api.callback;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.api.result.RootResult;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.http.error.StackTraces;
import com.raltebex.client.http.task.TaskCallback;

import org.json.JSONObject;

/**
 * 数据加载
 */
public class RootResultLoader<T> {

    /**
     * Monitor shared by both response paths and cancel, so a result is either fully dispatched
     * before cancel runs or dropped after it.
     */
    private byte[] lock = new byte[0];
    private ResultCallback<T> callback;
    private ApiRequest<JSONObject> api;

    public RootResultLoader(ApiRequest<JSONObject> api) {
        this.api = api;
    }

    public void load(ResultCallback<T> callback, final Class<T> clazz) {
        // A second load replaces this field, so responses from either request then go to the
        // latest callback.
        this.callback = callback;
        api.execute(AppContext.getContext(), new TaskCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json) {
                synchronized (lock) {
                    if (RootResultLoader.this.callback != null) {
                        try {
                            final RootResult<?> result = ResultParser.parseRoot(json);
                            final RootResult<T> rsResult = new RootResult<T>();
                            rsResult.mSuccess = result.mSuccess;
                            rsResult.mErrorCode = result.mErrorCode;
                            rsResult.mErrorMsg = result.mErrorMsg;
                            rsResult.mData = ResultParser.parseData(result, clazz);
                            RootResultLoader.this.callback.dispatchSuccess(rsResult);
                        } catch (Exception e) {
                            RootResultLoader.this.callback.dispatchFailure(-1, StackTraces.stackTraceOf(e));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                synchronized (lock) {
                    if (RootResultLoader.this.callback != null) {
                        RootResultLoader.this.callback.dispatchFailure(code, msg);
                    }
                }
            }
        });
    }

    public void cancel() {
        try {
            synchronized (lock) {
                this.callback = null;
                api.cancel();
            }
        } catch (Exception e) {
        }
    }
}
