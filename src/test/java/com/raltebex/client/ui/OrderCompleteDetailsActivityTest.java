/*
 * Opens a finished order's detail with only order_id in the intent, as the finished-orders list
 * does. It checks the shown order number, payment way, rating and comment, the complain button in
 * the title bar, and that the goods list matches the server's record of the order. open waits
 * until the order number text is set, which happens once the detail reply is handled; text reads a
 * TextView's string.
 */
package com.raltebex.client.ui;

import static com.raltebex.client.ui.OrderTestSupport.pump;
import static com.raltebex.client.ui.OrderTestSupport.serverOrder;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A finished order's detail, opened as the finished-orders list opens it (order_id only). */
@RunWith(TestRunner.class)
public class OrderCompleteDetailsActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	static OrderCompleteDetailsActivity open(String orderId) throws Exception {
		Intent intent = new Intent().putExtra("order_id", orderId);
		final OrderCompleteDetailsActivity activity = Robolectric.buildActivity(OrderCompleteDetailsActivity.class, intent).setup().get();
		pump(() -> text(activity, R.id.order_complete_order_id).length() > 0);
		return activity;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsACommentedOrder() throws Exception {
		OrderTestSupport.login();
		OrderCompleteDetailsActivity activity = open("5007");
		assertEquals("订单号：201605050000005007", text(activity, R.id.order_complete_order_id));
		assertEquals("现金支付", text(activity, R.id.tv_diffpayway));
		assertEquals("5.0分", text(activity, R.id.order_complete_comment_star));
		assertEquals("送得很快", text(activity, R.id.order_complete_comment_content));
		// The comment entry stays GONE because this order already has its comment.
		assertEquals(View.GONE, activity.findViewById(R.id.ll_order_comment).getVisibility());
		assertEquals("投诉", text(activity, R.id.titile_right_text));
		ListView goods = (ListView) activity.findViewById(R.id.order_complete_lv_goods);
		// The goods row count is compared with the server's own record of order 5007 rather than a
		// fixed number.
		assertEquals(serverOrder("5007").buyProductList.size(), goods.getAdapter().getCount());
		ListView states = (ListView) activity.findViewById(R.id.order_complete_lv_order_state);
		// States are laid out asynchronously, so the test waits until all three child rows exist.
		pump(() -> states.getChildCount() == 3);
		assertEquals(3, states.getChildCount()); // each state is laid out, not only the first
	}
}
