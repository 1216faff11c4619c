/*
 * Runs an HTTP task on a shared pool of five threads through fixed steps: initialize, encode
 * parameters, send the request, parse the response. Subclasses supply the three abstract steps and
 * report outcomes through the callbacks field, which drops them once cancel has been called and
 * otherwise forwards them to the task. An exception from any step becomes an error with code -1
 * and the stack trace as message. Timeout and retry counts from the task's params are clamped to
 * fixed bounds.
 */
package com.raltebex.http.handler.base;

import android.content.Context;
import android.text.TextUtils;

import com.raltebex.client.http.error.StackTraces;
import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.http.handler.HttpTaskHandler;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseHttpTask implements HttpTaskHandler {
    private static final int THREAD_POOL_SIZE = 5;

    protected static final int MIN_TIMEOUT_MS = 1000;
    protected static final int MIN_RETRIES = 1;
    protected static final int MAX_RETRIES = 10;
    protected static final int MAX_TIMEOUT_MS = 60000;

    /**
     * Created on first construction and shared by every instance and subclass; volatile lets the
     * constructor's double-checked lock publish a fully built pool.
     */
    protected static volatile ExecutorService EXECUTOR;

    protected static final int ERROR_CODE = -1;
    protected static final int SUCCESS_CODE = 200;

    protected IHttpTask task;
    /**
     * Volatile so a cancel from the calling thread is seen by the pool thread and by the
     * callbacks.
     */
    protected volatile boolean cancelled;

    public interface Callbacks {
        void onSuccess(Object result);

        void onError(int errCode, String errMsg);
    }

    public BaseHttpTask() {
        if (EXECUTOR == null) {
            synchronized (BaseHttpTask.class) {
                if (EXECUTOR == null) {
                    EXECUTOR = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
                }
            }
        }
    }

    /**
     * With both outcomes routed here, a cancelled task reaches neither task.onSuccess nor
     * task.onFailure.
     */
    protected Callbacks callbacks = new Callbacks() {
        @Override
        public void onSuccess(Object result) {
            if (!cancelled) {
                BaseHttpTask.this.onSuccess(result);
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            if (!cancelled) {
                BaseHttpTask.this.onFailure(errCode, errMsg);
            }
        }
    };

    @Override
    public final void execute(Context context, IHttpTask task) {
        Runnable command = new Runnable(){
            @Override
            public void run() {
                // Cancellation is checked only before the steps start; a cancel during the request
                // is filtered later by the callbacks.
                if (!cancelled) {
                    BaseHttpTask.this.task = task;
                    try {
                        initialize(context);
                        // Encoding runs before doRequest so the request reads already-encoded
                        // values from the task's params map.
                        encodeParams();
                        doRequest();
                        parseResponse();
                    } catch (Exception e) {
                        if (BaseHttpTask.this.task != null && callbacks != null) {
                            callbacks.onError(ERROR_CODE, StackTraces.stackTraceOf(e));
                        }
                    }
                }
            }
        };
        EXECUTOR.execute(command);
    }

    protected void onSuccess(Object result) {
        task.onSuccess(result);
    }

    protected void onFailure(int errorCode, String errorMsg) {
        task.onFailure(errorCode, errorMsg);
    }

    public static String appendParams(String url, Map<String, String> params) {
        if (!TextUtils.isEmpty(url) && (params != null) && (params.size() > 0)) {
            StringBuilder uriBuf = new StringBuilder();
            uriBuf.append(url);
            uriBuf.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                uriBuf.append(entry.getKey());
                uriBuf.append("=");
                uriBuf.append(entry.getValue());
                uriBuf.append("&");
            }
            // Removes the trailing ampersand left after the last pair.
            int idx = uriBuf.lastIndexOf("&");
            if (idx >= 0) {
                uriBuf = uriBuf.deleteCharAt(idx);
            }
            url = uriBuf.toString();
        }
        return url;
    }

    protected static Map<String, String> copyParams(Map<String, String> params) {
        Map<String, String> copy = new HashMap<String, String>();
        // A null map makes putAll throw; the copy is shallow and shares the same key and value
        // strings.
        copy.putAll(params);
        return copy;
    }

    protected int getTimeoutMs() {
        int ret = task.getParams().timeoutMillis;
        // Clamped to 1000..60000 ms, so 0 becomes 1000 and 90000 becomes 60000.
        if (ret < MIN_TIMEOUT_MS) {
            ret = MIN_TIMEOUT_MS;
        }
        if (ret > MAX_TIMEOUT_MS) {
            ret = MAX_TIMEOUT_MS;
        }
        return ret;
    }

    protected int getMaxRetries() {
        int ret = task.getParams().retryCount;
        // Clamped to 1..10, so 0 becomes 1 and 15 becomes 10.
        if (ret < MIN_RETRIES) {
            ret = MIN_RETRIES;
        }
        if (ret > MAX_RETRIES) {
            ret = MAX_RETRIES;
        }
        return ret;
    }

    protected abstract void initialize(Context context) throws Exception;

    protected abstract void doRequest() throws Exception;

    protected abstract void parseResponse() throws Exception;

    @Override
    public void cancel() {
        cancelled = true;
    }

    private static String encodeValue(String value) throws Exception {
        // A null value stays null rather than being encoded.
        return (value == null) ? null : URLEncoder.encode(value, "UTF-8");
    }

    // URL-encodes the request parameter values in place
    private void encodeParams() throws Exception {
        Map<String, String> paramters = task.getParams().params;
        if(paramters!=null){
        Set<String> keySet = paramters.keySet();
        for (String key : keySet) {
            try{
                URLEncoder.encode(paramters.get(key), "UTF-8");

            }catch(Exception e){
                System.out.println("key:" + key);
                System.out.println("paramters.get(key):"+paramters.get(key));
            }
            // Each value is overwritten with its UTF-8 form-encoded text, so "a b" becomes "a+b".
            paramters.put(key, encodeValue(paramters.get(key)));
        }
         }
    }


}
