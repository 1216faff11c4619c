/*
 * Tests the address picker under Robolectric. A logged-in user sees their saved addresses, and a
 * guest gets a login toast with an empty list. Tapping a row finishes the screen with that
 * address's id, street and consignee in the result intent. Each test opens the picker with the
 * extras the order screen sends, then polls the main looper until the asynchronous load shows up.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestApp;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.HistoryAddressInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


/** The address picker of the order screen: the user's saved addresses, most used first; a guest is told to log in. */
@RunWith(TestRunner.class)
public class UserGetGoodAddressInfoActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static UserGetGoodAddressInfoActivity open() {
		Intent intent = new Intent().putExtra("address_id", "0").putExtra("address_text", "");
		return Robolectric.buildActivity(UserGetGoodAddressInfoActivity.class, intent).setup().get();
	}

	/**
	 * Unwraps the pull header's adapter so that index 0 is the first address, not the header.
	 */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	@Test
	public void listsTheUsersAddresses() throws Exception {
		TestApp.login("13800000001", "123456");

		UserGetGoodAddressInfoActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.history_address_info);
		// Polls up to 100 times at 50 ms, about 5 s, idling the looper so the response can reach
		// the list.
		for (int i = 0; i < 100 && rows(list).getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, rows(list).getCount());
		// The row is built directly from the adapter, with a throwaway `FrameLayout` as its
		// parent.
		View first = rows(list).getView(0, null, new FrameLayout(activity));
		assertEquals("3号楼1201 建国路88号", ((TextView) first.findViewById(R.id.tv_address_info)).getText().toString());
		assertEquals("张三", ((TextView) first.findViewById(R.id.tv_name_info)).getText().toString());
	}

	@Test
	public void guestIsToldToLogIn() throws Exception {
		UserGetGoodAddressInfoActivity activity = open();
		// The same polling, ended by the first toast.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows((ListView) activity.findViewById(R.id.history_address_info)).getCount());
	}

	@Test
	public void aTappedAddressGoesBackToTheCaller() throws Exception {
		OrderTestSupport.login();
		UserGetGoodAddressInfoActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.history_address_info);
		OrderTestSupport.pump(() -> rows(list).getCount() == 2);
		// Index 1 in the unwrapped adapter is the second address.
		HistoryAddressInfo.AddressInfo second = (HistoryAddressInfo.AddressInfo) rows(list).getItem(1);
		// a tap on the second address (rows follow the pull header)
		View row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		// The touch point is the row's centre in the list's coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point 50 ms apart make a tap, which goes through the list's
		// item click handling.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

		assertTrue(activity.isFinishing());
		// `RESULT_CANCELED` is 0, the code the caller checks.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode()); // ConfirmOrder reads code 0
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(second.id, result.getStringExtra("address_id"));
		assertEquals(second.street, result.getStringExtra("street"));
		// The key is spelled "consigne" in the result intent, and the test reads it as such.
		assertEquals(second.consignee, result.getStringExtra("consigne"));
	}
}
