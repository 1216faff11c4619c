/*
 * Holds a location as string coordinates plus the street, province, city and district.
 */
package com.raltebex.client.bean;

public class WapLocationResult {
	public String latitude;
	public String longitude;
	public String street;
	public String province;
	public String city;
	public String district;

}
