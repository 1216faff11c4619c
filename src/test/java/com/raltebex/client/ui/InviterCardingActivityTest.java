/*
 * Opens InviterCardingActivity for seed user 101 and checks its list: the profile header, the
 * launched and joined tabs, and the phone row. The open helper waits until the launched invite
 * 老友聚会 shows, so every test starts with the first tab loaded.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

/** A user's card (seed user 101 "小李"): profile, the invites they launched and joined, and their phone. */
@RunWith(TestRunner.class)
public class InviterCardingActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/** Opened the way InviteDetailActivity opens it: a Bundle with invite_user_id as a String. */
	private static ListView open(String userId) throws Exception {
		Intent intent = new Intent();
		intent.putExtra("invite_user_id", userId);
		InviterCardingActivity activity = Social.start(InviterCardingActivity.class, intent);
		final ListView list = (ListView) activity.findViewById(R.id.inviter_listview);
		// Waits for a launched invite rather than the header, because the rows arrive only with
		// the server reply.
		Social.until(() -> Social.find(list, R.id.tv_content, "老友聚会") >= 0);
		return list;
	}

	@Test
	public void showsTheCardAndOpensALaunchedInvite() throws Exception {
		ListView list = open("101");
		// The list's context is the activity, used below for its started intents.
		InviterCardingActivity activity = (InviterCardingActivity) list.getContext();
		assertEquals("小李", Social.text(list, R.id.tv_username));
		assertTrue(Social.find(list, R.id.tv_content, "啤酒烧烤局") >= 0);
		// 周五小酌 is an invite 101 joined, so it must not show on the launched tab.
		assertEquals(-1, Social.find(list, R.id.tv_content, "周五小酌"));

		int position = Social.find(list, R.id.tv_content, "老友聚会");
		list.performItemClick(Social.row(list, position), position, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(InviteDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(6, next.getIntExtra("invite_id", 0));
	}

	@Test
	public void joinedTabListsTheInvitesTheyJoined() throws Exception {
		final ListView list = open("101");
		// tv_toinvite is looked up within the list, so the tab control is part of the list's
		// views.
		list.findViewById(R.id.tv_toinvite).performClick();
		Social.until(() -> Social.find(list, R.id.tv_content, "周五小酌") >= 0);
		assertTrue(Social.find(list, R.id.tv_content, "周五小酌") >= 0);
		assertEquals(-1, Social.find(list, R.id.tv_content, "老友聚会"));
	}

	@Test
	public void someoneTheyMetCanCallThem() throws Exception {
		Social.login("13800000001"); // hosts invite 1, which 101 was agreed to
		ListView list = open("101");
		View phone = list.findViewById(R.id.rl_phone);
		assertEquals(View.VISIBLE, phone.getVisibility());
		phone.performClick();
		Intent dial = shadowOf((InviterCardingActivity) list.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the user's number; ACTION_DIAL opens the dialer without placing
		// the call.
		assertEquals("tel:13800000101", dial.getDataString());
	}
}
