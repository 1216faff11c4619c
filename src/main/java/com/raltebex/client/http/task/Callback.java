/*
 * A generic result channel: typed data on success, or an error code and message on failure.
 */
package com.raltebex.client.http.task;

public interface Callback<T> {
	void onResult(T data);
	void onError(int errorCode, String message);
}
