/*
 * Response envelope that fastjson maps from the success, result, err_code and err_msg keys. mData
 * holds the decoded result, which RootResultLoader fills in.
 */
package com.raltebex.client.api.result;

import com.alibaba.fastjson.annotation.JSONField;

public class RootResult<T> {
    @JSONField(name = "success")
    public int mSuccess;
    @JSONField(name = "result")
    public String mResult;
    @JSONField(name = "err_code")
    public String mErrorCode;
    @JSONField(name = "err_msg")
    public String mErrorMsg;
    public T mData;
}
