/*
 * A plain holder for one saved location: its id, name, address and coordinates, all as Strings,
 * read and written only through getters and setters that store values without checks.
 */
package com.raltebex.client.bean;

/**
 * 定位历史记录（_location_histroy 表的一行）
 */
public class LocationHistroy {
	private String Id;
	private String Name;
	private String Address;
	/**
	 * Coordinates stay as text here, unlike the doubles in MyCurrentLocationInfo, so callers must
	 * parse them before doing arithmetic.
	 */
	private String Longitude;
	private String Latitude;

	public String getId() {
		return Id;
	}

	public void setId(String Id) {
		this.Id = Id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String Address) {
		this.Address = Address;
	}

	public String getLongitude() {
		return Longitude;
	}

	public void setLongitude(String Longitude) {
		this.Longitude = Longitude;
	}

	public String getLatitude() {
		return Latitude;
	}

	public void setLatitude(String Latitude) {
		this.Latitude = Latitude;
	}

}
