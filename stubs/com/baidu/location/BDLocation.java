// Stand-in for Baidu location: one position fix with its coordinates and address parts.
package com.baidu.location;

public class BDLocation {
	private final double latitude, longitude;
	private final String province, city;

	BDLocation(double latitude, double longitude, String province, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
	}

	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
}
