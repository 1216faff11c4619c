/*
 * Drives the public share feed against the test server's seed shares. open() starts the screen and
 * idles until a share on the first page is listed. One test loads the next page by scrolling to
 * the last row and firing the list's idle scroll callback. Another likes a share and sees its
 * count rise, and the third feeds a deleted result back from the detail screen.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** The public share feed (6 seed shares, 5 a page, newest first): paging, likes, and the detail's result. */
@RunWith(TestRunner.class)
public class ShareShineListActivityTest {

	/**
	 * The text of seed share 2, used to find its row whatever its position.
	 */
	private static final String SHARE_2 = "朋友送的茅台，舍不得喝。";

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static ListView open() throws Exception {
		ShareShineListActivity activity = Social.start(ShareShineListActivity.class, null);
		final ListView list = (ListView) activity.findViewById(R.id.pull_listview);
		Social.until(() -> Social.findContaining(list, R.id.tv_content, "第一次喝精酿") >= 0);
		return list;
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		final ListView list = open();
		assertEquals(-1, Social.findContaining(list, R.id.tv_content, "昨晚的烧烤局")); // the oldest, on page 2
		list.setSelection(list.getAdapter().getCount() - 1);
		// Waits until the selection is laid out with the last row visible, so the idle callback
		// below sees the list at its end.
		Social.until(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		// The listener is read from the ListView's private field and called directly with
		// SCROLL_STATE_IDLE, as a finished scroll would call it.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Social.until(() -> Social.findContaining(list, R.id.tv_content, "昨晚的烧烤局") >= 0);
		assertTrue(Social.findContaining(list, R.id.tv_content, "昨晚的烧烤局") >= 0);
	}

	@Test
	public void loggedInUserLikesAShare() throws Exception {
		Social.login("13800000102"); // share 2 is liked by user 1 only
		final ListView list = open();
		final int position = Social.findContaining(list, R.id.tv_content, SHARE_2);
		// The like view shows the count as a number; it is parsed so the expected count after the
		// click can be derived.
		final int likes = Integer.parseInt(Social.text(Social.row(list, position), R.id.tv_zan));
		Social.row(list, position).findViewById(R.id.tv_zan).performClick();
		// Waits for the text to change from the old count, then checks that it rose by exactly
		// one.
		Social.until(() -> !String.valueOf(likes).equals(Social.text(Social.row(list, position), R.id.tv_zan)));
		assertEquals(String.valueOf(likes + 1), Social.text(Social.row(list, position), R.id.tv_zan));
	}

	@Test
	public void aShareDeletedInItsDetailLeavesTheFeed() throws Exception {
		ListView list = open();
		ShareShineListActivity activity = (ShareShineListActivity) list.getContext();
		int position = Social.findContaining(list, R.id.tv_content, SHARE_2);
		Social.row(list, position).findViewById(R.id.rl_itemwhole).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareShineDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the share id as an int extra.
		assertEquals(2, detail.getIntExtra("share_id", 0));

		// Delivers result code 12 straight to the feed, as if the detail had returned it, without
		// running the detail screen.
		shadowOf(activity).receiveResult(detail, 12, new Intent()); // the detail's "deleted" result
		// Checked right away with no pump: the feed drops the share's row on this result alone.
		assertEquals(-1, Social.findContaining(list, R.id.tv_content, SHARE_2));
	}
}
