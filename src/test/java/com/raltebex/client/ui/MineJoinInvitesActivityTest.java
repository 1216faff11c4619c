/*
 * Logs in as a seeded user and opens the joined-invites screen once the unshared invite is listed.
 * It checks the shared invite's label, then taps share on the unshared row and expects the
 * add-share screen with that invite's id.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Joined invites to share about (seed user 1: invite 3 already shared, invite 2 not yet). */
@RunWith(TestRunner.class)
public class MineJoinInvitesActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void goShareOpensTheShareScreen() throws Exception {
		Social.login("13800000001");
		MineJoinInvitesActivity activity = Social.start(MineJoinInvitesActivity.class, null);
		final ListView list = (ListView) activity.findViewById(R.id.join_list);
		Social.until(() -> Social.find(list, R.id.tv_theme_invite, "商务宴请缺一位") >= 0);
		assertEquals("已晒过", Social.text(Social.row(list, Social.find(list, R.id.tv_theme_invite, "啤酒烧烤局")), R.id.tv_mine_share_invite));

		Social.row(list, Social.find(list, R.id.tv_theme_invite, "商务宴请缺一位")).findViewById(R.id.tv_mine_share_invite).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddShareInviteActivity.class.getName(), next.getComponent().getClassName());
		// The id travels as a string extra. getIntExtra would return its default for it.
		assertEquals("2", next.getStringExtra("invite_id"));
	}
}
