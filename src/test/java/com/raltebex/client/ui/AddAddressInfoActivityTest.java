/*
 * Tests AddAddressInfoActivity opened as for adding an address, with a logged-in user. A place
 * comes back from SelectGainPlaceActivity through receiveResult, the form is filled, and the
 * title's right text saves it. The address list is then read back from the server, or, when opened
 * from ChangePositionActivity, the app's location info is checked. Without a picked place, saving
 * must be refused at once.
 */
package com.raltebex.client.ui;

import static com.raltebex.client.ui.OrderTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.HistoryAddressInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Adding an address (as the checkout and the address list open it): place picked on the map, then saved on the server. */
@RunWith(TestRunner.class)
public class AddAddressInfoActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Before
	public void login() throws Exception {
		OrderTestSupport.login("13800000002", "abcdef");
	}

	private static AddAddressInfoActivity open() {
		Intent intent = new Intent().putExtra("fromModel", "AddAddr");
		return Robolectric.buildActivity(AddAddressInfoActivity.class, intent).setup().get();
	}

	/**
	 * The house number goes into the field that the server stores as street.
	 */
	private static void fill(AddAddressInfoActivity activity) {
		((EditText) activity.findViewById(R.id.et_name)).setText("王五");
		((EditText) activity.findViewById(R.id.et_phones)).setText("13800000002");
		((EditText) activity.findViewById(R.id.et_house_numbers)).setText("2号楼301");
	}

	@Test
	public void aPickedPlaceIsSaved() throws Exception {
		final AddAddressInfoActivity activity = open();
		activity.findViewById(R.id.ll_select_address).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectGainPlaceActivity.class.getName(), pick.getComponent().getClassName());
		Intent place = new Intent().putExtra("name", "建国路100号").putExtra("latitude", "39.9087")
				.putExtra("longitude", "116.4605");
		// This feeds back a result with code 1, with the place name and the coordinates as string
		// extras.
		shadowOf(activity).receiveResult(pick, 1, place);
		fill(activity);
		activity.findViewById(R.id.titile_right_text).performClick();
		// pump waits for the asynchronous save to finish the activity.
		pump(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		boolean saved = false;
		for (HistoryAddressInfo.AddressInfo a : OrderTestSupport.serverAddresses()) {
			// Any matching address counts, so addresses already on the server do not matter.
			saved |= "建国路100号".equals(a.address) && "2号楼301".equals(a.street) && "王五".equals(a.consignee);
		}
		assertTrue(saved);
	}

	@Test
	public void fromChangePositionTheConsigneeAndHouseNumberAreKept() throws Exception {
		Intent intent = new Intent().putExtra("fromModel", "AddAddr").putExtra("from", "ChangePositionActivity");
		final AddAddressInfoActivity activity = Robolectric.buildActivity(AddAddressInfoActivity.class, intent).setup().get();
		activity.findViewById(R.id.ll_select_address).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		Intent place = new Intent().putExtra("name", "建国路100号").putExtra("latitude", "39.9087")
				.putExtra("longitude", "116.4605");
		shadowOf(activity).receiveResult(pick, 1, place);
		fill(activity);
		activity.findViewById(R.id.titile_right_text).performClick();
		pump(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		// Here the consignee and house number are expected in the app's location info.
		assertEquals("王五", Places.app().getLocationInfo().getUserName());
		assertEquals("2号楼301", Places.app().getLocationInfo().getStreet1());
	}

	@Test
	public void noPlaceNoSave() throws Exception {
		AddAddressInfoActivity activity = open();
		fill(activity);
		activity.findViewById(R.id.titile_right_text).performClick();
		// The toast is checked right after the click, with no waiting, because the refusal happens
		// before any request.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
