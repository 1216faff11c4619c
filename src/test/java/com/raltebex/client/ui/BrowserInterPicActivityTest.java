/*
 * Follows a share's pictures from the detail screen into the full-size browser. Tapping page 1 of
 * the detail pager starts an intent whose URL list is then replayed into BrowserInterPicActivity.
 * The browser must open on the tapped picture, draw one indicator dot per picture, and move the
 * focused dot as the pager moves.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Full-size pictures of a share (seed share 4 has four), opened by tapping a picture in the share's detail. */
@RunWith(TestRunner.class)
public class BrowserInterPicActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/**
	 * Tells a dot's state by the drawable resource its background was created from, read through
	 * Robolectric's shadow.
	 */
	private static int indicator(LinearLayout dots, int i) {
		return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsTheTappedPictureAndFollowsSwipes() throws Exception {
		final ShareShineDetailActivity detail = Social.start(ShareShineDetailActivity.class, new Intent().putExtra("share_id", 4));
		final ViewPager images = (ViewPager) detail.findViewById(R.id.ViewPages);
		Social.until(() -> images.getAdapter() != null && images.getAdapter().getCount() == 4);
		((View) images.getAdapter().instantiateItem(images, 1)).performClick();
		// getNextStartedActivity only captures the intent; it is reused unchanged to start the
		// browser below.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		ArrayList<String> urls = intent.getStringArrayListExtra("picurls");
		assertEquals(4, urls.size());
		assertTrue(urls.get(1).endsWith("share/4b.jpg")); // the thumbnail's name without its last letter

		BrowserInterPicActivity browser = Social.start(BrowserInterPicActivity.class, intent);
		ViewPager pager = (ViewPager) browser.findViewById(R.id.view_pager);
		LinearLayout dots = (LinearLayout) browser.findViewById(R.id.rl_cotainer);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(4, dots.getChildCount());
		assertEquals(R.drawable.page_indicator_focused, indicator(dots, 1));

		// The dots are asserted straight after setCurrentItem with no looper run, so the indicator
		// must change within that call.
		pager.setCurrentItem(3);
		assertEquals(R.drawable.page_indicator_focused, indicator(dots, 3));
		assertEquals(R.drawable.page_indicator, indicator(dots, 1));
	}
}
