/*
 * Opens the map overlay screen with the extras a shop page sends, then checks the map it builds: a
 * single overlay that is a `Marker` at the given latitude, with the camera target on the same
 * point. A simulated marker click must be consumed and must fill the info view with the shop name
 * and distance. A map click elsewhere must remove that view from the `MapView`.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The shop's place on the map: one marker; a tap on it names the shop and its distance, a tap elsewhere hides that. */
@RunWith(TestRunner.class)
public class ShopMapOverlayTest {

	@Test
	public void theMarkerShowsTheShopAndItsDistance() {
		// the extras ShopDetailsActivity passes
		Intent intent = new Intent().putExtra("shop_id", "1").putExtra("shop_name", "朝阳酒馆")
				.putExtra("latitude", "39.9087").putExtra("longitude", "116.4605").putExtra("distance", "1500");
		// The coordinates go in as strings, and the assertions below compare them as doubles, so
		// the screen parses them.
		ShopMapOverlay activity = Robolectric.buildActivity(ShopMapOverlay.class, intent).setup().get();
		MapView mapView = (MapView) activity.findViewById(R.id.bmapView);
		BaiduMap map = mapView.getMap();
		assertEquals(1, map.getOverlays().size());
		Marker marker = (Marker) map.getOverlays().get(0);
		// The tolerance of 1e-9 allows for rounding when "39.9087" is parsed.
		assertEquals(39.9087, marker.getPosition().latitude, 1e-9);
		assertEquals(39.9087, map.getMapStatus().target.latitude, 1e-9);

		// `performMarkerClick` returns true only when a listener handled the click.
		assertTrue(map.performMarkerClick(marker));
		assertEquals("朝阳酒馆", ((TextView) mapView.findViewById(R.id.overlay_info)).getText().toString());
		// The "1500" extra shows as "1.5km": 1500 / 1000 = 1.5, followed by the unit.
		assertEquals("1.5km", ((TextView) mapView.findViewById(R.id.overlay_Distance)).getText().toString());

		map.performMapClick(new LatLng(39.9, 116.4));
		// The info view is found under the `MapView` only while it is attached, so null means it
		// was removed, not just hidden.
		assertNull(mapView.findViewById(R.id.overlay_info));
	}
}
