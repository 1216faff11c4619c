package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.bean.ShopListInfo;
import com.raltebex.client.state.BusyStateManager;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The category tab: goods by category (one page per category) and the shops near the chosen place. */
@RunWith(TestRunner.class)
public class MainCateTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	private static MainActivity cateTab() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.tab_rb_2)).performClick();
		Browse.until(() -> main.fragments.get(1).getView() != null);
		return main;
	}

	/** The view of a pager's page, or null while it is not built. */
	private static View page(ViewPager pager, int index) {
		return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
	}

	@Test
	public void firstCategoryPageShowsItsGoods() throws Exception {
		MainActivity main = cateTab();
		final ViewPager pages = (ViewPager) main.fragments.get(1).getView().findViewById(R.id.viewpager);
		final ViewPager pager = firstCategoryGoods(pages);

		assertTrue(Browse.texts(main.findViewById(R.id.fragment_images_tab_smart)).contains("白酒|红酒|啤酒|饮料零食|"));
		StringBuilder names = new StringBuilder();
		for (MyGoodsList.Goods g : goods(pager)) {
			names.append(g.goods_name).append('|');
		}
		// the 白酒 of every shop, on sale, best sellers first
		assertEquals("贵州茅台 53度 500ml|五粮液 52度 500ml|红星二锅头 56度 500ml|泸州老窖 特曲 52度|", names.toString());
		// the grid's header is a blank spacer under the tabs, not an empty state
		final GridView grid = grid(page(pager, 0));
		Browse.until(() -> Browse.texts(grid).contains("贵州茅台"));
		assertTrue(Browse.texts(grid).contains("贵州茅台 53度 500ml"));
		assertFalse(Browse.texts(grid).contains("暂无商品"));
	}

	@Test
	public void theTagRowShowsTheShownCategorysLabelsOnly() throws Exception {
		MainActivity main = cateTab();
		final ViewPager pages = (ViewPager) main.fragments.get(1).getView().findViewById(R.id.viewpager);
		final ViewPager pager = firstCategoryGoods(pages);
		View tags = page(pages, 0).findViewById(R.id.flowlayout);
		assertEquals("浓香型|酱香型|", Browse.texts(tags)); // 白酒's, not 红酒's from the page next to it

		pager.setCurrentItem(1);
		Browse.until(() -> Browse.texts(tags).contains("干红"));
		assertEquals("干红|甜型|", Browse.texts(tags));
	}

	/** The goods pager of the first category page, once its first page has goods. */
	private static ViewPager firstCategoryGoods(final ViewPager pages) throws Exception {
		Browse.until(() -> pages.getAdapter() != null && page(pages, 0) != null
				&& page(pages, 0).findViewById(R.id.fragment_images_pager) != null);
		final ViewPager pager = (ViewPager) page(pages, 0).findViewById(R.id.fragment_images_pager);
		Browse.until(() -> pager.getAdapter() != null && !goods(pager).isEmpty());
		return pager;
	}

	private static List<MyGoodsList.Goods> goods(ViewPager pager) {
		View first = page(pager, 0);
		if (first == null) {
			return Collections.emptyList();
		}
		return Browse.items(grid(first).getAdapter(), MyGoodsList.Goods.class);
	}

	/** The goods grid of a category page. */
	private static GridView grid(View page) {
		return ((PullToRefreshGridView) page.findViewById(R.id.listView)).getRefreshableView();
	}

	@Test
	public void shopPageListsShopsNearTheChosenPlaceAndOpensOne() throws Exception {
		MainActivity main = cateTab();
		final ViewPager pages = (ViewPager) main.fragments.get(1).getView().findViewById(R.id.viewpager);
		Browse.until(() -> pages.getAdapter() != null && page(pages, 1) != null);
		page(pages, 0).findViewById(R.id.rb_shop).performClick();
		assertEquals(1, pages.getCurrentItem());
		final ListView list = ((PullToRefreshListView) page(pages, 1).findViewById(R.id.home_shop_listView)).getRefreshableView();
		Browse.until(() -> shops(list).size() == 3); // no place chosen yet: every shop
		// ChangePositionActivity's answer: a place in Shanghai, next to shop 3 only
		main.sendBroadcast(new Intent("CHANGE_LOCATON_INFO").putExtra("name", "陆家嘴")
				.putExtra("latitude", "31.2352").putExtra("longitude", "121.5055"));
		Browse.until(() -> shops(list).size() != 3);

		List<ShopListInfo.ShopInfo> shops = shops(list);
		assertEquals(1, shops.size());
		assertEquals("浦东优选酒行", shops.get(0).shop_name);
		int position = 0;
		while (list.getAdapter().getItem(position) != shops.get(0)) {
			position++;
		}
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MyGoodListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("shop_id"));
		assertEquals("0", next.getStringExtra("is_business"));
	}

	@Test
	public void cartChangeAfterTheMainScreenIsDestroyedDoesNotReachItsTabs() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = screen.get();
		((RadioButton) main.findViewById(R.id.tab_rb_2)).performClick();
		Browse.until(() -> main.fragments.get(1).getView() != null);
		screen.pause().stop().destroy();

		// what a goods page's cart does when the shop turns out busy or closed; the dead tabs' pages have no activity
		BusyStateManager.getInstance().notifyObservers();
	}

	private static List<ShopListInfo.ShopInfo> shops(ListView list) {
		return Browse.items(list.getAdapter(), ShopListInfo.ShopInfo.class);
	}
}
