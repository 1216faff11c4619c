/*
 * Typed receiver for a task's success or failure outcome.
 */
package com.raltebex.client.http.task;

public interface TaskCallback<T> {
	void onSuccess(T result);
	void onFailure(int errorCode, String errorMsg);
}
