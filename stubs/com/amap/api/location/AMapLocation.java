/* Stand-in for the device location SDK (com.amap.api.location): one location fix. */
package com.amap.api.location;

public class AMapLocation {

	private double latitude, longitude;
	private String province, city, district, street, streetNum;

	AMapLocation(double latitude, double longitude, String province, String city,
			String district, String street, String streetNum) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNum = streetNum;
	}

	/**
	 * Always 0, a successful fix here; the real class reports a nonzero code when locating fails.
	 */
	public int getErrorCode() {
		return 0;
	}

	public String getErrorInfo() {
		return "success";
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return province + city + district + street + streetNum;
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

	public String getStreetNum() {
		return streetNum;
	}
}
