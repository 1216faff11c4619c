/*
 * Runs an HTTP task with a context and allows cancelling it.
 */
package com.raltebex.http.handler;

import android.content.Context;

import com.raltebex.client.http.task.IHttpTask;

public interface HttpTaskHandler {
    void execute(Context context, IHttpTask task);

    void cancel();
}
