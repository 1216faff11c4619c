/*
 * Drives a shop's goods screen opened with String extras for shop id, business and busy flags.
 * open builds and sets up the activity, then waits until names reports goods, so every test starts
 * with the first category's page loaded. names reads the goods names from the shown page's grid
 * adapter into one '|'-separated string that a test compares in a single assertion. The tests
 * cover filtering by label, the tag row, the title and search buttons, a closed shop, and which
 * screen reloads on a busy-state notification.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.state.BusyStateManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** A shop's goods (opened from the shop list with shop_id as a String): labels, the shop page, in-shop search, a closed shop. */
@RunWith(TestRunner.class)
public class MyGoodListActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * All three extras are Strings, the way the shop list passes them; open returns only once a
	 * page of goods is showing.
	 */
	static MyGoodListActivity open(String shopId, String business, String busy) throws Exception {
		Intent intent = new Intent(Browse.app(), MyGoodListActivity.class).putExtra("shop_id", shopId)
				.putExtra("is_business", business).putExtra("is_busy", busy);
		final MyGoodListActivity shop = Robolectric.buildActivity(MyGoodListActivity.class, intent).setup().get();
		Browse.until(() -> !names(shop).isEmpty());
		return shop;
	}

	/** The goods names of the shown category page. */
	static String names(MyGoodListActivity shop) {
		// When no listView is found the result is empty, and open keeps waiting.
		View list = shop.findViewById(R.id.listView);
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			GridView grid = ((PullToRefreshGridView) list).getRefreshableView();
			// Only adapter items of type MyGoodsList.Goods are taken and each name is followed by
			// '|', so three goods give "a|b|c|" and none gives "".
			for (MyGoodsList.Goods g : Browse.items(grid.getAdapter(), MyGoodsList.Goods.class)) {
				sb.append(g.goods_name).append('|');
			}
		}
		return sb.toString();
	}

	@Test
	public void labelShowsOnlyItsGoods() throws Exception {
		final MyGoodListActivity shop = open("1", "1", "0");
		assertEquals("贵州茅台 53度 500ml|五粮液 52度 500ml|泸州老窖 特曲 52度|", names(shop)); // 白酒, the first category

		ViewGroup labels = (ViewGroup) shop.findViewById(R.id.flowlayout);
		// Child 1 is the second label; the next test shows the row holds 浓香型 then 酱香型.
		TextView label = (TextView) labels.getChildAt(1);
		assertEquals("酱香型", label.getText().toString());
		label.performClick();
		// Filtering by a label waits for a fresh reply, so the test polls until only the one
		// matching goods is left.
		Browse.until(() -> names(shop).equals("贵州茅台 53度 500ml|"));
		assertEquals("贵州茅台 53度 500ml|", names(shop));
	}

	@Test
	public void theTagRowShowsTheShownCategorysLabelsOnly() throws Exception {
		MyGoodListActivity shop = open("1", "1", "0");
		// 白酒's, not 红酒's from the page next to it
		assertEquals("浓香型|酱香型|", Browse.texts(shop.findViewById(R.id.flowlayout)));
	}

	@Test
	public void shopNameOpensTheShopPageAndSearchTheInShopSearch() throws Exception {
		MyGoodListActivity shop = open("1", "1", "0");
		assertEquals("朝阳酒馆", ((TextView) shop.findViewById(R.id.titile_text)).getText().toString());

		shop.findViewById(R.id.titile_text).performClick();
		Intent details = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("shop_id"));

		shop.findViewById(R.id.titile_right_search).performClick();
		ShadowActivity.IntentForResult search = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(StoreSearchActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals("1", search.intent.getStringExtra("shop_id"));
		// The search screen is handed the shop's minimum order amount, expected to be 20 for shop
		// 1; the 0.001 delta is the tolerance for comparing doubles.
		assertEquals(20d, search.intent.getDoubleExtra("minimum", 0), 0.001);
	}

	@Test
	public void closedShopShowsItInsteadOfTheCheckoutBar() throws Exception {
		Browse.login("13800000002", "abcdef");
		final MyGoodListActivity shop = open("3", "0", "0");
		final TextView state = (TextView) shop.findViewById(R.id.shop_close_textview);
		// The closed-state text is set only after the shop's reply, so the test waits for it to be
		// non-empty.
		Browse.until(() -> state.getText().length() > 0);

		assertEquals("店铺已打烊", state.getText().toString());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.shop_close_layout).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.shopping_car_layout).getVisibility());
	}

	@Test
	public void aSecondListClosedThenACartChangeReloadsOnlyTheFirst() throws Exception {
		MyGoodListActivity first = open("1", "1", "0"); // a goods page of it opened the shop's list again
		Intent intent = new Intent(Browse.app(), MyGoodListActivity.class).putExtra("shop_id", "1")
				.putExtra("is_business", "1").putExtra("is_busy", "0");
		ActivityController<MyGoodListActivity> page = Robolectric.buildActivity(MyGoodListActivity.class, intent).setup();
		final MyGoodListActivity second = page.get();
		Browse.until(() -> !names(second).isEmpty());
		// The second screen is backed out of and fully destroyed, then its title is cleared, so
		// any later reload that writes to it would show up.
		second.onBackPressed();
		page.pause().stop().destroy();
		TextView title = (TextView) second.findViewById(R.id.titile_text);
		title.setText("");

		BusyStateManager.getInstance().notifyObservers(); // as the cart does when the shop turns out busy or closed
		Browse.idleAWhile(); // the reloads' answers are shown by now
		// The title still being empty shows the destroyed screen did not reload, while the first
		// screen still lists the first category's goods.
		assertEquals("", title.getText().toString());
		assertEquals("贵州茅台 53度 500ml|五粮液 52度 500ml|泸州老窖 特曲 52度|", names(first));
	}
}
