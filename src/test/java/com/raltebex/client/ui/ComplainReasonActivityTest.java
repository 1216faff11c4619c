/*
 * Sends a complaint for finished order 5006 and then checks how that order's details react. The
 * complaint screen loads its reasons, the first reason's radio is clicked and the message button
 * sends it. Success is seen when the success panel shows and the content panel hides. The details
 * screen, opened through OrderCompleteDetailsActivityTest.open, then routes its complain button to
 * HaveBeenComplaints, which shows the message it is handed.
 */
package com.raltebex.client.ui;

import static com.raltebex.client.ui.OrderTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A complaint about a finished order: a reason is picked and sent; afterwards the order's complain button says it was done. */
@RunWith(TestRunner.class)
public class ComplainReasonActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void aComplaintIsSentOnce() throws Exception {
		OrderTestSupport.login();
		// Held as a CharSequence, so putExtra stores it through its CharSequence overload rather
		// than as a String.
		CharSequence orderId = "5006";
		Intent intent = new Intent().putExtra("orderid", orderId);
		final ComplainReasonActivity complain = Robolectric.buildActivity(ComplainReasonActivity.class, intent).setup().get();
		final ListView reasons = (ListView) complain.findViewById(R.id.lv_complain_reason);
		pump(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() > 0);
		// The reason row is built from the adapter and its radio clicked directly, without laying
		// out the list.
		reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.rb_resaon).performClick();
		complain.findViewById(R.id.but_complain_message).performClick();
		pump(() -> complain.findViewById(R.id.ll_complain_suc).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, complain.findViewById(R.id.ll_complain_content).getVisibility());

		// the finished order's complain button now leads to the "already complained" page
		final OrderCompleteDetailsActivity details = OrderCompleteDetailsActivityTest.open("5006");
		details.findViewById(R.id.titile_right_text).performClick();
		// The started intent is awaited, because it does not exist at the moment of the click.
		pump(() -> shadowOf(details).peekNextStartedActivity() != null);
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(HaveBeenComplaints.class.getName(), next.getComponent().getClassName());
		HaveBeenComplaints done = Robolectric.buildActivity(HaveBeenComplaints.class, next).setup().get();
		// The page shows the msg extra as given, and that extra is the already-complained text.
		assertEquals(next.getStringExtra("msg"), OrderCompleteDetailsActivityTest.text(done, R.id.have_bean_complaint));
		assertEquals("该订单已投诉过", OrderCompleteDetailsActivityTest.text(done, R.id.have_bean_complaint));
	}
}
