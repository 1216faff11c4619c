/*
 * Shows one shop on a Baidu map. onCreate reads the shop's coordinates, name, id and distance from
 * the intent extras as strings. setupMap then parses the coordinates, adds one marker titled with
 * the shop id and centres the map on it. Tapping the marker shows an info window with the name and
 * a formatted distance, and tapping elsewhere on the map hides it. The map view is given the
 * activity's pause, resume and destroy calls, and the marker icon is recycled on destroy.
 */
package com.raltebex.client.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

import java.text.DecimalFormat;

public class ShopMapOverlay extends BaseActivity implements View.OnClickListener {

	private MapView mapView;
	private TextView infoText;
	private TextView distanceText;
	private View popupView;
	private InfoWindow infoWindow;
	private BaiduMap baiduMap;
	private ImageView backButton;
	private TextView titleText;
	private String longitude;
	private String latitude;
	private String shopName;
	private String shopId;
	private String distance;

	/**
	 * Created with the activity and used by the single marker; onDestroy recycles it after the map
	 * view is destroyed.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_mark);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_map);
		Bundle mBundle = this.getIntent().getExtras();
		// Without extras the method stops here, so no map setup, marker or title happens.
		if (mBundle == null)
			return;
		longitude = mBundle.getString("longitude");
		latitude = mBundle.getString("latitude");
		shopName = mBundle.getString("shop_name");
		shopId = mBundle.getString("shop_id");
		distance = mBundle.getString("distance");
		// setupMap parses latitude and longitude, so those fields must be read first; a missing or
		// non-numeric value makes Double.parseDouble throw.
		setupMap();
		titleText = (TextView) this.findViewById(R.id.titile_text);
		titleText.setText(shopName);

	}

	private void setupMap() {
		backButton = (ImageView) this.findViewById(R.id.titile_left_imageview);
		backButton.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		LatLng p = new LatLng(Double.parseDouble(latitude),
				Double.parseDouble(longitude));
		OverlayOptions ooB = new MarkerOptions().position(p).icon(markerIcon)
				.zIndex(5).draggable(false).title(shopId);
		baiduMap.addOverlay(ooB);
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(p));
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// A new popup is inflated on every tap, and the popup fields are repointed to it.
				popupView = LayoutInflater.from(ShopMapOverlay.this).inflate(
						R.layout.store_mapoverlay_pop_layout, null);
				distanceText = (TextView) popupView
						.findViewById(R.id.overlay_Distance);
				infoText = (TextView) popupView.findViewById(R.id.overlay_info);

				// For a marker whose title is not the shop id, the popup keeps the layout's own
				// text.
				if (marker.getTitle().equals(shopId)) {
					infoText.setText(shopName);
					if (StringUtils.isEmpty(distance) == false) {
						float distanceFloat = Float.parseFloat(distance);
						DecimalFormat df = new DecimalFormat("0.0");
						// Values under 1000 go to the metre string as a float; larger ones are
						// divided by 1000 and formatted to one decimal, so "1530" becomes 1.53 and
						// shows as "1.5" in the kilometre string.
						if (distanceFloat < 1000) {
							distanceText.setText(getString(
									R.string.shop_distance_m, distanceFloat));
						} else {
							distanceText.setText(getString(
									R.string.shop_distance_km,
									df.format(distanceFloat / 1000)));
						}
					}
				}
				LatLng ll = marker.getPosition();
				LinearLayout infoView = new LinearLayout(ShopMapOverlay.this);
				infoView.addView(popupView);
				infoWindow = new InfoWindow(infoView, ll, -47);
				baiduMap.showInfoWindow(infoWindow);
				// Returning true reports the tap as handled.
				return true;
			}
		});
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// infoWindow is set only after a marker tap, so a map tap before that does
				// nothing.
				if (infoWindow != null) {
					baiduMap.hideInfoWindow();
				}
			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		markerIcon.recycle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			// The title back button and the system back key both go through finishActivity.
			finishActivity(ShopMapOverlay.this);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishActivity(ShopMapOverlay.this);
	}
}
