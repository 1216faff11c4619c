/*
 * Supplies two request handlers, a primary and a secondary one.
 */
package com.raltebex.http.handler;

public interface HttpTaskHandlerProvider {
    HttpTaskHandler getPrimaryHandler();

    HttpTaskHandler getSecondaryHandler();
}
