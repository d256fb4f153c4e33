/*
 * Stand-in for the Baidu location SDK (com.baidu.location), not the real service: receives the
 * positions a LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
