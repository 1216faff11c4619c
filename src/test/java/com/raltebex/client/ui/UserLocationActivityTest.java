/*
 * Drives the city picker through Robolectric. open() starts UserLocationActivity with the city
 * extra, and names() reads the list adapter back as city names. The tests type in the search box
 * or click rows, then read the result the activity sets. The list must come out in the pinyin
 * order of the names and narrow as pinyin letters are typed; a picked row returns its id and its
 * name.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.bean.SortModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The city picker of the profile screen: cities in pinyin order, filtered by name or pinyin, the pick returned. */
@RunWith(TestRunner.class)
public class UserLocationActivityTest {

	private static UserLocationActivity open() {
		// as UserInfoEditActivity passes them: one map of city name -> id
		Map<String, String> cities = new TreeMap<String, String>();
		// The TreeMap keeps its keys in char-code order, with 上海市 first, which is not the expected
		// pinyin order, so the order checked below comes from the activity itself.
		cities.put("上海市", "310100");
		cities.put("北京市", "110100");
		cities.put("深圳市", "440300");
		cities.put("广州市", "440100");
		cities.put("南京市", "320100");
		ArrayList<Map<String, String>> citys = new ArrayList<Map<String, String>>();
		citys.add(cities);
		Intent intent = new Intent().putExtra("citys", citys);
		return Robolectric.buildActivity(UserLocationActivity.class, intent).setup().get();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((SortModel) adapter.getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void typedPinyinFiltersAndThePickedCityIsReturned() {
		UserLocationActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.lv_location);
		// Beijing, Guangzhou, Nanjing, Shanghai, Shenzhen: ascending pinyin.
		assertEquals("[北京市, 广州市, 南京市, 上海市, 深圳市]", names(list).toString());

		((EditText) activity.findViewById(R.id.et_search)).setText("sh");
		assertEquals("[上海市, 深圳市]", names(list).toString());

		// Position 1 of the filtered list [上海市, 深圳市] is 深圳市, so the result holds its id first and
		// then its name.
		list.performItemClick(null, 1, 1);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertArrayEquals(new String[] { "440300", "深圳市" }, shadow.getResultIntent().getStringArrayExtra("city"));
	}

	@Test
	public void theDefaultCityComesBackWithoutAnId() {
		UserLocationActivity activity = open();
		activity.findViewById(R.id.rl_default_city).performClick();
		// UserInfoEditActivity looks the id up by name when it is empty
		assertArrayEquals(new String[] { "", "北京市" }, shadowOf(activity).getResultIntent().getStringArrayExtra("city"));
	}
}
