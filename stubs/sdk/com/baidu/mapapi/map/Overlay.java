// Stand-in for the Baidu Map SDK's Overlay: something BaiduMap holds and shows on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {

	final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}
}
