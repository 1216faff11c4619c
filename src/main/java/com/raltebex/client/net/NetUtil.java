/*
 * Forwards each old call unchanged to network.NetUtil: the connectivity check, signed URL
 * building, and a plain GET that wraps I/O failures in AppException.
 */
package com.raltebex.client.net;

import android.content.Context;

import com.raltebex.client.comm.AppException;

import java.util.TreeMap;

/**
 * Legacy names of com.raltebex.client.network.NetUtil's members.
 */
public class NetUtil {

	public static boolean isNetworkConnected(Context context) {
		return com.raltebex.client.network.NetUtil.isNetworkAvailable(context);
	}

	/**
	 * The URL is signed and carries the common parameters.
	 */
	public static String _MakeURL_GET(Context context, String url, TreeMap<String, Object> params) {
		return com.raltebex.client.network.NetUtil.buildSignedUrl(context, url, params);
	}

	public static String http_get(String url) throws AppException {
		return com.raltebex.client.network.NetUtil.doGet(url);
	}
}
