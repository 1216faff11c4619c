/*
 * Seeds a fresh user with two type-9 notices a day apart, logs in, and opens the list with type_id
 * and title extras, waiting until both rows are in. The tap test and the delete test both rely on
 * that newest-first order to pick their row.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A kind's notice list (as the notice centre opens it): newest first, a tap opens the order, delete removes one. */
@RunWith(TestRunner.class)
public class DiffNoticeListActivityTest {

	private int userId;
	/**
	 * Id of the earlier notice, which sorts second and is the row the delete test removes.
	 */
	private int olderId;

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private DiffNoticeListActivity openOrderNotices() throws Exception {
		// A fresh mobile gives each test its own user, so the list holds only the two notices
		// seeded here.
		String mobile = ServerDesk.freshMobile();
		userId = ServerDesk.newUser(mobile, "pw1234");
		olderId = ServerDesk.addNotice(userId, 9, 5004, "您的订单已送达", "2016-05-01 10:00:00");
		ServerDesk.addNotice(userId, 9, 5005, "您的订单已支付", "2016-05-02 10:00:00");
		Accounts.logIn(mobile, "pw1234");
		Intent intent = new Intent().putExtra("type_id", "9").putExtra("title", "订单通知");
		DiffNoticeListActivity activity = Robolectric.buildActivity(DiffNoticeListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.swipeListView);
		// Loading is asynchronous, so this idles until the data adapter counts both notices;
		// returning earlier would leave row() with no children to find.
		Accounts.idleUntil(() -> rows(list) == 2);
		return activity;
	}

	private static int rows(ListView list) {
		// The list's adapter wraps the data adapter to add the pull header, so it is unwrapped to
		// count data items only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row of the data item shown at this index (after the pull header). */
	private static View row(ListView list, int index) {
		// Data index to child index: add the header count, subtract the first visible position;
		// with one header and no scroll, index 1 gives child 2.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	@Test
	public void tapOnOrderNoticeOpensTheOrder() throws Exception {
		DiffNoticeListActivity activity = openOrderNotices();
		ListView list = (ListView) activity.findViewById(R.id.swipeListView);
		View first = row(list, 0);
		assertEquals("您的订单已支付", ((TextView) first.findViewById(R.id.message_name)).getText().toString());
		float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at one point, 50 ms apart, go through the list's own touch handling
		// instead of performClick.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5005", next.getStringExtra("order_id"));
	}

	@Test
	public void deleteRemovesTheNotice() throws Exception {
		DiffNoticeListActivity activity = openOrderNotices();
		ListView list = (ListView) activity.findViewById(R.id.swipeListView);
		// Row 1 is the older notice kept in olderId; its delete button is clicked directly.
		row(list, 1).findViewById(R.id.recent_del_btn).performClick();
		Accounts.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(list));
		// Also checks the server, so a row removed only on screen would fail.
		assertFalse(ServerDesk.noticeIds(userId).contains(olderId));
	}
}
