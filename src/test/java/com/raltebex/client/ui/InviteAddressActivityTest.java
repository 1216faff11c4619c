/*
 * Exercises the region picker and the location state of InviteAddressActivity, with no server.
 * Because city.json is parsed off the main thread, the picker tests poll the provinceNames field
 * by reflection before tapping. A saved region goes in through the addinvite_config preferences,
 * and confirming the picker writes its ids back there.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.lordebex.raltebex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The invite address screen's region picker, fed by assets/city.json. */
@RunWith(com.raltebex.client.TestRunner.class)
public class InviteAddressActivityTest {

	@Test
	public void pickerOffersTheSavedRegionFromCityJsonAndStoresItsIds() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("addinvite_config", Context.MODE_PRIVATE);
		// commit rather than apply, so the values are written before setup reads them.
		prefs.edit().putString("provice", "广东省").putString("city", "深圳市").commit();
		InviteAddressActivity activity = Robolectric.buildActivity(InviteAddressActivity.class).setup().get();
		// city.json is parsed on a worker thread.
		for (int i = 0; i < 100 && ReflectionHelpers.getField(activity, "provinceNames") == null; i++) {
			// At most 100 sleeps of 50 ms, about five seconds, after which the test goes on
			// whether or not parsing finished.
			Thread.sleep(50);
		}

		activity.findViewById(R.id.select_store_address).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertNotNull(picker);
		// OK is pressed without moving the wheels, so the result is the region the picker opened
		// on.
		picker.findViewById(R.id.dialog_button_ok).performClick();

		String region = ((TextView) activity.findViewById(R.id.tv_store_address)).getText().toString();
		// startsWith, because no area was saved and whatever area the picker shows is appended
		// after the city.
		assertTrue(region, region.startsWith("广东省深圳市"));
		assertEquals(440000, prefs.getInt("mCurrentProviceId", 0));
		assertEquals(440300, prefs.getInt("mCurrentCityId", 0));
	}

	@Test
	public void pickerTappedBeforeTheCityDataIsParsedDoesNotCrash() throws Exception {
		InviteAddressActivity activity = Robolectric.buildActivity(InviteAddressActivity.class).setup().get();
		for (int i = 0; i < 100 && ReflectionHelpers.getField(activity, "provinceNames") == null; i++) {
			Thread.sleep(50);
		}
		// As just after the screen opens, while city.json is still being parsed.
		ReflectionHelpers.setField(activity, "provinceNames", null);

		activity.findViewById(R.id.select_store_address).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Either no dialog, or a dialog that confirms to nothing, passes; only the empty address
		// text is checked.
		if (picker != null) {
			picker.findViewById(R.id.dialog_button_ok).performClick();
		}
		assertEquals("", ((TextView) activity.findViewById(R.id.tv_store_address)).getText().toString());
	}

	@Test
	public void pickerConfirmedAsOpenedKeepsTheSavedArea() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("addinvite_config", Context.MODE_PRIVATE);
		prefs.edit().putString("provice", "北京市").putString("city", "北京市").putString("area", "朝阳区").commit();
		InviteAddressActivity activity = Robolectric.buildActivity(InviteAddressActivity.class).setup().get();
		for (int i = 0; i < 100 && ReflectionHelpers.getField(activity, "provinceNames") == null; i++) {
			Thread.sleep(50);
		}

		activity.findViewById(R.id.select_store_address).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();

		assertEquals("北京市北京市朝阳区", ((TextView) activity.findViewById(R.id.tv_store_address)).getText().toString());
		assertEquals(110105, prefs.getInt("mCurrentAreaId", 0));
	}

	@Test
	public void aFixWithoutProvinceEndsTheLocatingState() throws Exception {
		// A fix made of coordinates only; it is set before setup so the activity sees it when the
		// screen opens.
		System.setProperty(LocationClient.LOCATION_PROPERTY, "39.98,116.31");
		try {
			InviteAddressActivity activity = Robolectric.buildActivity(InviteAddressActivity.class).setup().get();
			// Runs queued main-thread work so the location callback has been handled before the
			// views are read.
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(View.GONE, activity.findViewById(R.id.location_progressBar).getVisibility());
			assertEquals("点击定位当前位置",
					((TextView) activity.findViewById(R.id.location_address_textView)).getText().toString());
		} finally {
			// Cleared in finally so later tests get no fix even when an assert fails.
			System.clearProperty(LocationClient.LOCATION_PROPERTY);
		}
	}
}
