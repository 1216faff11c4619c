package com.raltebex.client.listener;

/**
 * ResultListener 
 * 处理结果监听器
 */
public interface ResultListener {

	/**
	 * 参见错误码
	 * 
	 * @param errorCode
	 * @param response
	 */
	public void onResult(final int errorCode, final String response);

}
