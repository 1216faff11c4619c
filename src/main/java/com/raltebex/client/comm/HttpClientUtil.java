/*
 * Wraps Apache HttpClient for GET and POST requests that return the response body as a UTF-8
 * string, and for an image download that returns a raw stream. getInstance hands out one shared
 * helper but rebuilds the static client on every call, so it is called before each request
 * sequence. sendGet and sendPost then reuse that client and overwrite the shared get, post and
 * response fields. sendGet turns failures into AppException, while sendPost and getImage print
 * them and return null; all three return null for any status other than 200.
 */
package com.raltebex.client.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	private static HttpClientUtil instance;                                                                      
	private static HttpClient client;                                                                          
	                                                                                                           
	private HttpGet get;
	private HttpPost post;
	private HttpResponse response;
	
	private HttpClientUtil(){}
	
	/**
	 * Lazily creates the single helper, then on every call shuts down the previous client's
	 * connection manager and builds a fresh one. Cookies held by the old client are lost, and a
	 * request still running on it loses its connections.
	 */
	public static HttpClientUtil getInstance(){
		
		if(instance == null){
			instance = new HttpClientUtil();
		}
		if(client != null){
			client.getConnectionManager().shutdown();
		}
		client = new DefaultHttpClient();
		HttpClientParams.setCookiePolicy(client.getParams(), CookiePolicy.BROWSER_COMPATIBILITY);
		return instance;
	}
	
	/**
	 * Builds "?k=v&k=v" from the map in its iteration order, with values URL-encoded as UTF-8;
	 * {a=1, b=x} gives "?a=1&b=x".
	 */
	public String sendGet(String uri,Map<String,Object> args) throws AppException{
		String paramstr = "";
		if(args!=null&&args.size()>0){
			StringBuffer getJson = new StringBuffer();
			getJson.append("?");
			Set<Entry<String, Object>> sets = args.entrySet();
			for(Entry<String, Object> item : sets){
				try {
					getJson.append(item.getKey() + "=").append(URLEncoder.encode(String.valueOf(item.getValue()), "utf-8"));
				} catch (UnsupportedEncodingException e) {
					throw AppException.io(e);
				}
				getJson.append("&");
			}
			// Drops the trailing '&' left by the loop: "?a=1&b=x&" becomes "?a=1&b=x". A null or
			// empty map leaves paramstr empty, so the bare uri is requested.
			paramstr = getJson.substring(0, getJson.length()-1);
		}
		get = new HttpGet(uri + paramstr);
		get.setParams(this.setConnectionTimeOut(8000));
		try {
			// Protocol and I/O failures both surface through AppException.network, while failures
			// reading the body below surface through AppException.json.
			response = client.execute(get);
		} catch (ClientProtocolException e) {
			throw AppException.network(e);
		} catch (IOException e) {
			throw AppException.network(e);
		}

		String s = null;
		// A non-200 status returns null without throwing, so callers must treat null as a failed
		// request.
		if(response != null && response.getStatusLine().getStatusCode() == 200){
			try {
				 s = EntityUtils.toString(response.getEntity(),"utf-8");
			} catch (ParseException e) {
				throw AppException.json(e);
			} catch (IOException e) {
				throw AppException.json(e);
			}
		}
		return s;
		
	}
	
	/**
	 * Sends params as a UTF-8 form body with 10-second timeouts and never throws, printing any
	 * failure and returning null. If the form entity cannot be built, the request still goes out
	 * with no body.
	 */
	public String sendPost(String uri,Map<String,String> params){
		post = new HttpPost(uri);
		post.setParams(this.setConnectionTimeOut(10000));
		
		if(params!=null && params.size()>0){
			
			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			Set<Entry<String, String>> sets = params.entrySet();
			for(Entry<String, String> item : sets){
				BasicNameValuePair pair = new BasicNameValuePair(item.getKey(), item.getValue());
				parameters.add(pair);
			}
			UrlEncodedFormEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters,"utf-8");
				post.setEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			response = client.execute(post);
			if(response != null && response.getStatusLine().getStatusCode() == 200){
				return EntityUtils.toString(response.getEntity(),"utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns fresh params that use the same millisecond value for both the connect and the
	 * socket-read timeout; for example, 8000 allows 8 seconds for each.
	 */
	public HttpParams setConnectionTimeOut(int cutTime){
		
		HttpParams httpParams = new BasicHttpParams();
        // 设置连接超时时间
        HttpConnectionParams.setConnectionTimeout(httpParams, cutTime);
        // 设置请求超时时间
        HttpConnectionParams.setSoTimeout(httpParams, cutTime);
		return httpParams;
	}
	
	/**
	 * Uses its own client rather than the shared one, with 3-second timeouts. On a 200 the content
	 * stream is returned with the connection still open, so the caller must read and close it. On
	 * any other outcome the client is shut down and null is returned.
	 */
	public InputStream getImage(String uri){
		HttpGet get = new HttpGet(uri);
		HttpClient client = new DefaultHttpClient();
		BasicHttpParams basicHttpParams = new BasicHttpParams();
		HttpParams httpParams = new BasicHttpParams();
        // 设置连接超时时间
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);  
        // 设置请求超时时间
        HttpConnectionParams.setSoTimeout(httpParams, 3000); 
        get.setParams(httpParams);
        try {
			HttpResponse response = client.execute(get);
			if(response != null && response.getStatusLine().getStatusCode() == 200){
				return  response.getEntity().getContent();
			}
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}
        return null;
	}
}
