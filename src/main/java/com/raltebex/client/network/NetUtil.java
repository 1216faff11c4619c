/*
 * Builds and sends the app's HTTP requests. withCommonParams copies the caller's parameters into a
 * sorted map and adds the device keys from the "setting" preferences, a timestamp and, when a user
 * is logged in, the user's credentials; it then signs the whole map. buildSignedUrl puts that map
 * in the query string, and postForm puts it in the body. Each connection is made by open, which
 * applies route and the timeouts, and is read by read, which accepts only HTTP 200 and disconnects
 * in every case. I/O failures become AppException.network and other status codes become
 * AppException.http.
 */
package com.raltebex.client.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.raltebex.client.bean.User;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 网络请求：签名 URL（公共参数与用户凭据）、GET、表单 POST、文件上传
 */
public class NetUtil {

	/** The setting that sends every request to another server, e.g. http://127.0.0.1:8080. */
	public static final String SERVER_PROPERTY = "raltebex.server";

	/**
	 * In milliseconds; used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	/** The url with its scheme and host replaced by the server the setting names; unchanged without it. */
	public static String route(String url) {
		// Read on every call, so a change to the property applies to the next request.
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		// Without "://" there is no host to replace. The path starts at the first slash after the
		// host, so a url whose path and query are /a/b?c=1 becomes the setting's value followed by
		// /a/b?c=1. A url with no path becomes the value alone.
		int hostStart = url.indexOf("://");
		if (hostStart < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', hostStart + 3);
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The common parameters: the device's mac and app_key saved at start, a timestamp, the user's credentials. */
	private static TreeMap<String, Object> withCommonParams(Context context, TreeMap<String, Object> params) {
		// A new map leaves the caller's map unchanged. TreeMap keeps the keys sorted, which fixes
		// the order in which sign joins them.
		TreeMap<String, Object> all = new TreeMap<String, Object>();
		if (params != null) {
			all.putAll(params);
		}
		SharedPreferences setting = context.getSharedPreferences("setting", 0);
		all.put("mac", setting.getString("mac", ""));
		all.put("app_key", setting.getString("app_key", ""));
		// In seconds, not milliseconds.
		all.put("timestamp", System.currentTimeMillis() / 1000);
		AppContext app = (AppContext) context.getApplicationContext();
		if (app.isLoggedIn()) {
			User user = app.getUserInfo();
			all.put("user_id", user.user_id);
			// A null user_code is sent as an empty string, so neither the signature nor the
			// request carries the text null.
			all.put("user_code", user.user_code == null ? "" : user.user_code);
		}
		// The signature covers every entry added above, and it is added last so that it is not
		// part of its own input.
		all.put("sign", sign(all));
		return all;
	}

	/** MD5 of the sorted key=value pairs. */
	private static String sign(TreeMap<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			// Every pair is followed by '&', the last one too, so {a=1, b=2} hashes "a=1&b=2&".
			// The values are used in their plain string form, not URL-encoded.
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, giving 32 characters for the 16-byte
				// digest.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Pairs are joined by '&', with keys and values URL-encoded as UTF-8; a null value
				// becomes the text null.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** The url with the parameters only (no common parameters, no signature). */
	public static String buildUrl(Context context, String url, TreeMap<String, Object> params) {
		String query = params == null ? "" : encode(params);
		// An empty query leaves the url unchanged. A url that already has '?' gets the query after
		// '&'.
		return query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
	}

	/** The url with the parameters, the common parameters, the user's credentials and the signature. */
	public static String buildSignedUrl(Context context, String url, TreeMap<String, Object> params) {
		return buildUrl(context, url, withCommonParams(context, params));
	}

	public static String buildUrlWithParams(Context context, String url, TreeMap<String, Object> params) {
		return buildSignedUrl(context, url, params);
	}

	/** The back_url a redirect page carries, or the url itself when it carries none. */
	public static String extractBackUrl(String url) {
		if (url == null) {
			return null;
		}
		// getQueryParameter returns the decoded value.
		String backUrl = Uri.parse(url).getQueryParameter("back_url");
		return backUrl == null ? url : backUrl;
	}

	public static String doGet(String url) throws AppException {
		try {
			HttpURLConnection conn = open(url);
			// read disconnects whether it returns or throws.
			return read(conn);
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	public static String httpGet(String url) throws AppException {
		return doGet(url);
	}

	/** A form POST with the common parameters; a multipart POST when there are files. */
	public static String postForm(Context context, String url, TreeMap<String, Object> params, Map<String, File> files)
			throws AppException {
		// The parameters are signed once, before the connection opens, and the same map is sent in
		// either body format.
		TreeMap<String, Object> all = withCommonParams(context, params);
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			if (files == null || files.isEmpty()) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(encode(all).getBytes("UTF-8"));
				out.close();
			} else {
				// Every part, whether a field or a file, starts with "--" and this time-based
				// boundary. The body ends with the boundary followed by "--".
				String boundary = "----raltebex" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				for (Map.Entry<String, Object> e : all.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				for (Map.Entry<String, File> e : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// Each file is streamed into the body and closed even if the copy fails.
					InputStream in = new FileInputStream(e.getValue());
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
			return read(conn);
		} catch (IOException e) {
			// After an HTTP status error, read has already disconnected. This disconnect handles
			// I/O failures, including those that happen before read is reached.
			if (conn != null) {
				conn.disconnect();
			}
			throw AppException.network(e);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(route(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException, AppException {
		try {
			int code = conn.getResponseCode();
			// Any status other than 200, other 2xx codes included, is treated as an error.
			if (code != HttpURLConnection.HTTP_OK) {
				throw AppException.http(code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			// The body is decoded as UTF-8, whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
