/*
 * Carries an address record: an id, contact details, the address text and its coordinates, all as
 * strings.
 */
package com.raltebex.client.bean;

public class WapAddressResult {
	public String addressId;
	public String mobile;
	public String address;
	public String street;
	public String consignee;
	public String latitude;
	public String longitude;
}
