/*
 * Starts the main screen with a fixed location and waits until the home grid holds goods. It then
 * checks where taps lead: a goods item opens its detail page with the goods and shop ids, the
 * search box opens the search screen, and the grid's footer switches to the category tab.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.MyGoodsList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The home tab's ways on: a hot goods opens its page, the search box the search, the footer the category tab. */
@RunWith(TestRunner.class)
public class MainHomeJobsTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * The location property is global to the JVM, so it is cleared after each test to keep it out
	 * of later tests.
	 */
	@After
	public void forgetFix() {
		System.clearProperty("raltebex.location");
	}

	private static MainActivity home() throws Exception {
		// The fields are comma-separated: latitude, longitude, then four place names. The property
		// is set before the activity is built.
		System.setProperty("raltebex.location", "39.9099,116.4603,北京市,北京市,朝阳区,建国门外大街");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = grid(main);
		Browse.until(() -> !Browse.items(grid.getAdapter(), MyGoodsList.Goods.class).isEmpty());
		return main;
	}

	private static GridView grid(MainActivity main) {
		return ((PullToRefreshGridView) main.findViewById(R.id.home_shop_listView)).getRefreshableView();
	}

	@Test
	public void hotGoodsOpensItsPage() throws Exception {
		MainActivity main = home();
		GridView grid = grid(main);
		MyGoodsList.Goods first = Browse.items(grid.getAdapter(), MyGoodsList.Goods.class).get(0);
		// The grid's adapter may hold more than goods, so the item's position is found by identity
		// rather than taken as 0.
		int position = 0;
		while (grid.getAdapter().getItem(position) != first) {
			position++;
		}
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), next.getComponent().getClassName());
		// Both ids are compared with the goods object shown at that position.
		assertEquals(first.goods_id, next.getIntExtra("goods_id", 0));
		assertEquals(first.shop_id, next.getIntExtra("shop_id", 0));
	}

	@Test
	public void searchBoxAndFooterLeadOn() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.home_et_search).performClick();
		assertEquals(SearchShopGoodsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		GridView grid = grid(main);
		android.view.View footer = null;
		// Scans from the last position backwards until a built row contains footer_view. The loop
		// needs some row to have the footer.
		for (int i = grid.getAdapter().getCount() - 1; footer == null; i--) {
			footer = grid.getAdapter().getView(i, null, grid).findViewById(R.id.footer_view);
		}
		footer.performClick();
		// The footer tap switches tabs, and the switch is waited for before it is asserted.
		Browse.until(() -> ((RadioButton) main.findViewById(R.id.tab_rb_2)).isChecked());
		assertTrue(((RadioButton) main.findViewById(R.id.tab_rb_2)).isChecked());
	}
}
