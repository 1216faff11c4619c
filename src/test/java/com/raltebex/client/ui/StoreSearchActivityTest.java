/*
 * Opens the in-shop search screen with the extras of shop 1 and drives it the way a user would:
 * typing into the box and tapping the confirm button, then reading the goods that reach the grid
 * adapter. The tests cover a keyword that matches one item on sale in this shop, a blank keyword
 * refused with a toast, and a pull-down with no network that must end the refresh. A final test
 * checks that a page already left does not reload when the busy state manager notifies its
 * observers.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.state.BusyStateManager;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Searching inside one shop (opened from the shop's goods list with its extras). */
@RunWith(TestRunner.class)
public class StoreSearchActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	private static StoreSearchActivity open() {
		// The shop flags go in as strings and the money amounts as doubles, matching what the
		// shop's goods list sends.
		Intent intent = new Intent(Browse.app(), StoreSearchActivity.class).putExtra("shop_id", "1").putExtra("shop_name", "朝阳酒馆")
				.putExtra("is_business", "1").putExtra("is_busy", "0").putExtra("free", 50d).putExtra("minimum", 20d)
				.putExtra("delivery", 5d);
		return Robolectric.buildActivity(StoreSearchActivity.class, intent).setup().get();
	}

	private static void search(StoreSearchActivity search, String words) {
		EditText box = (EditText) search.findViewById(R.id.et_search);
		box.requestFocus();
		shadowOf(search).setCurrentFocus(box); // the user typed into the box
		box.setText(words);
		// The confirm button reads the box and starts the search.
		search.findViewById(R.id.sure).performClick();
	}

	private static List<MyGoodsList.Goods> shown(StoreSearchActivity search) {
		// The grid sits inside a pull-to-refresh wrapper; its adapter holds the `Goods` rows.
		GridView grid = ((PullToRefreshGridView) search.findViewById(R.id.home_shop_listView)).getRefreshableView();
		return Browse.items(grid.getAdapter(), MyGoodsList.Goods.class);
	}

	@Test
	public void keywordListsTheShopsMatchingGoodsOnSale() throws Exception {
		final StoreSearchActivity search = open();
		search(search, "啤酒");
		Browse.until(() -> !shown(search).isEmpty());

		List<MyGoodsList.Goods> goods = shown(search);
		// 燕京啤酒 is off sale, and shop 2's 青岛啤酒 is another shop's
		assertEquals(1, goods.size());
		// Only goods 1005 is left after the filtering described above.
		assertEquals(1005, goods.get(0).goods_id);
	}

	@Test
	public void blankKeywordIsRefused() throws Exception {
		StoreSearchActivity search = open();
		// The toasts are reset so the latest one can only come from this search.
		ShadowToast.reset();
		search(search, "  ");

		// A keyword of only spaces counts as blank and gets the prompt toast.
		assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pullDownWithoutNetworkEndsTheRefresh() throws Exception {
		final StoreSearchActivity search = open();
		search(search, "啤酒");
		Browse.until(() -> !shown(search).isEmpty());
		// A null active network makes the app see no connection when the refresh starts.
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowToast.reset();

		// the user drags the grid down from its top and lets go
		PullToRefreshGridView pull = search.findViewById(R.id.home_shop_listView);
		// All four events share one down time; the drag goes 50 px down, then 450 px more, and
		// lets go at y 600.
		long now = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 600, 0));
		// Runs the refresh handling and the toast that the release posted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("网络未连接，请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse("the pull indicator stays on and the grid cannot scroll", pull.isRefreshing());
	}

	@Test
	public void leftPageIsNotReloadedByALaterCartChange() throws Exception {
		Intent intent = new Intent(Browse.app(), StoreSearchActivity.class).putExtra("shop_id", "1").putExtra("shop_name", "朝阳酒馆")
				.putExtra("is_business", "1").putExtra("is_busy", "0").putExtra("free", 50d).putExtra("minimum", 20d)
				.putExtra("delivery", 5d);
		ActivityController<StoreSearchActivity> page = Robolectric.buildActivity(StoreSearchActivity.class, intent).setup();
		StoreSearchActivity search = page.get();
		// The back tap comes before the lifecycle teardown, as when the user leaves the page.
		search.findViewById(R.id.left_layout).performClick();
		page.pause().stop().destroy();

		BusyStateManager.getInstance().notifyObservers(); // as the cart does when the shop turns out busy or closed
		Browse.idleAWhile(); // a reload's answer would be shown by now
		// An empty adapter shows that the notification did not trigger a search on the destroyed
		// page.
		assertTrue(shown(search).isEmpty()); // nothing was searched for
	}
}
