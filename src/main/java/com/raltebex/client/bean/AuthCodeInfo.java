/*
 * Carries a single authorization code string as a public field.
 */
package com.raltebex.client.bean;

@SuppressWarnings("serial")
public class AuthCodeInfo {
	public String	code;	// 授权code
}
