/*
 * Holds the location now in use as a mutable bean: coordinates, street lines, contact name and
 * phone, the address id, and the province, city and district. Each is a String that stays null
 * until its setter runs.
 */
package com.raltebex.client.bean;

/**
 * 当前使用的位置（定位所得或用户选定的收货地址）
 */
public class LocationInfo {
	/**
	 * Latitude and longitude are text, not numbers, so parse them before any distance or map
	 * calculation.
	 */
	private String Custom_latitude;
	private String Custom_longitude;
	/**
	 * Street and Street1 are separate fields, and setting one leaves the other unchanged.
	 */
	private String Street;
	private String Street1;
	private String Phone;
	private String UserName;
	/**
	 * Nothing here ties AddressId to the other fields; setting it leaves the rest as they were.
	 */
	private String AddressId;
	private String Province;
	private String City;
	private String District;

	public String getCustom_latitude() {
		return Custom_latitude;
	}

	public void setCustom_latitude(String Custom_latitude) {
		this.Custom_latitude = Custom_latitude;
	}

	public String getCustom_longitude() {
		return Custom_longitude;
	}

	public void setCustom_longitude(String Custom_longitude) {
		this.Custom_longitude = Custom_longitude;
	}

	public String getStreet() {
		return Street;
	}

	public void setStreet(String Street) {
		this.Street = Street;
	}

	public String getStreet1() {
		return Street1;
	}

	public void setStreet1(String Street1) {
		this.Street1 = Street1;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String Phone) {
		this.Phone = Phone;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public String getAddressId() {
		return AddressId;
	}

	public void setAddressId(String AddressId) {
		this.AddressId = AddressId;
	}

	public String getProvince() {
		return Province;
	}

	public void setProvince(String Province) {
		this.Province = Province;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String City) {
		this.City = City;
	}

	public String getDistrict() {
		return District;
	}

	public void setDistrict(String District) {
		this.District = District;
	}

}
