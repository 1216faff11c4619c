/*
 * Tests the wine area screen, whose outer list holds three theme rows of tags and a fourth row
 * with the matching wines. open builds the activity and waits until the outer list has its
 * adapter. row builds a row view straight from that adapter, and the helpers dig the wine list,
 * the wine names and the first chosen tag out of such views. Picking a tag or a valid price range
 * fills the wine list, which untilWines waits for before names are read.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The wine area: the server's themes as tag rows; a picked tag or price range lists the matching wines. */
@RunWith(TestRunner.class)
public class ChooseWineAreaActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private ChooseWineAreaActivity activity;
	private ListView groups;

	private void open() throws Exception {
		activity = Robolectric.buildActivity(ChooseWineAreaActivity.class).setup().get();
		groups = (ListView) activity.findViewById(R.id.expandlegridlistview);
		Places.until(new Callable<Boolean>() {
			public Boolean call() {
				return groups.getAdapter() != null;
			}
		});
	}

	/** The theme row (0 scene, 1 food, 2 price) or the wine list row (3), as the list makes it. */
	private View row(int position) {
		// Passes no view to reuse, so the row is built from the adapter's data as it stands at
		// that moment.
		return groups.getAdapter().getView(position, null, groups);
	}

	private ListView wines() {
		return (ListView) row(3).findViewById(R.id.lv_winelist);
	}

	private List<String> wineNames() {
		ListView list = wines();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each wine row is built from the inner adapter and only its product name label is
			// read.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_proname)).getText().toString());
		}
		return names;
	}

	private String chosenTag() {
		ListAdapter tags = ((GridView) activity.findViewById(R.id.gv_choosentags)).getAdapter();
		return ((TextView) tags.getView(0, null, null).findViewById(R.id.tv_tagname)).getText().toString();
	}

	private void untilWines() throws Exception {
		Places.until(new Callable<Boolean>() {
			public Boolean call() {
				// wines() asks for row 3 again on every check, so the wait sees the list once the
				// activity has filled it.
				return wines().getAdapter().getCount() > 0;
			}
		});
	}

	@Test
	public void aSceneTagListsItsWinesAndAWineOpensItsShop() throws Exception {
		open();
		GridView scenes = (GridView) row(0).findViewById(R.id.gv_theme);
		assertEquals(3, scenes.getAdapter().getCount());
		View cell = scenes.getAdapter().getView(0, null, scenes);
		assertEquals("朋友小聚", ((TextView) cell.findViewById(R.id.grid_text)).getText().toString());

		// The tap goes through the grid with the cell just built, position 0 and id 0.
		scenes.performItemClick(cell, 0, 0);
		untilWines();

		assertEquals("朋友小聚", chosenTag());
		// the seed's goods for that scene on sale, best sellers first
		List<String> names = wineNames();
		assertEquals(8, names.size());
		assertTrue(names.get(0).startsWith("青岛啤酒 听装 330ml"));

		// Tapping the first wine starts MyGoodListActivity with shop_id "1" as a String extra.
		wines().performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyGoodListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("shop_id"));
	}

	@Test
	public void aCustomPriceRangeNeedsItsTopAboveItsBottom() throws Exception {
		open();
		View price = row(2);
		((EditText) price.findViewById(R.id.et_price1)).setText("100");
		((EditText) price.findViewById(R.id.et_price2)).setText("50");
		// A top of 50 under a bottom of 100 is refused with a toast; the toast is read at once,
		// with no wait for wines.
		price.findViewById(R.id.tv_sure).performClick();
		assertEquals("最高价格必须大于最低价格", ShadowToast.getTextOfLatestToast());

		((EditText) price.findViewById(R.id.et_price2)).setText("300");
		price.findViewById(R.id.tv_sure).performClick();
		untilWines();
		assertEquals("100.00-300.00元", chosenTag());
		List<String> names = wineNames();
		// Two seed wines fall within 100 to 300, listed in the order asserted.
		assertEquals(2, names.size());
		assertTrue(names.get(0).startsWith("拉菲传奇 波尔多干红"));
		assertTrue(names.get(1).startsWith("泸州老窖 特曲 52度"));
	}
}
