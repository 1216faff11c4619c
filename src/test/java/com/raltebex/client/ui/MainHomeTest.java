/*
 * Builds the main screen with a location set as a system property, then pumps the main looper
 * until the home grid's adapter holds goods. It checks the place name in the title and the order
 * of the hot goods. texts() flattens a view tree's TextView texts, each followed by '|'; the first
 * goods row's contents are matched that way.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.MyGoodsList;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The home tab names the place found for the device's fix and shows the server's hot goods, best sellers first. */
@RunWith(TestRunner.class)
public class MainHomeTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * Goes depth-first, parent before children. For example, a group with the texts A and B yields
	 * A|B|.
	 */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/**
	 * Keeps only Goods items and skips any other adapter entries. A null adapter gives an empty
	 * list.
	 */
	private static List<MyGoodsList.Goods> goodsShown(GridView grid) {
		List<MyGoodsList.Goods> goods = new ArrayList<MyGoodsList.Goods>();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof MyGoodsList.Goods) {
				goods.add((MyGoodsList.Goods) adapter.getItem(i));
			}
		}
		return goods;
	}

	@Test
	public void homeTabShowsHotGoods() throws Exception {
		// the device's fix (Baidu location stand-in), next to the seed's place 国贸大厦
		System.setProperty("raltebex.location", "39.9099,116.4603,北京市,北京市,朝阳区,建国门外大街");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.home_shop_listView)).getRefreshableView();
		// Up to 200 rounds of 25 ms, about 5 s. Each round idles the main looper so that posted
		// results are delivered.
		for (int i = 0; i < 200 && goodsShown(grid).isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Cleared once loading ends, so later tests do not see the fix.
		System.clearProperty("raltebex.location");
		assertEquals("国贸大厦", ((TextView) main.findViewById(R.id.title_center_text)).getText().toString());
		List<MyGoodsList.Goods> goods = goodsShown(grid);
		// the seed's six hot goods on sale, best sellers first
		assertEquals(6, goods.size());
		assertEquals("青岛啤酒 听装 330ml", goods.get(0).goods_name);
		// Other entries may come before the goods, so the search runs back from the end to find
		// the adapter position of the first goods. That row is then rendered and its text checked.
		int first = grid.getAdapter().getCount() - 1;
		while (grid.getAdapter().getItem(first) != goods.get(0)) {
			first--;
		}
		assertTrue(texts(grid.getAdapter().getView(first, null, grid)).contains("青岛啤酒 听装 330ml"));
	}
}
