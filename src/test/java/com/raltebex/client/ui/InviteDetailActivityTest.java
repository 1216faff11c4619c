/*
 * Opens InviteDetailActivity for invites seeded on the test server and checks its text, following,
 * joining, the share list and reporting. Replies come from worker threads, so await and
 * Social.until alternate sleeping with idling the main looper before any assert. Logins come
 * before the activity opens, since its follow, join and report actions act as that user.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestApp;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The invite detail, loaded from the stand-in server's seed (invite 1 "周五小酌", invite 2 "商务宴请缺一位"). */
@RunWith(TestRunner.class)
public class InviteDetailActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/**
	 * invite_id goes in as an int extra, unlike the String user id InviterCardingActivity takes.
	 */
	private static InviteDetailActivity open(int inviteId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteDetailActivity.class);
		intent.putExtra("invite_id", inviteId);
		return Robolectric.buildActivity(InviteDetailActivity.class, intent).setup().get();
	}

	private static String text(InviteDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the worker threads' replies until the view with that id shows the expected text. */
	private static void await(InviteDetailActivity activity, int id, String expected) throws InterruptedException {
		// At most 100 rounds of 50 ms; on timeout it returns quietly and the assert that follows
		// reports the mismatch.
		for (int i = 0; i < 100 && !expected.equals(text(activity, id)); i++) {
			Thread.sleep(50);
			// Idling after each sleep runs the main-thread posts that put a worker's reply into
			// the views.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void showsTheInvite() throws Exception {
		InviteDetailActivity activity = open(1);
		await(activity, R.id.tv_invitetitle, "周五小酌");

		assertEquals("周五小酌", text(activity, R.id.tv_invitetitle));
		assertEquals("AA", text(activity, R.id.tv_invitepayway));
		assertEquals("4人", text(activity, R.id.tv_peoplenumber));
		assertEquals("北京市朝阳区三里屯路19号太古里 (可商议)", text(activity, R.id.tv_invitepplace));
		assertEquals("下班后喝两杯，聊聊天。", text(activity, R.id.tv_invitedetail));
	}

	@Test
	public void loggedInUserFollowsTheInvite() throws Exception {
		TestApp.login("13800000001", "123456");

		InviteDetailActivity activity = open(2);
		await(activity, R.id.tv_invitetitle, "商务宴请缺一位");
		assertEquals("  关  注", text(activity, R.id.tv_atten));
		String count = text(activity, R.id.tv_consernpeoplecount); // "已有N人关注"
		// Strips non-digits to read the count, e.g. 已有3人关注 gives 3, and expects 已有4人关注 after
		// following.
		String followed = "已有" + (Integer.parseInt(count.replaceAll("\\D", "")) + 1) + "人关注";

		activity.findViewById(R.id.rl_attention).performClick();
		await(activity, R.id.tv_consernpeoplecount, followed);
		assertEquals("已关注", text(activity, R.id.tv_atten));
		assertEquals(followed, text(activity, R.id.tv_consernpeoplecount));
	}

	private static final String SHARE_1 = "昨晚的烧烤局太开心了，下次还来！";

	@Test
	public void loggedInUserJoins() throws Exception {
		Social.login("13800000102");
		final InviteDetailActivity activity = open(2);
		await(activity, R.id.tv_invitetitle, "商务宴请缺一位"); // loaded: the join button reads 赴约 before that too
		assertEquals("赴约", text(activity, R.id.but_act_join));
		// The count before joining, read the same way, which must rise by one.
		int joined = Integer.parseInt(text(activity, R.id.tv_invitepeoplecount).replaceAll("\\D", ""));

		activity.findViewById(R.id.rl_join).performClick();
		await(activity, R.id.but_act_join, "已赴约");
		assertEquals("已赴约", text(activity, R.id.but_act_join));
		assertEquals("已有" + (joined + 1) + "人赴约", text(activity, R.id.tv_invitepeoplecount));
	}

	@Test
	public void tappingTheJoinTextJoins() throws Exception {
		Social.login("13800000101");
		// A fresh invite from another user, so its join text starts as 赴约 even though
		// loggedInUserJoins has the same user join invite 2.
		int invite = Social.publish("周末小聚");
		Social.login("13800000102");
		InviteDetailActivity activity = open(invite);
		await(activity, R.id.tv_invitetitle, "周末小聚");
		assertEquals("赴约", text(activity, R.id.but_act_join));

		// Clicks the text view itself rather than rl_join, the layout the previous test clicks.
		activity.findViewById(R.id.but_act_join).performClick();
		await(activity, R.id.but_act_join, "已赴约");
		assertEquals("已赴约", text(activity, R.id.but_act_join));
	}

	@Test
	public void sharesAboutTheInviteOpenTheShare() throws Exception {
		Social.login("13800000102");
		InviteDetailActivity activity = open(3); // share 1 is about invite 3
		final ListView list = (ListView) activity.findViewById(R.id.share_invite_listview);
		Social.until(() -> Social.find(list, R.id.tv_user_content, SHARE_1) >= 0);
		int position = Social.find(list, R.id.tv_user_content, SHARE_1);

		// performItemClick calls the list's item click listener with the row view and position,
		// with no touch.
		list.performItemClick(Social.row(list, position), position, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareShineDetailActivity.class.getName(), next.getComponent().getClassName());
		// With a default of 0, a missing share_id fails this check.
		assertEquals(1, next.getIntExtra("share_id", 0));
	}

	@Test
	public void reportsTheInvite() throws Exception {
		Social.login("13800000102");
		InviteDetailActivity activity = open(1);
		await(activity, R.id.tv_invitetitle, "周五小酌");
		// The title's right image opens a menu dialog; but_button1 in it is the report entry.
		activity.findViewById(R.id.titile_right_imageview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.but_button1).performClick(); // 举报
		// The reasons dialog replaces the menu as the latest dialog, so the wait is for gv_reasons
		// to show up in it.
		Social.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.gv_reasons) != null);
		Dialog reasons = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) reasons.findViewById(R.id.gv_reasons);
		// Builds a view for reason position 1 from the adapter and clicks its radio button; the
		// test relies on that click selecting the reason.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.rb_resaon1).performClick();
		reasons.findViewById(R.id.tv_sure).performClick();
		Social.until(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		assertFalse(reasons.isShowing());
	}
}
