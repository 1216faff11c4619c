/*
 * Holds a status code, a message and a results string as public fields, with no behaviour.
 */
package com.raltebex.client.api.result;

public class RootWapResult<T> {
    public int status;
    public String msg;
    public String results;
}
