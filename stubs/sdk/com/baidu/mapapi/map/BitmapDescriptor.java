// Stand-in for the Baidu Map SDK's BitmapDescriptor: names the drawable a marker or location layer draws.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;
	private boolean recycled;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public void recycle() {
		recycled = true;
	}
}
