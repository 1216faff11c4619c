/*
 * Hands an API result to caller code in two stages: dispatchSuccess or dispatchFailure first calls
 * onSuccess or onFailure on the thread that reports the result. It then posts a message so that
 * deliverSuccess or deliverFailure runs on the main thread. Subclasses may override the on-methods
 * and must implement the deliver-methods.
 */
package com.raltebex.client.api.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raltebex.client.api.result.RootResult;

/**
 * 接口回调
 */
public abstract class ResultCallback<T> {

    public void onSuccess(RootResult<T> result) {
    }

    public void onFailure(int code, String error) {
    }

    /**
     * Only code in this package calls it, and onSuccess has returned before the main-thread
     * delivery is queued.
     */
    final void dispatchSuccess(RootResult<T> result) {
        onSuccess(result);
        handler.sendMessage(Message.obtain(handler, MSG_SUCCESS, result));
    }

    final void dispatchFailure(int code, String error) {
        onFailure(code, error);
        // The code goes in arg1 and the text in obj, which is the layout handleMessage reads back.
        handler.sendMessage(Message.obtain(handler, MSG_FAILURE, code, 0, error));
    }

    public abstract void deliverSuccess(RootResult<T> result);

    public abstract void deliverFailure(int code, String error);

    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILURE = 2;

    // 在主线程中分发结果
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    deliverSuccess((RootResult<T>) msg.obj);
                    break;
                case MSG_FAILURE:
                    deliverFailure(msg.arg1, (String) msg.obj);
                    break;
            }
        }
    };
}
