// Stand-in for the Baidu navigation SDK's route point (com.baidu.navisdk.BNaviPoint), which no
// registry serves. Written from ShopLocation and shop_detail/ContactWayFragment: longitude first,
// then latitude, a name and a coordinate type. The navigation stand-in plans no route, so nothing
// reads a point back.
package com.baidu.navisdk;

public class BNaviPoint {

	public enum CoordinateType {
		GCJ02
	}

	/**
	 * Keeps none of its arguments, unlike the Baidu class, which holds them for route planning.
	 */
	public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType) {
	}
}
