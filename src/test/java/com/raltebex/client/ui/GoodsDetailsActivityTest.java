package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.state.BusyStateManager;
import com.raltebex.client.view.MyGridView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A goods page (opened with int extras shop_id and goods_id): price, the shop's other goods, and adding it to the cart. */
@RunWith(TestRunner.class)
public class GoodsDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	static GoodsDetailsActivity open(int shopId, int goodsId) throws Exception {
		Intent intent = new Intent(Browse.app(), GoodsDetailsActivity.class).putExtra("shop_id", shopId).putExtra("goods_id", goodsId);
		final GoodsDetailsActivity goods = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
		// the page shows once the goods and the recommended goods are in; then the cart loads
		final TextView settle = (TextView) goods.findViewById(R.id.commit_text);
		Browse.until(() -> goods.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE && settle.getText().length() > 0);
		return goods;
	}

	static String text(GoodsDetailsActivity goods, int id) {
		return ((TextView) goods.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheGoodsAndTheShopsOtherGoods() throws Exception {
		GoodsDetailsActivity goods = open(1, 1003);

		assertEquals("泸州老窖 特曲 52度", text(goods, R.id.goods_name));
		assertEquals("¥239.00", text(goods, R.id.goods_price)); // the reduced price, the old one struck through
		assertEquals("¥268.00", text(goods, R.id.goods_original_price));
		assertEquals("朝阳酒馆", text(goods, R.id.shop_name));
		List<MyGoodsList.Goods> recommended = Browse.items(((MyGridView) goods.findViewById(R.id.shop_detail_gridview)).getAdapter(),
				MyGoodsList.Goods.class);
		// the shop's other goods on sale, the same category (白酒) first
		assertEquals(6, recommended.size());
		assertEquals("贵州茅台 53度 500ml", recommended.get(0).goods_name);
		assertEquals("五粮液 52度 500ml", recommended.get(1).goods_name);
	}

	@Test
	public void addToCartShowsTheCountAndTheShortfall() throws Exception {
		Browse.login("13800000002", "abcdef");
		final GoodsDetailsActivity goods = open(1, 1005); // 4.50 in a shop with a 20 minimum
		goods.findViewById(R.id.add_shopping_cart).performClick();
		Browse.until(() -> "1".equals(text(goods, R.id.current_good_count)));

		assertEquals(View.VISIBLE, goods.findViewById(R.id.add_reduction_layout).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.add_shopping_cart).getVisibility());
		assertEquals("1", text(goods, R.id.total_count_text));
		assertEquals("¥4.50", text(goods, R.id.total_price_text));
		assertEquals("还差¥15.50起送", text(goods, R.id.commit_text));
		assertTrue(text(goods, R.id.car_free_text), text(goods, R.id.car_free_text).contains("满50.00元免配送费"));
	}

	@Test
	public void closedPageIsNotReloadedByALaterCartChange() throws Exception {
		Intent intent = new Intent(Browse.app(), GoodsDetailsActivity.class).putExtra("shop_id", 1).putExtra("goods_id", 1003);
		ActivityController<GoodsDetailsActivity> page = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup();
		final GoodsDetailsActivity goods = page.get();
		Browse.until(() -> goods.findViewById(R.id.rl_content).getVisibility() == View.VISIBLE && text(goods, R.id.commit_text).length() > 0);
		goods.onBackPressed();
		page.pause().stop().destroy();
		TextView name = (TextView) goods.findViewById(R.id.goods_name);
		name.setText("");

		BusyStateManager.getInstance().notifyObservers(); // as the cart does when the shop turns out busy or closed
		Browse.idleAWhile(); // a reload's answer would be shown by now
		assertEquals("", name.getText().toString());
	}
}
