/*
 * Logs in, opens shop 1's goods screen, taps the add button on the first goods row, and checks
 * that the cart bar's count and total follow the server's cart. pumpUntil polls a condition while
 * advancing the main looper, since replies are handed over from other threads; firstGoods finds
 * which row to tap. The second test also checks that the add animation leaves no view behind in
 * the window.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.StringUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.TreeMap;

/** In a shop's goods list, "+" puts one goods into the server's cart and the cart bar shows the new total. */
@RunWith(TestRunner.class)
public class MyGoodListCartTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * Polls at most 300 rounds, each sleeping 20 ms of real time and advancing the main looper's
	 * clock by 100 ms, about 6 s of wall time. On timeout it returns quietly, and the assertion
	 * that follows reports the failure.
	 */
	private static void pumpUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Position of the first goods row in the shown page's grid, or -1. */
	private static int firstGoods(MyGoodListActivity shop) {
		View list = shop.findViewById(R.id.listView);
		if (list == null) {
			return -1;
		}
		ListAdapter adapter = ((PullToRefreshGridView) list).getRefreshableView().getAdapter();
		// The first item that is a MyGoodsList.Goods is searched for, so other items in the
		// adapter are skipped; a null adapter or no goods gives -1.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof MyGoodsList.Goods) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void addingGoodsShowsNewTotal() throws Exception {
		// Logs in by calling the login API directly and saving the returned user into AppContext,
		// without going through the login screen.
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		TreeMap<String, Object> login = new TreeMap<String, Object>();
		login.put("user_name", "13800000001");
		login.put("password", "123456");
		Result result = ApiHelper.request(app, login, ApiUrls.LOGIN, User.class);
		app.saveUser((User) result.getObject(), true);

		Intent intent = new Intent(app, MyGoodListActivity.class);
		intent.putExtra("shop_id", "1");
		intent.putExtra("is_business", "1");
		intent.putExtra("is_busy", "0");
		final MyGoodListActivity shop = Robolectric.buildActivity(MyGoodListActivity.class, intent).setup().get();
		pumpUntil(() -> firstGoods(shop) >= 0);
		GridView grid = ((PullToRefreshGridView) shop.findViewById(R.id.listView)).getRefreshableView();
		int position = firstGoods(shop);
		MyGoodsList.Goods goods = (MyGoodsList.Goods) grid.getAdapter().getItem(position);
		// The row is built straight from the adapter with no convertView rather than taken from
		// the grid's children, and its add button is clicked.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.add_good_image).performClick();
		final TextView count = (TextView) shop.findViewById(R.id.total_count_text);
		pumpUntil(() -> "1".equals(count.getText().toString()));

		assertEquals("1", count.getText().toString());
		assertEquals(View.VISIBLE, count.getVisibility());
		// With a single goods added, the total is that goods' price run through
		// StringUtils.formatPrice with "¥" in front.
		assertEquals("¥" + StringUtils.formatPrice(Double.parseDouble(goods.goods_price)),
				((TextView) shop.findViewById(R.id.total_price_text)).getText().toString());
	}

	@Test
	public void addAnimationLeavesNoLayerInTheWindow() throws Exception {
		Browse.login("13800000002", "abcdef");
		final MyGoodListActivity shop = MyGoodListActivityTest.open("1", "1", "0");
		GridView grid = ((PullToRefreshGridView) shop.findViewById(R.id.listView)).getRefreshableView();
		int position = firstGoods(shop);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.add_good_image).performClick();
		final TextView count = (TextView) shop.findViewById(R.id.total_count_text);
		pumpUntil(() -> "1".equals(count.getText().toString()));

		assertEquals("1", count.getText().toString());
		// Once the count reads 1, no view with id Integer.MAX_VALUE may be left in the decor view.
		assertNull(shop.getWindow().getDecorView().findViewById(Integer.MAX_VALUE));
	}
}
