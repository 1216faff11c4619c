/*
 * Returns the identifiers of a newly generated order: its string number and its int id.
 */
package com.raltebex.client.bean;

public class OrderGenResultBean {
	public String order_sn;
	public int order_id;

}
