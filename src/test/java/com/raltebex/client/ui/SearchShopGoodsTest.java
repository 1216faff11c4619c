/*
 * Covers the goods search in two steps. The search box screen only starts the results screen with
 * the keyword and key type 0. The results screen asks the server and shows one of three outcomes.
 * results() builds the results activity directly and idles until its loading layout is gone,
 * shops() reads the list's items, and text() reads views inside the list's header rows. The three
 * keywords are picked so the seed data gives an exact match, related goods only, and nothing.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.Search;
import com.raltebex.client.view.PullToRefreshListView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The goods search: the search box, then the shops selling what matches (SEARCH_SHOP_URL states 0, 3, 2). */
@RunWith(TestRunner.class)
public class SearchShopGoodsTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void searchBoxOpensTheResultsForTheKeyword() {
		SearchShopGoodsActivity box = Robolectric.buildActivity(SearchShopGoodsActivity.class).setup().get();
		((EditText) box.findViewById(R.id.et_search)).setText("青岛");
		// The click starts the results activity at once; this step needs no server answer, so
		// nothing is pumped.
		box.findViewById(R.id.sure_search).performClick();

		Intent next = shadowOf(box).getNextStartedActivity();
		assertEquals(SearchShopGoodsResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("青岛", next.getStringExtra("keyword"));
		assertEquals("0", next.getStringExtra("keytype"));
	}

	private static SearchShopGoodsResultActivity results(String keyword) throws Exception {
		Intent intent = new Intent(Browse.app(), SearchShopGoodsResultActivity.class).putExtra("keyword", keyword).putExtra("keytype", "0");
		final SearchShopGoodsResultActivity result = Robolectric.buildActivity(SearchShopGoodsResultActivity.class, intent).setup().get();
		// The loading layout going GONE marks that the search answer was handled, whatever its
		// outcome.
		Browse.until(() -> result.findViewById(R.id.load_data_layout).getVisibility() == View.GONE);
		return result;
	}

	private static List<Search.SearchShop> shops(SearchShopGoodsResultActivity result) {
		ListView list = (PullToRefreshListView) result.findViewById(R.id.lv_search);
		// Items are taken through the list's adapter, which wraps header rows around the shop
		// rows.
		return Browse.items(list.getAdapter(), Search.SearchShop.class);
	}

	/** A text of the list's header (the search state), "" when hidden. */
	private static String text(SearchShopGoodsResultActivity result, int id) {
		ListView list = (PullToRefreshListView) result.findViewById(R.id.lv_search);
		TextView v = null;
		// Header views are built through the adapter's getView for each header position, stopping
		// at the first that holds the id; the id must exist in some header, since v is
		// dereferenced after the loop.
		for (int i = 0; v == null && i < ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount(); i++) {
			v = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
		}
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	@Test
	public void exactMatchListsTheShopsSellingIt() throws Exception {
		SearchShopGoodsResultActivity result = results("青岛");

		List<Search.SearchShop> shops = shops(result);
		assertEquals(2, shops.size()); // 朝阳酒馆 and 国贸便利店 both sell 青岛啤酒
		assertEquals("青岛啤酒 听装 330ml", shops.get(0).pro_list.get(0).pro_name);
		// An exact match leaves the no-result header text hidden, which text() reports as an empty
		// string.
		assertEquals("", text(result, R.id.search_no_result));
	}

	@Test
	public void noExactMatchSaysSoAndListsRelatedGoods() throws Exception {
		SearchShopGoodsResultActivity result = results("茅台酒");

		assertEquals("抱歉，没有找到完全匹配的商品", text(result, R.id.search_no_result));
		assertEquals("为您推荐以下相关商品", text(result, R.id.search_have_result));
		assertTrue(!shops(result).isEmpty());
	}

	@Test
	public void nothingMatchingShowsTheNoResultPage() throws Exception {
		SearchShopGoodsResultActivity result = results("咖啡");

		assertEquals(0, shops(result).size());
		// With no shops at all the list itself is hidden and the error layout is shown in place of
		// the header texts.
		assertEquals(View.VISIBLE, result.findViewById(R.id.error_layout_search).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.lv_search).getVisibility());
	}
}
