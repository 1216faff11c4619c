// Stand-in for the Baidu Map SDK's BaiduMap (a renderer stand-in): it keeps the overlays, info window,
// map status and location layer it is given, and calls the listeners it holds. The taps a user would
// make on the map are the stand-in's inputs performMapClick and performMarkerClick.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMapDoubleClickListener {
		void onMapDoubleClick(LatLng point);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus(null);
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationConfiguration myLocationConfiguration;
	private MyLocationData myLocationData;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMapDoubleClickListener mapDoubleClickListener;
	private OnMapStatusChangeListener mapStatusChangeListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		overlays.add(overlay);
		return overlay;
	}

	/** Removes the overlays and the info window. */
	public void clear() {
		overlays.clear();
		hideInfoWindow();
	}

	/** The overlays the map holds, in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update);
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	private void changeStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		if (mapStatusChangeListener != null) {
			mapStatusChangeListener.onMapStatusChangeStart(mapStatus);
		}
		mapStatus = new MapStatus(update.target);
		if (mapStatusChangeListener != null) {
			mapStatusChangeListener.onMapStatusChange(mapStatus);
			mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
		}
	}

	/** Shows the window's view on the map view (one info window at a time). */
	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		if (window != null && window.view != null) {
			mapView.showInfoView(window.view);
		}
	}

	public void hideInfoWindow() {
		if (infoWindow != null && infoWindow.view != null) {
			mapView.hideInfoView(infoWindow.view);
		}
		infoWindow = null;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	/** The device position last given to the location layer. */
	public MyLocationData getLocationData() {
		return myLocationData;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
		mapDoubleClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mapStatusChangeListener = listener;
	}

	/** A tap on the map at the point (stand-in input). */
	public void performMapClick(LatLng point) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(point);
		}
	}

	/** A tap on a marker this map holds (stand-in input); returns whether the listener handled it. */
	public boolean performMarkerClick(Marker marker) {
		if (markerClickListener == null || !overlays.contains(marker)) {
			return false;
		}
		return markerClickListener.onMarkerClick(marker);
	}
}
