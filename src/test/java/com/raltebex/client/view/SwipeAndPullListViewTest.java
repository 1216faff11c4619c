/*
 * Checks the paging rule of SwipeAndPullListView: when scrolling goes idle, it asks its
 * OnLoadListener for the next page only if the last result was a full page (10 items here). After
 * a short page (3 items) it does not ask again.
 */
package com.raltebex.client.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.raltebex.client.TestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(TestRunner.class)
public class SwipeAndPullListViewTest {

	@Test
	public void asksForTheNextPageOnlyWhileTheLastPageWasFull() {
		SwipeAndPullListView list = new SwipeAndPullListView(RuntimeEnvironment.getApplication());
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		final int[] pagesAsked = { 0 };
		// DiffNoticeListActivity's form of the listener
		list.setOnLoadListener(new SwipeAndPullListView.OnLoadListener() {
			@Override
			public void loadNextPage() {
				pagesAsked[0]++;
			}
		});
		// Measuring and laying out gives the list a real size, so its three rows are laid out
		// before the scroll-state calls below.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		list.setResultSize(10); // a full page: more may follow
		// Calls the scroll callback directly to stand for the user stopping a scroll.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, pagesAsked[0]);

		// Ends the first load before the second check, so that check depends only on the page
		// size.
		list.onLoadComplete();
		list.setResultSize(3); // a short page: the last one
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, pagesAsked[0]);
	}
}
