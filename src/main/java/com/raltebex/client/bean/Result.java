/*
 * Carries a call's outcome: the success flag, an error code and message, and a payload typed only
 * as Object, so the caller must cast it to the class it expects.
 */
package com.raltebex.client.bean;

/**
 * 接口返回结果：success 1 成功，0 失败（err_code、err_msg）；object 为解析后的实体或原始 result 字符串
 */
public class Result {
	private int success;
	private int err_code;
	private String err_msg;
	private Object object;

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getErr_code() {
		return err_code;
	}

	public void setErr_code(int err_code) {
		this.err_code = err_code;
	}

	public String getErr_msg() {
		return err_msg;
	}

	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
