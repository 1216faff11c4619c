/*
 * Checks the screen of invites applied to, as a seeded user. open() logs in, starts the screen and
 * returns its list once the agreed invite's row shows. One test deletes the ended application
 * through its confirm dialog. The other taps a row and reads the intent for the detail screen.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The invites I applied to (seed user 2: invite 3 ended while still pending, invite 6 agreed). */
@RunWith(TestRunner.class)
public class JoinInviteActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static ListView open() throws Exception {
		Social.login("13800000002", "abcdef");
		JoinInviteActivity activity = Social.start(JoinInviteActivity.class, null);
		final ListView list = (ListView) activity.findViewById(R.id.join_list);
		Social.until(() -> Social.find(list, R.id.tv_theme_invite, "老友聚会") >= 0);
		return list;
	}

	@Test
	public void deletesAnEndedApplication() throws Exception {
		final ListView list = open();
		View ended = Social.row(list, Social.find(list, R.id.tv_theme_invite, "啤酒烧烤局"));
		assertEquals("赴约申请待同意", Social.text(ended, R.id.tv_isagree_invite));
		View agreed = Social.row(list, Social.find(list, R.id.tv_theme_invite, "老友聚会"));
		// Only the ended application offers delete; the agreed one keeps the button hidden.
		assertEquals(View.GONE, agreed.findViewById(R.id.tv_delete_invite).getVisibility());

		ended.findViewById(R.id.tv_delete_invite).performClick();
		// The delete needs the dialog's OK, and the row's removal is waited for rather than
		// asserted at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		Social.until(() -> Social.find(list, R.id.tv_theme_invite, "啤酒烧烤局") < 0);
		assertEquals(-1, Social.find(list, R.id.tv_theme_invite, "啤酒烧烤局"));
	}

	@Test
	public void tapOpensTheInvite() throws Exception {
		ListView list = open();
		int position = Social.find(list, R.id.tv_theme_invite, "老友聚会");
		list.performItemClick(Social.row(list, position), position, 0);
		Intent next = shadowOf((JoinInviteActivity) list.getContext()).getNextStartedActivity();
		assertEquals(InviteDetailActivity.class.getName(), next.getComponent().getClassName());
		// 6 is the agreed invite's id in the seed, so the intent must carry the row's invite and
		// not its list position.
		assertEquals(6, next.getIntExtra("invite_id", 0));
	}
}
