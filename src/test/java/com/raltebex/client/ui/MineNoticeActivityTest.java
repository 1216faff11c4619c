/*
 * Seeds a fresh user with three notices of two kinds through the test server, logs in, and checks
 * that the notice centre shows an unread badge per kind and that tapping the order row opens the
 * list for that kind. The badge text is filled in from a server reply, so the test waits on the
 * order badge before reading any view.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The notice centre: unread counts per kind; a kind opens its list. */
@RunWith(TestRunner.class)
public class MineNoticeActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void unreadCountsPerKindAndOpenList() throws Exception {
		// A freshly made mobile gives a user with no earlier notices, so every count checked below
		// comes only from the three notices added here.
		String mobile = ServerDesk.freshMobile();
		int userId = ServerDesk.newUser(mobile, "pw1234");
		ServerDesk.addNotice(userId, 9, 5004, "您的订单已送达", "2016-05-01 10:00:00");
		ServerDesk.addNotice(userId, 9, 5005, "您的订单已支付", "2016-05-02 10:00:00");
		ServerDesk.addNotice(userId, 10, 1, "您获得一张优惠券", "2016-05-03 10:00:00");
		Accounts.logIn(mobile, "pw1234");

		MineNoticeActivity activity = Robolectric.buildActivity(MineNoticeActivity.class).setup().get();
		TextView orders = (TextView) activity.findViewById(R.id.tv_order_notice_count);
		// Two kind-9 notices give "2" on the order badge and one kind-10 notice gives "1"; no
		// notice of the grade kind is added, so its badge stays GONE.
		Accounts.idleUntil(() -> "2".equals(orders.getText().toString()));
		assertEquals("2", orders.getText().toString());
		assertEquals(View.VISIBLE, orders.getVisibility());
		assertEquals("1", ((TextView) activity.findViewById(R.id.tv_cop_notice_count)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_grade_notice_count).getVisibility());

		activity.findViewById(R.id.rl_order_notice).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DiffNoticeListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9", next.getStringExtra("type_id"));
	}
}
