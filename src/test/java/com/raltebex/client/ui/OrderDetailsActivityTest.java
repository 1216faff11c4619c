/*
 * Opens an order's detail screen as the order list does and exercises each action against the test
 * server. After each action it checks both the screen and the order the server stores, read back
 * through serverOrder. Every test logs in first in the @Before method; open sets order_id,
 * fromactivity and pay_type and waits until the order number shows. dialogWith returns the shown
 * dialog holding a given view, and pump polls until a condition holds. urges counts the order's
 * log entries starting with the urge text, to show a call is reported once.
 */
package com.raltebex.client.ui;

import static com.raltebex.client.ui.OrderTestSupport.dialogWith;
import static com.raltebex.client.ui.OrderTestSupport.pump;
import static com.raltebex.client.ui.OrderTestSupport.serverOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.OrderDetails;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** An order's detail screen, opened as the order list opens it: what it shows, and cancel, pay, receipt, comment, complain. */
@RunWith(TestRunner.class)
public class OrderDetailsActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Before
	public void login() throws Exception {
		OrderTestSupport.login();
	}

	private static OrderDetailsActivity open(String orderId) throws Exception {
		// pay_type is 0 here; callingTheShopIsReportedOnReturn builds its own intent with pay_type
		// 1.
		Intent intent = new Intent().putExtra("order_id", orderId).putExtra("fromactivity", "MainOrderFragment")
				.putExtra("pay_type", 0);
		final OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		pump(() -> text(activity, R.id.order_complete_order_id).length() > 0);
		return activity;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsACancelledOrder() throws Exception {
		OrderDetailsActivity activity = open("5003");
		assertEquals("订单号：201605090000005003", text(activity, R.id.order_complete_order_id));
		assertEquals("现金支付", text(activity, R.id.tv_diffpayway));
		assertEquals("联系商家", text(activity, R.id.bt_order_state));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_cancel_success).getVisibility());
		ListView goods = (ListView) activity.findViewById(R.id.order_complete_lv_goods);
		assertEquals(serverOrder("5003").buyProductList.size(), goods.getAdapter().getCount());
	}

	@Test
	public void showsEveryGoodsLineAndStateAndCallsFromTheCurrentOne() throws Exception {
		final OrderDetailsActivity activity = open("5002");
		ListView goods = (ListView) activity.findViewById(R.id.order_complete_lv_goods);
		ListView states = (ListView) activity.findViewById(R.id.order_complete_lv_order_state);
		// Waits until the lists have laid out all their rows: three state rows and two goods rows.
		pump(() -> states.getChildCount() == 3 && goods.getChildCount() == 2);
		assertEquals(2, goods.getChildCount());
		// The third state row is the current one; its phone button opens a dialog whose second
		// button starts a dial intent.
		View current = states.getChildAt(2);
		assertEquals("订单配送中", ((TextView) current.findViewById(R.id.order_info)).getText().toString());
		current.findViewById(R.id.bt_phone_shop).performClick();
		dialogWith(R.id.dialog_button2).findViewById(R.id.dialog_button2).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void cancelWithAReason() throws Exception {
		final OrderDetailsActivity activity = open("5000");
		assertEquals("取消订单", text(activity, R.id.titile_right_text));
		activity.findViewById(R.id.titile_right_text).performClick();
		Dialog dialog = dialogWith(R.id.lv_cancelorder_reason);
		ListView reasons = (ListView) dialog.findViewById(R.id.lv_cancelorder_reason);
		// The first reason's radio button is picked before OK is pressed, so the cancel carries a
		// reason.
		reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.rb_resaon).performClick();
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		pump(() -> "联系商家".equals(text(activity, R.id.bt_order_state)));
		assertEquals("联系商家", text(activity, R.id.bt_order_state));
		// Besides the button changing to 联系商家, the server now records status 3 for the order.
		assertEquals(3, serverOrder("5000").status);
	}

	@Test
	public void cardOrderConfirmsReceipt() throws Exception {
		final OrderDetailsActivity activity = open("5002");
		assertEquals("确认收货", text(activity, R.id.bt_order_state));
		activity.findViewById(R.id.bt_order_state).performClick();
		Dialog dialog = dialogWith(R.id.dialog_button_ok);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		pump(() -> activity.findViewById(R.id.ll_order_comment).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_order_comment).getVisibility());
		// Confirming receipt moves the order to status 4 on the server and shows the comment form.
		assertEquals(4, serverOrder("5002").status);
	}

	@Test
	public void onlineOrderOpensThePayScreen() throws Exception {
		final OrderDetailsActivity activity = open("5001");
		assertEquals("在线支付", text(activity, R.id.bt_order_state));
		activity.findViewById(R.id.bt_order_state).performClick();
		Dialog dialog = dialogWith(R.id.dialog_button_ok);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
		// take it afterwards.
		pump(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5001", next.getStringExtra("order_id"));
	}

	@Test
	public void aDeliveredOrderIsRated() throws Exception {
		final OrderDetailsActivity activity = open("5005");
		((RatingBar) activity.findViewById(R.id.order_ratingBar)).setRating(5);
		((EditText) activity.findViewById(R.id.et_comment)).setText("很快");
		activity.findViewById(R.id.bt_comment).performClick();
		pump(() -> text(activity, R.id.order_complete_comment_star).equals("5.0分"));
		assertEquals("5.0分", text(activity, R.id.order_complete_comment_star));
		// Posting a 5-star comment shows "5.0分" and moves the order to status 7 on the server.
		assertEquals(7, serverOrder("5005").status);
	}

	@Test
	public void complainOpensTheReasonsOrTellsItWasDone() throws Exception {
		OrderDetailsActivity open = open("5004");
		open.findViewById(R.id.titile_right_text).performClick();
		pump(() -> shadowOf(open).peekNextStartedActivity() != null);
		Intent reasons = shadowOf(open).getNextStartedActivity();
		assertEquals(ComplainReasonActivity.class.getName(), reasons.getComponent().getClassName());
		// The order id reaches the reason screen as a CharSequence extra under "orderid", so it is
		// read with getCharSequenceExtra.
		assertEquals("5004", reasons.getCharSequenceExtra("orderid").toString());

		// Order 5008 instead leads to the already-complained screen, which is handed a msg extra.
		OrderDetailsActivity done = open("5008");
		done.findViewById(R.id.titile_right_text).performClick();
		pump(() -> shadowOf(done).peekNextStartedActivity() != null);
		Intent already = shadowOf(done).getNextStartedActivity();
		assertEquals(HaveBeenComplaints.class.getName(), already.getComponent().getClassName());
		assertNotNull(already.getStringExtra("msg"));
	}

	@Test
	public void callingTheShopIsReportedOnReturn() throws Exception {
		Intent intent = new Intent().putExtra("order_id", "5001").putExtra("fromactivity", "MainOrderFragment")
				.putExtra("pay_type", 1);
		ActivityController<OrderDetailsActivity> controller = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
		final OrderDetailsActivity activity = controller.get();
		final ListView log = (ListView) activity.findViewById(R.id.order_complete_lv_order_state);
		pump(() -> log.getAdapter().getCount() > 0);
		// Row 0 is built straight from the log adapter; its phone button and the dialog's second
		// button lead to a dial intent.
		log.getAdapter().getView(0, null, log).findViewById(R.id.bt_phone_shop).performClick();
		Dialog dialog = dialogWith(R.id.dialog_button2);
		dialog.findViewById(R.id.dialog_button2).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());

		controller.pause().resume(); // back from the dialer
		// Returning after the dial reports the call, and one urge entry appears in the order's
		// log.
		pump(() -> urges("5001") > 0);
		assertEquals(1, urges("5001"));

		controller.pause().resume(); // a later return reports nothing more
		// The wait is for a second entry that must not come, so pump runs until it gives up, and
		// the count must still be 1.
		pump(() -> urges("5001") > 1);
		assertEquals(1, urges("5001"));
	}

	private static int urges(String orderId) throws Exception {
		// Counts entries in the server's log for the order whose log_info starts with 用户催单;
		// entries with null text are skipped.
		int n = 0;
		for (OrderDetails.OrderState s : serverOrder(orderId).orderLogList) {
			if (s.log_info != null && s.log_info.startsWith("用户催单")) {
				n++;
			}
		}
		return n;
	}
}
