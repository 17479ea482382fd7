// Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener), which no
// registry serves. LocationClient calls it on the main thread with each location it finds.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
