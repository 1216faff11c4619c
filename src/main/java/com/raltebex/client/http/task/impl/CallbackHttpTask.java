/*
 * Adapts a typed TaskCallback to IHttpTask: it hands back the params it was built with and
 * forwards each outcome to the callback when one is set.
 */
package com.raltebex.client.http.task.impl;

import com.raltebex.client.http.task.IHttpTask;
import com.raltebex.client.http.task.TaskCallback;

public class CallbackHttpTask<T> implements IHttpTask {

	protected IHttpTask.TaskParams params;
	protected TaskCallback<T> callback;
	
	public CallbackHttpTask(IHttpTask.TaskParams params, TaskCallback<T> callback) {
		this.params = params;
		this.callback = callback;
	}
	
	@Override
	public TaskParams getParams() {
		return params;
	}

	@Override
	public void onSuccess(Object result) {
		// The cast to T is unchecked, so a result of the wrong type is not caught here and fails
		// inside the callback instead.
		if (callback != null)
			callback.onSuccess((T)result);
	}

	@Override
	public void onFailure(int errorCode, String errorMsg) {
		if (callback != null)
			callback.onFailure(errorCode, errorMsg);
	}
}
