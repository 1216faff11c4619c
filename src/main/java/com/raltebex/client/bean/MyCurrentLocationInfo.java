/*
 * Holds one location fix as numeric coordinates plus a province name. Until they are set, latitude
 * and longitude read as 0.0 and province as null.
 */
package com.raltebex.client.bean;

/**
 * 本次定位所得的位置
 */
public class MyCurrentLocationInfo {
	private double latitude;
	private double longitude;
	private String province;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

}
