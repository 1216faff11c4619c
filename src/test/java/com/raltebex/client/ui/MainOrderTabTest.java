/*
 * Logs in and places an order through OrderTestSupport, opens the orders tab of the main screen,
 * and pumps until the pager has both pages with rows. It checks the newest unfinished row, picks
 * the first cancel reason in the dialog and confirms. It then expects the completed-order screen
 * for that order, and the order's status read back from the server.
 */
package com.raltebex.client.ui;

import static com.raltebex.client.ui.OrderTestSupport.dialogWith;
import static com.raltebex.client.ui.OrderTestSupport.pump;
import static com.raltebex.client.ui.OrderTestSupport.serverOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The orders tab of the main screen: the user's unfinished and finished orders from the server; a row cancels its order. */
@RunWith(TestRunner.class)
public class MainOrderTabTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/** The order rows of the pager's page (0 unfinished, 1 finished). */
	private static ListAdapter rows(ViewPager pager, int page) {
		// Pages are taken by child index, which works only once both are laid out; the caller
		// waits for getChildCount() == 2 first.
		ListView list = ((PullToRefreshListView) pager.getChildAt(page).findViewById(R.id.lv)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// A header-wrapping adapter is unwrapped, so position 0 is the first order and not a
		// header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static String shop(View row) {
		return ((TextView) row.findViewById(R.id.tv_shopname)).getText().toString();
	}

	@Test
	public void listsTheOrdersAndCancelsOneFromItsRow() throws Exception {
		OrderTestSupport.login();
		final String placed = OrderTestSupport.placeOrder();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.tab_rb_3)).performClick();
		pump(() -> main.findViewById(R.id.vp_orders) != null);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.vp_orders);
		// Both lists must have rows: the unfinished one holds the new order and the finished one
		// holds the seed's.
		pump(() -> pager.getChildCount() == 2 && rows(pager, 0).getCount() > 0 && rows(pager, 1).getCount() > 0);

		// newest first: the order just placed heads the unfinished list, with its cancel button
		ListAdapter open = rows(pager, 0);
		// Builds a fresh view for position 0, with a FrameLayout as the parent for inflation.
		View first = open.getView(0, null, new FrameLayout(main));
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_cancelorder).getVisibility());
		assertTrue(shop(first).length() > 0);
		// the seed's finished orders (5003-5008) are on the second page
		assertTrue(rows(pager, 1).getCount() >= 6);

		first.findViewById(R.id.tv_cancelorder).performClick();
		Dialog dialog = dialogWith(R.id.lv_cancelorder_reason);
		ListView reasons = (ListView) dialog.findViewById(R.id.lv_cancelorder_reason);
		// A reason is picked before OK, by clicking the radio in a row view built by the reasons
		// adapter.
		reasons.getAdapter().getView(0, null, reasons).findViewById(R.id.rb_resaon).performClick();
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		// The cancel ends with a screen start, so the test waits for that start before reading it.
		pump(() -> shadowOf(main).peekNextStartedActivity() != null);

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderCompleteDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(placed, next.getStringExtra("order_id"));
		// The cancel is checked on the server as well, not only through the screen that opens
		// next.
		assertEquals(3, serverOrder(placed).status);
	}
}
