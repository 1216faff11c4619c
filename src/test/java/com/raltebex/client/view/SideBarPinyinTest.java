/*
 * Builds city entries the way the app does, sorts them with PinyinComparator, then touches the
 * SideBar and checks that the reported letter maps, through SortedCityAdapter, to the first city
 * of that section. The sort letter is the uppercased first pinyin letter, or "#" when that is not
 * A to Z, and "#" entries sort after all letters.
 */
package com.raltebex.client.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.raltebex.client.TestRunner;
import com.raltebex.client.adapter.SortedCityAdapter;
import com.raltebex.client.bean.SortModel;
import com.raltebex.client.comm.PinyinConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(TestRunner.class)
public class SideBarPinyinTest {

	private static SortModel city(String name) {
		// as UserLocationActivity.parseCities builds them
		SortModel m = new SortModel();
		m.setName(name);
		String first = PinyinConverter.getInstance().toPinyin(name).substring(0, 1).toUpperCase();
		// A name whose pinyin does not begin with a Latin letter, such as one starting with a
		// digit, falls into the "#" section.
		m.setSortLetters(first.matches("[A-Z]") ? first : "#");
		return m;
	}

	@Test
	public void citiesSortByPinyinAndTheTouchedLetterFindsItsFirstCity() {
		List<SortModel> cities = new ArrayList<SortModel>();
		for (String name : new String[] { "深圳", "1号城", "北京", "上海", "安庆", "广州" }) {
			cities.add(city(name));
		}
		Collections.sort(cities, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (SortModel m : cities) {
			names.add(m.getName());
		}
		// Letters run A to Z, both S cities keep pinyin order (shanghai before shenzhen), and the
		// "#" city comes last.
		assertEquals("[安庆, 北京, 广州, 上海, 深圳, 1号城]", names.toString());

		final SortedCityAdapter adapter = new SortedCityAdapter(RuntimeEnvironment.getApplication(), cities);
		// -2 is not a valid list position, so the test fails visibly if the listener never runs.
		final int[] selected = { -2 };
		SideBar sideBar = new SideBar(RuntimeEnvironment.getApplication());
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				selected[0] = adapter.getPositionForSection(s.charAt(0));
			}
		});
		// A height of 270 split over 27 entries gives exactly 10 px per letter, which keeps the
		// touch arithmetic below exact.
		sideBar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
		sideBar.layout(0, 0, 30, 270);
		// 27 letters of 10 px: "S" (index 18) spans y 180-190
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 185, 0));
		// 185 / 10 = 18, which is S; the S section starts at sorted position 3 (0 安庆, 1 北京, 2 广州,
		// 3 上海).
		assertEquals(3, selected[0]);
	}
}
