/*
 * Checks the screen of launched invites. A row's see button starts the applicants screen with the
 * inviter's id and an is_end flag. After a second page loads, a pause and resume reloads the list
 * from page one.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The invites I launched (seed user 1: 周五小酌): "查看" opens its applicants. */
@RunWith(TestRunner.class)
public class MineInviteActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void seeOpensTheApplicants() throws Exception {
		Social.login("13800000001");
		MineInviteActivity activity = Social.start(MineInviteActivity.class, null);
		final ListView list = (ListView) activity.findViewById(R.id.join_list);
		Social.until(() -> Social.find(list, R.id.tv_theme_invite, "周五小酌") >= 0);

		Social.row(list, Social.find(list, R.id.tv_theme_invite, "周五小酌")).findViewById(R.id.but_see_invite).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReleasedInviteActivity.class.getName(), next.getComponent().getClassName());
		// is_end is read with a default of -1, so a missing extra is told apart from 0.
		assertEquals(1, next.getIntExtra("inviter_id", 0));
		assertEquals(0, next.getIntExtra("is_end", -1));
	}

	@Test
	public void backFromADetailTheListStartsAgainAtPageOne() throws Exception {
		Social.login("13800000101"); // two invites of the seed, nine more: two pages
		for (int i = 1; i <= 9; i++) {
			Social.publish("第" + i + "局");
		}
		ActivityController<MineInviteActivity> controller = Robolectric.buildActivity(MineInviteActivity.class,
				new Intent(Social.app(), MineInviteActivity.class)).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.join_list);
		// The adapter is kept once, and its count is read again after each load.
		final ListAdapter rows = list.getAdapter();
		Social.until(() -> Social.find(list, R.id.tv_theme_invite, "第9局") >= 0);
		final int firstPage = rows.getCount();
		// The newest invite's position on page one, which must be the same after the reload.
		final int newest = Social.find(list, R.id.tv_theme_invite, "第9局");
		// onLoad asks for the next page. The seed's 啤酒烧烤局 showing means that page two has arrived.
		controller.get().onLoad();
		Social.until(() -> Social.find(list, R.id.tv_theme_invite, "啤酒烧烤局") >= 0);
		final int twoPages = rows.getCount();

		controller.pause().resume(); // back from a detail
		// Waits for any change in the count, then requires the page-one count, so a reload that
		// appended rows would fail.
		Social.until(() -> rows.getCount() != twoPages);
		assertEquals(firstPage, rows.getCount());
		assertEquals(newest, Social.find(list, R.id.tv_theme_invite, "第9局"));
	}
}
