/*
 * Loads the home page's banner and entry data with a parameterless GET to the system index
 * endpoint; anything else in the URL comes from the signing step in ApiRequest.execute.
 */
package com.raltebex.api.request;

import com.raltebex.client.api.ApiRequest;
import com.raltebex.client.http.task.IHttpTask;

import org.json.JSONObject;

/**
 * 首页广告与入口（≈ ApiHomePageBanner）
 */
public class HomeBannerRequest extends ApiRequest<JSONObject> {

    public HomeBannerRequest() {
    }

    @Override
    protected IHttpTask.TaskParams createParams() {
        IHttpTask.TaskParams params = new IHttpTask.TaskParams();
        params.url = "http://shop.api3.example/jkd1/system/index.htm";
        params.method = IHttpTask.HttpMethod.METHOD_GET;
        return params;
    }
}
