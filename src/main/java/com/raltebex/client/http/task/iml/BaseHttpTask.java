/*
 * Holds a task's parameters and callback, and passes each IHttpTask outcome on to that callback.
 * onSuccess casts the untyped data to T. onFailure passes the code and message through. Both do
 * nothing when the callback is null.
 */
package com.raltebex.client.http.task.iml;

import com.raltebex.client.http.task.Callback;
import com.raltebex.client.http.task.IHttpTask;

public class BaseHttpTask<T> implements IHttpTask {
    protected TaskParams mParams;
    protected Callback<T> mCallback;

    public BaseHttpTask(TaskParams params, Callback<T> callback) {
    	mParams = params;
    	mCallback = callback;
	}

	@Override
	public TaskParams getParams() {
		return mParams;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(Object data) {
		if(mCallback != null) {
			// Generics are erased, so a wrong type fails only where the callback uses the value as
			// T.
			mCallback.onResult((T)data);
		}
	}

	@Override
	public void onFailure(int errorCode,String errorMsg) {
		if(mCallback != null) {
			mCallback.onError(errorCode, errorMsg);
		}
	}
}
