/*
 * Stand-in for the Baidu location SDK (com.baidu.location), not the real service: the options of a
 * LocationClient. Only whether GPS may be used changes what the stand-in does: it reports the
 * device's own coordinates, once per request, for any product.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
