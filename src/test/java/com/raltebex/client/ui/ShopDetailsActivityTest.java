/*
 * Drives the shop details screen against the test server, which is started once for the class.
 * `open` builds the activity with a `shop_id` extra and runs it through setup. It then returns
 * only once the comment list holds a comment, so each test starts after the asynchronous load.
 * `list` reaches the inner `ListView` that holds the rows. One test checks the header texts and
 * the loaded comments. The other taps the phone entry, confirms the dialog, checks the dial
 * intent, and then watches the server's call record list grow by one after the page pauses and
 * resumes.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.CommentList;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A shop's page (opened from the shop's goods list with shop_id as a String): its details, comments and calls. */
@RunWith(TestRunner.class)
public class ShopDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		// Needed before any test, because `open` waits on the server answering the shop and
		// comment requests.
		TestServer.start();
	}

	private static ActivityController<ShopDetailsActivity> open(String shopId) throws Exception {
		Intent intent = new Intent(Browse.app(), ShopDetailsActivity.class).putExtra("shop_id", shopId);
		// `setup()` takes the activity through create, start and resume, so the load request is
		// already under way when the wait below begins.
		ActivityController<ShopDetailsActivity> c = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup();
		final ListView list = list(c.get());
		// The wait ends as soon as any `Comment` item is in the adapter; the list is captured as
		// final so the lambda can read it.
		Browse.until(() -> !Browse.items(list.getAdapter(), CommentList.Comment.class).isEmpty());
		return c;
	}

	private static ListView list(ShopDetailsActivity shop) {
		// The id belongs to the pull-to-refresh wrapper; its refreshable view is the `ListView`
		// whose adapter the tests read.
		return ((PullToRefreshListView) shop.findViewById(R.id.lv_shop_details)).getRefreshableView();
	}

	@Test
	public void showsTheShopAndItsComments() throws Exception {
		ShopDetailsActivity shop = open("1").get();

		assertEquals("朝阳酒馆", ((TextView) shop.findViewById(R.id.shop_name)).getText().toString());
		assertEquals("北京市朝阳区建国路88号", ((TextView) shop.findViewById(R.id.shop_address)).getText().toString());
		assertEquals("满50元免配送费", ((TextView) shop.findViewById(R.id.shop_detail_dispatching)).getText().toString());
		// The count in the heading must match the list size checked below: "(3)" goes with three
		// `Comment` items.
		assertEquals("用户评价(3)", ((TextView) shop.findViewById(R.id.shop_comment)).getText().toString());
		List<CommentList.Comment> comments = Browse.items(list(shop).getAdapter(), CommentList.Comment.class);
		assertEquals(3, comments.size());
		assertEquals("送得很快，酒是真的。", comments.get(0).content);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void callFromThePhoneDialogIsReportedOnReturn() throws Exception {
		ActivityController<ShopDetailsActivity> c = open("1");
		// Tapping the phone entry opens a dialog, and its first button is what starts the dialer.
		c.get().findViewById(R.id.shop_mobile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
		// Robolectric records started activities instead of launching them, so the dial intent can
		// be read here.
		Intent dial = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01065001001", dial.getDataString());

		// This is a reference to the server's own list, so records added later show up in it; the
		// size is taken before the return so only the new record counts.
		final List<Object> records = (List<Object>) Browse.serverField("callRecords");
		final int before = records.size();
		c.pause().resume(); // back from the dialer
		Browse.until(() -> records.size() > before);
		// Exactly one record is added: with 4 before, there must be 5 now, and the new one sits at
		// index 4.
		assertEquals(before + 1, records.size());
		Object record = records.get(before);
		// The record's type is reached by reflection, and the field is made accessible before it
		// is read.
		Field tel = record.getClass().getDeclaredField("shop_tel");
		tel.setAccessible(true);
		assertEquals("01065001001", tel.get(record));
	}
}
