// Stand-in for the Baidu Location SDK's BDLocation: one fix, as LocationClient reports it.
package com.baidu.location;

public class BDLocation {

	double latitude;
	double longitude;
	float radius;
	String province;
	String city;
	String district;
	String street;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres; the device stand-in does not know it and reports 0. */
	public float getRadius() {
		return radius;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	/**
	 * The full address: province, city, district and street joined (a city named like its province,
	 * as 北京市, once); null without an address.
	 */
	public String getAddrStr() {
		StringBuilder sb = new StringBuilder();
		String last = null;
		for (String part : new String[] { province, city, district, street }) {
			if (part != null && !part.equals(last)) {
				sb.append(part);
				last = part;
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
