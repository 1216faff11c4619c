/*
 * Checks that the place picker lists the places the server finds near the saved location and hands
 * back the one picked. The test saves a location into AppContext before building the activity,
 * then polls until the adapter has items and clicks the first.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.LocationInfo;
import com.raltebex.client.comm.AppContext;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Picking the delivery place: the places near the saved location, and the pick returned with result code 1. */
@RunWith(TestRunner.class)
public class SelectGainPlaceActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void pickedPlaceGoesBackWithResultCodeOne() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// next to 国贸大厦 (39.9099, 116.4603) of the server's seed
		LocationInfo info = new LocationInfo();
		info.setCustom_latitude("39.9100");
		info.setCustom_longitude("116.4604");
		// Saved before the activity is built, so the screen's first request already uses these
		// coordinates.
		app.saveLocationInfo(info);

		SelectGainPlaceActivity activity = Robolectric.buildActivity(SelectGainPlaceActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_places);
		// Polls at most 100 times with 50 ms sleeps, about 5 s, idling the main looper each round
		// so the answer from the worker thread gets delivered.
		for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Only one seed place lies near these coordinates.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);

		assertTrue(activity.isFinishing());
		assertEquals(SelectGainPlaceActivity.RESULT_PLACE_SELECTED, shadowOf(activity).getResultCode());
		// The result intent carries the place's seed name and its coordinates as strings, exactly
		// as the seed lists them.
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals("国贸大厦", data.getStringExtra("name"));
		assertEquals("39.9099", data.getStringExtra("latitude"));
		assertEquals("116.4603", data.getStringExtra("longitude"));
	}
}
