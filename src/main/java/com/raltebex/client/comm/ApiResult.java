/*
 * Forwards getResult unchanged to ApiHelper.request, returning its Result and letting any
 * AppException pass through.
 */
package com.raltebex.client.comm;

import android.content.Context;

import com.raltebex.client.bean.Result;

import java.util.TreeMap;

/**
 * Legacy name of ApiHelper.request.
 */
public class ApiResult {

	public static <T> Result getResult(Context context, TreeMap<String, Object> params, String url, Class<T> t)
			throws AppException {
		return ApiHelper.request(context, params, url, t);
	}
}
