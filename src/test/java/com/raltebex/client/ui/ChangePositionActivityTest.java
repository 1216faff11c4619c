/*
 * Exercises the location switcher and the place search it opens, each ending in a
 * CHANGE_LOCATON_INFO broadcast and an update of the app's stored location. A device fix is fed
 * through the "raltebex.location" system property as six comma-separated values starting with
 * latitude and longitude. The @After hook clears that property. Waits go through Places.until with
 * a condition, since answers arrive after the call that asked for them. One test calls
 * requestGeocode directly against an unreachable server to see how a failure reaches the handler.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.comm.AppException;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Switching the location: a past delivery address, the device's fix, or a typed place. */
@RunWith(TestRunner.class)
public class ChangePositionActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@After
	public void noFix() {
		// A fix set by one test would otherwise still be there for later tests, which expect none.
		System.clearProperty("raltebex.location");
	}

	private static ChangePositionActivity open() {
		return Robolectric.buildActivity(ChangePositionActivity.class).setup().get();
	}

	/**
	 * Waits for the screen to close and then asserts it, so a timeout fails here rather than in a
	 * later check.
	 */
	private static void finished(final ChangePositionActivity activity) throws Exception {
		Places.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pastAddressBecomesTheLocation() throws Exception {
		Places.login();
		final ChangePositionActivity activity = open();
		final ListView list = (ListView) activity.findViewById(R.id.change_history_address_info);
		Places.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals(View.VISIBLE, activity.findViewById(R.id.history_layout).getVisibility());
		// The logged-in user has two past addresses; row 0's text is the name later broadcast and
		// the stored street1, separated by a space.
		assertEquals(2, list.getAdapter().getCount());
		// The row is built straight from the adapter with a throwaway parent, so its views can be
		// clicked without laying out the list.
		View row = list.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("3号楼1201 建国路88号", ((TextView) row.findViewById(R.id.tv_address_info)).getText().toString());

		// The broadcast and isFinishing are checked right after the click, so choosing a past
		// address needs no request.
		row.findViewById(R.id.address_layout).performClick();

		Intent sent = Places.lastBroadcast("CHANGE_LOCATON_INFO");
		assertEquals("3号楼1201", sent.getStringExtra("name"));
		assertEquals("39.9087", sent.getStringExtra("latitude"));
		assertEquals("116.4605", sent.getStringExtra("longitude"));
		assertTrue(activity.isFinishing());
		// The choice is also written to the app's location info, not only broadcast.
		assertEquals("39.9087", Places.app().getLocationInfo().getCustom_latitude());
		assertEquals("建国路88号", Places.app().getLocationInfo().getStreet1());
	}

	@Test
	public void theDevicesFixIsNamedByTheGeocoder() throws Exception {
		System.setProperty("raltebex.location", "39.9099,116.4603,北京市,北京市,朝阳区,建国门外大街");
		ChangePositionActivity activity = open();
		activity.findViewById(R.id.location_layout).performClick();
		finished(activity);
		// The geocoder's name for the fix is used both in the screen's text and as the broadcast
		// name, and is stored as the street.
		assertEquals("国贸大厦", ((TextView) activity.findViewById(R.id.location_address_textView)).getText().toString());
		Intent sent = Places.lastBroadcast("CHANGE_LOCATON_INFO");
		assertEquals("国贸大厦", sent.getStringExtra("name"));
		assertEquals("39.9099", sent.getStringExtra("latitude"));
		assertEquals("国贸大厦", Places.app().getLocationInfo().getStreet());
		assertEquals("朝阳区", Places.app().getLocationInfo().getDistrict());
	}

	@Test
	public void aFixTheGeocoderCannotNameKeepsItsStreet() throws Exception {
		// far from every place the geocoder knows: it answers status 1 (message 400)
		System.setProperty("raltebex.location", "29.65,91.13,西藏自治区,拉萨市,城关区,北京中路");
		ChangePositionActivity activity = open();
		activity.findViewById(R.id.location_layout).performClick();
		finished(activity);
		// With no name from the geocoder, the street from the fix, the last of its six values,
		// becomes the name.
		assertEquals("北京中路", Places.lastBroadcast("CHANGE_LOCATON_INFO").getStringExtra("name"));
		assertEquals("29.65", Places.app().getLocationInfo().getCustom_latitude());
	}

	@Test
	public void geocodeReportsAnUnreachableServerAs500() throws Exception {
		ChangePositionActivity activity = open();
		// A one-slot array lets the anonymous handler hand its message back to the test.
		final Message[] got = new Message[1];
		String server = System.getProperty("raltebex.server");
		// Port 9 on the loopback address normally has no listener, so the request fails; the old
		// server address is put back in finally.
		System.setProperty("raltebex.server", "http://127.0.0.1:9");
		try {
			activity.requestGeocode(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// The looper recycles a message once handleMessage returns, so a copy is kept
					// for the assertions.
					got[0] = Message.obtain(msg);
				}
			}, 39.9099, 116.4603);
			Places.until(new Callable<Boolean>() {
				public Boolean call() {
					return got[0] != null;
				}
			});
		} finally {
			System.setProperty("raltebex.server", server);
		}
		// The failure arrives as what 500 with the AppException as obj.
		assertEquals(500, got[0].what);
		assertTrue(got[0].obj instanceof AppException);
	}

	@Test
	public void aTypedPlaceIsLookedUpAndChosen() throws Exception {
		ChangePositionActivity activity = open();
		((EditText) activity.findViewById(R.id.et_search)).setText("三里屯 太古里");
		// Typing into the search box makes the confirm button visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_sure).getVisibility());
		activity.findViewById(R.id.tv_sure).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchPlaceActivity.class.getName(), next.getComponent().getClassName());
		// The query passed on has the typed space removed: "三里屯 太古里" becomes "三里屯太古里".
		assertEquals("三里屯太古里", next.getStringExtra("query"));

		// The search screen is built from the captured intent, as the system would start it.
		final SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class, next).setup().get();
		final TextView place = (TextView) search.findViewById(R.id.tv_place);
		Places.until(new Callable<Boolean>() {
			public Boolean call() {
				return place.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("三里屯太古里", place.getText().toString());
		place.performClick();
		Intent sent = Places.lastBroadcast("CHANGE_LOCATON_INFO");
		assertEquals("三里屯太古里", sent.getStringExtra("name"));
		assertEquals("39.9335", sent.getStringExtra("latitude"));
		assertEquals("116.4547", sent.getStringExtra("longitude"));
		assertTrue(search.isFinishing());
		// Both the search and the switcher that opened it finish, although the test passes no
		// activity result between them.
		assertTrue(activity.isFinishing());
		assertEquals("39.9335", Places.app().getLocationInfo().getCustom_latitude());
	}

	@Test
	public void anUnknownPlaceIsSaidSo() throws Exception {
		// Opened straight from an intent with a query the search cannot place, without going
		// through the switcher.
		Intent intent = new Intent().putExtra("query", "火星基地");
		SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class, intent).setup().get();
		final TextView tip = (TextView) search.findViewById(R.id.tv_place_tip);
		Places.until(new Callable<Boolean>() {
			public Boolean call() {
				return tip.getText().toString().contains("火星基地");
			}
		});
		assertEquals("没有找到“火星基地”，请换个地址试试", tip.getText().toString());
		// When nothing is found, the place row stays hidden and the tip quotes the query.
		assertEquals(View.GONE, search.findViewById(R.id.tv_place).getVisibility());
	}

	@Test
	public void addAddressOpensTheAddressForm() {
		ChangePositionActivity activity = open();
		activity.findViewById(R.id.change_rl_add_address).performClick();
		// The started intent is read right after the click, so opening the address form involves
		// no request.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddAddressInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("AddAddr", next.getStringExtra("fromModel"));
		assertEquals("ChangePositionActivity", next.getStringExtra("from"));
	}
}
