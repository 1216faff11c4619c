// Stand-in for the Baidu Map SDK's MapStatus: what the map shows (its centre).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public final LatLng target;

	MapStatus(LatLng target) {
		this.target = target;
	}
}
