/*
 * Describes one HTTP request: getParams supplies its settings, and whatever runs the task reports
 * the outcome through onSuccess or onFailure.
 */
package com.raltebex.client.http.task;

import java.util.HashMap;
import java.util.Map;

public interface IHttpTask {
	TaskParams getParams();
	
	void onSuccess(Object result);
	
	void onFailure(int errorCode, String errorMsg);
	
	enum HttpMethod {
		METHOD_GET,
		METHOD_POST
	};
	
	/**
	 * Each instance starts with its own empty parameter and header maps.
	 */
	class TaskParams {
		public String url;
		public HttpMethod method = HttpMethod.METHOD_GET;
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, String> headers = new HashMap<String, String>();
		public int timeoutMillis = 5000;
		public int retryCount = 3;
	}
}
