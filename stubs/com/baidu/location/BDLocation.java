// Stand-in for the Baidu location SDK's location record (com.baidu.location.BDLocation), which no
// registry serves. It carries what LocationClient found: Android's last known position and the
// address Android's Geocoder gives for it ("" when there is none).
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
