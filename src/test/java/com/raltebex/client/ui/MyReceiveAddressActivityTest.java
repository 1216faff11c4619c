/*
 * Creates a fresh user with two addresses saved through the signed save-address request, opens the
 * address screen and deletes rows through their delete buttons. Each test checks both the shown
 * list and the addresses the server still holds. rows unwraps the HeaderViewListAdapter so counts
 * and positions cover only the addresses. The second test taps two deletes in quick succession,
 * the second while the first reply is still queued on the main looper.
 */
package com.raltebex.client.ui;

import static com.raltebex.client.ui.OrderTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.HistoryAddressInfo;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.network.NetUtil;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.TreeMap;

/** Address management (from the "me" tab): the user's addresses; a row's delete button removes it on the server. */
@RunWith(TestRunner.class)
public class MyReceiveAddressActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/**
	 * Sends address_id 0 with fixed consignee, phone and coordinates; only the street differs
	 * between the two saved addresses.
	 */
	private static void saveAddress(String street) throws Exception {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("address_id", 0);
		params.put("consignee", "李四");
		params.put("mobile", "13900001111");
		params.put("address", "1号楼");
		params.put("street", street);
		params.put("latitude", "39.908");
		params.put("longitude", "116.46");
		NetUtil.doGet(NetUtil.buildSignedUrl(OrderTestSupport.app(), ApiUrls.SAVE_ADDRESS_URL, params));
	}

	private static ListAdapter rows(ListView list) {
		// The cast assumes the list's adapter is a HeaderViewListAdapter; any other adapter type
		// would throw ClassCastException here.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void deleteRemovesTheAddress() throws Exception {
		String mobile = ServerDesk.freshMobile();
		ServerDesk.newUser(mobile, "pw1234");
		OrderTestSupport.login(mobile, "pw1234");
		saveAddress("建国路1号");
		saveAddress("建国路2号");

		MyReceiveAddressActivity activity = Robolectric.buildActivity(MyReceiveAddressActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.change_history_address_info);
		pump(() -> rows(list).getCount() == 2);
		HistoryAddressInfo.AddressInfo gone = (HistoryAddressInfo.AddressInfo) rows(list).getItem(0);
		// The row is built into a fresh FrameLayout parent and its delete button clicked, without
		// needing the list to lay it out.
		rows(list).getView(0, null, new FrameLayout(activity)).findViewById(R.id.recent_del_btn).performClick();
		pump(() -> ShadowToast.getLatestToast() != null);

		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(list).getCount());
		List<HistoryAddressInfo.AddressInfo> left = OrderTestSupport.serverAddresses();
		assertEquals(1, left.size());
		// The one address left on the server has a different id from the deleted row's.
		assertNotEquals(gone.id, left.get(0).id);
	}

	@Test
	public void twoQuickDeletesRemoveBothAddresses() throws Exception {
		String mobile = ServerDesk.freshMobile();
		ServerDesk.newUser(mobile, "pw1234");
		OrderTestSupport.login(mobile, "pw1234");
		saveAddress("建国路1号");
		saveAddress("建国路2号");

		MyReceiveAddressActivity activity = Robolectric.buildActivity(MyReceiveAddressActivity.class).setup().get();
		final ListView list = activity.findViewById(R.id.change_history_address_info);
		pump(() -> rows(list).getCount() == 2);
		for (int i = 0; i < 50; i++) { // the loads of onCreate and onResume both land
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View first = rows(list).getView(0, null, new FrameLayout(activity));
		View second = rows(list).getView(1, null, new FrameLayout(activity));
		// the user taps the second row's delete before the first delete's answer is shown
		first.findViewById(R.id.recent_del_btn).performClick();
		// Real time passes while the main looper stays idle, so the first delete's reply can be
		// posted; the loop stops as soon as a message is queued, or after 250 rounds of 20 ms,
		// about 5 s.
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20); // the first answer is in, not yet handled
		}
		// The second tap comes before the first reply is run, yet both deletes must go through:
		// the list and the server must both end empty.
		second.findViewById(R.id.recent_del_btn).performClick();
		pump(() -> rows(list).getCount() == 0);

		assertEquals(0, rows(list).getCount());
		assertEquals(0, OrderTestSupport.serverAddresses().size());
	}
}
