/*
 * Tests the cart bar of a goods page against the test server. Before each test, `logIn` clears the
 * busy state manager and logs a user in, keeping that user's id to look up their cart in the
 * server's `carts` map. `withOneInCart` opens a goods page through `GoodsDetailsActivityTest.open`
 * and adds one item, returning once the count badge reads "1". The tests cover removing the last
 * item, clearing through a confirm dialog, settling into `ConfirmOrderActivity` with the cart as
 * an extra, and a settle refused after the server's shop is switched to busy.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.state.BusyStateManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The cart bar of a goods page (cart2/ShoppingCartController): remove, clear, settle, and a settle the server refuses. */
@RunWith(TestRunner.class)
public class ShoppingCartTest {

	/**
	 * Key into the server's `carts` map for the user logged in by `logIn`.
	 */
	private int userId;

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Before
	public void logIn() throws Exception {
		// `getInstance` returns one shared manager, so it is cleared before this test registers
		// its own page.
		BusyStateManager.getInstance().clear(); // pages of earlier tests
		userId = Browse.login("13800000002", "abcdef").user_id;
	}

	/** The goods page with one of the goods put in the cart. */
	private static GoodsDetailsActivity withOneInCart(int goodsId) throws Exception {
		final GoodsDetailsActivity goods = GoodsDetailsActivityTest.open(1, goodsId);
		goods.findViewById(R.id.add_shopping_cart).performClick();
		// Waits for the add to reach the count badge, which happens after the main looper has run
		// the update.
		Browse.until(() -> "1".equals(GoodsDetailsActivityTest.text(goods, R.id.total_count_text)));
		return goods;
	}

	private Object serverCart() throws Exception {
		// Yields null when the server holds no cart for this user, which is what the remove and
		// clear tests expect.
		return ((Map<?, ?>) Browse.serverField("carts")).get(userId);
	}

	@Test
	public void removingTheLastOneEmptiesTheCart() throws Exception {
		final GoodsDetailsActivity goods = withOneInCart(1005);
		goods.findViewById(R.id.reduce_good_image).performClick();
		// The add button coming back is the sign that the quantity reached zero and the quantity
		// controls were swapped out.
		Browse.until(() -> goods.findViewById(R.id.add_shopping_cart).getVisibility() == View.VISIBLE);

		assertEquals(View.GONE, goods.findViewById(R.id.add_reduction_layout).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.total_count_text).getVisibility());
		// With the total at 0, below the minimum of 20, the commit text shows the minimum instead
		// of the ready text.
		assertEquals("¥20.00起送", GoodsDetailsActivityTest.text(goods, R.id.commit_text));
		assertNull(serverCart());
	}

	@Test
	public void clearAsksThenEmptiesTheCart() throws Exception {
		final GoodsDetailsActivity goods = withOneInCart(1005);
		goods.findViewById(R.id.clear_shopping_image).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Checking the OK button's text makes sure the latest dialog is the clear confirmation.
		assertEquals("清空", ((TextView) ask.findViewById(R.id.dialog_button_ok)).getText().toString());
		ask.findViewById(R.id.dialog_button_ok).performClick();
		Browse.until(() -> goods.findViewById(R.id.total_count_text).getVisibility() == View.GONE);

		assertEquals("¥ 0", GoodsDetailsActivityTest.text(goods, R.id.total_price_text));
		assertNull(serverCart());
	}

	@Test
	public void settlingOpensTheOrderPageWithTheCart() throws Exception {
		final GoodsDetailsActivity goods = withOneInCart(1001); // 899.00, above the 20 minimum
		// With a total of 899.00, which is at least 20, the commit text switches to the ready text
		// and the bar can settle.
		assertEquals("选好了", GoodsDetailsActivityTest.text(goods, R.id.commit_text));
		goods.findViewById(R.id.commit_layout).performClick();
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, since
		// `getNextStartedActivity` hands each intent out only once.
		Browse.until(() -> (next[0] = shadowOf(goods).getNextStartedActivity()) != null);

		assertEquals(ConfirmOrderActivity.class.getName(), next[0].getComponent().getClassName());
		// The cart travels to the order page as a `Serializable` extra under "orderinfo".
		ShoppingCart cart = (ShoppingCart) next[0].getSerializableExtra("orderinfo");
		assertEquals(1, cart.buyProductList.size());
		assertEquals(1001, cart.buyProductList.get(0).goods_id);
	}

	@Test
	public void settleRefusedForABusyShopExplainsAndShowsTheShopBusy() throws Exception {
		final GoodsDetailsActivity goods = withOneInCart(1001);
		// `start()` is called again for its return value, whose store holds the shop object the
		// server answers from.
		Object shop = TestServer.start().store().shop(1);
		Field busy = shop.getClass().getDeclaredField("is_busy");
		busy.setAccessible(true);
		// The flag is set only after the add has succeeded, so only the settle meets the busy
		// shop.
		busy.setInt(shop, 1); // the shop got busy meanwhile
		try {
			goods.findViewById(R.id.commit_layout).performClick();
			// The wait is for a dialog that is both present and showing, because `getLatestDialog`
			// can be null before the refusal arrives.
			Browse.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog told = ShadowDialog.getLatestDialog();
			assertEquals("朝阳酒馆正忙，暂不接单", ((TextView) told.findViewById(R.id.dialog_title)).getText().toString());
			told.findViewById(R.id.dialog_button_ok).performClick();
			final TextView state = (TextView) goods.findViewById(R.id.shop_close_textview);
			// After OK the page shows the busy banner; this is waited for because the update is
			// not immediate.
			Browse.until(() -> "店铺繁忙，暂不接单".equals(state.getText().toString()));

			assertEquals("店铺繁忙，暂不接单", state.getText().toString());
			assertEquals(View.VISIBLE, goods.findViewById(R.id.shop_close_layout).getVisibility());
			// A refused settle starts no activity, so the order page is not opened.
			assertNull(shadowOf(goods).getNextStartedActivity());
		} finally {
			// Setting the flag back in `finally` keeps shop 1 open for later tests on the same
			// server, even if an assertion fails.
			busy.setInt(shop, 0);
		}
	}
}
