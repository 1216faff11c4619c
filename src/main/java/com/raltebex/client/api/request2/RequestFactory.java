/*
 * Supplies the Volley handlers: a string request as primary and a JSON object request as
 * secondary. Each call returns a new instance, so per-request state is never shared.
 */
package com.raltebex.client.api.request2;

import com.raltebex.http.handler.HttpTaskHandler;
import com.raltebex.http.handler.HttpTaskHandlerProvider;

/**
 * 请求工厂
 */
public class RequestFactory  implements HttpTaskHandlerProvider {

    @Override
    public HttpTaskHandler getPrimaryHandler() {
        return new StringRequestTask();
    }

    @Override
    public HttpTaskHandler getSecondaryHandler() {
        return new JsonObjectTask();
    }
}
