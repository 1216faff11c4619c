/*
 * Holds the string fields of a payment reply, including the prepay id, nonce, timestamp and
 * signature, with no logic.
 */
package com.raltebex.client.bean;

public class PayResult {
	public String appid;
	public String appkey;
	public String noncestr;
	public String package1;
	public String partnerid;
	public String prepayid;
	public String retcode;
	public String retmsg;
	public String sign;
	public String timestamp;
}
