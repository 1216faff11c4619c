// Stand-in for the Baidu Location SDK's LocationClientOption (the options the app's LocationClient users set).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	String coorType;
	int scanSpan;
	String prodName;
	boolean needAddress;
	String addrType;
	LocationMode locationMode;
	boolean openGps;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Below 1000 ms a started client reports one fix; from 1000 ms on it repeats at this interval. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	/** Without it the fixes carry coordinates only. */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
