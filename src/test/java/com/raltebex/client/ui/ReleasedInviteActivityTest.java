/*
 * Exercises the screen where an invite's host sees its applicants and acts on them, against the
 * test server and its seed data. open() starts the activity and idles until the invite title is
 * filled in, and applicant() then finds a row by the text in its name view. Each test logs in as
 * the user it needs. Several tests first create fresh state through Social helpers or a direct API
 * call. Results are checked on screen and again by reopening the screen or querying the server.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.InviteDetail;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;

import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My invite and its applicants: agree, ignore, and cancelling the invite. */
@RunWith(TestRunner.class)
@Config(qualifiers = "h1200dp") // room for every applicant's row
public class ReleasedInviteActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/** Opened as MineInviteActivity's "查看" opens it: inviter_id (the invite id) and is_end. */
	private static ReleasedInviteActivity open(int inviteId) throws Exception {
		Intent intent = new Intent();
		intent.putExtra("inviter_id", inviteId);
		intent.putExtra("is_end", 0);
		final ReleasedInviteActivity activity = Social.start(ReleasedInviteActivity.class, intent);
		// A filled title means the detail request has answered; applicant rows are read only after
		// this.
		Social.until(() -> Social.text(activity, R.id.tv_main_invite).length() > 0);
		return activity;
	}

	/** The attached row of the applicant with that name (the adapter finds its views by tag in the list). */
	private static View applicant(ReleasedInviteActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.lv_join_list);
		// Only rows currently attached to the ListView are scanned, which is why the class asks
		// for a tall screen; a name not among them yields null.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(Social.text(list.getChildAt(i), R.id.tv_name_invite))) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void hostAgreesToAnApplicant() throws Exception {
		Social.login("13800000001");
		final ReleasedInviteActivity activity = open(1); // 周五小酌: user 2 waits, 101 agreed
		assertEquals("周五小酌", Social.text(activity, R.id.tv_main_invite));
		assertEquals(View.VISIBLE, applicant(activity, "小李").findViewById(R.id.iv_agree_ico).getVisibility());
		final View row = applicant(activity, "13800000002");

		row.findViewById(R.id.tv_agree_person).performClick();
		// The agree request runs off the main thread; the row's agreed icon turning visible shows
		// its answer was applied.
		Social.until(() -> row.findViewById(R.id.iv_agree_ico).getVisibility() == View.VISIBLE);
		assertEquals("同意成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, row.findViewById(R.id.tv_agree_person).getVisibility());
		// the server keeps it: reopened, the row shows as agreed
		assertEquals(View.VISIBLE, applicant(open(1), "13800000002").findViewById(R.id.iv_agree_ico).getVisibility());
	}

	@Test
	public void hostIgnoresAnApplicant() throws Exception {
		Social.login("13800000002", "abcdef");
		// A freshly published invite, so this test does not touch seed invite 1 used by the agree
		// test.
		int invite = Social.publish("夜宵");
		Social.login("13800000102");
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("invite_id", invite);
		// Joins as a second user straight through the API, giving the new invite exactly one
		// applicant before the host opens it.
		ApiHelper.request(Social.app(), params, ApiUrls.INVITE_JOIN, null);
		Social.login("13800000002", "abcdef");
		final ReleasedInviteActivity activity = open(invite);

		applicant(activity, "Lily").findViewById(R.id.tv_ignore_person).performClick();
		Social.until(() -> "忽略成功！".equals(ShadowToast.getTextOfLatestToast()));
		// With its only applicant ignored the list hides, and the reopened screen shows the
		// empty-applicants text built from the server's state.
		assertEquals(View.GONE, activity.findViewById(R.id.lv_join_list).getVisibility());
		assertEquals("暂无人报名哦", Social.text(open(invite), R.id.tv_person_invite));
	}

	@Test
	public void hostCancelsTheInvite() throws Exception {
		Social.login("13800000102");
		int invite = Social.publish("取消的局");
		final ReleasedInviteActivity activity = open(invite);
		// The title's right text opens a confirm dialog, and pressing its ok button sends the
		// cancel request.
		activity.findViewById(R.id.titile_right_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		Social.until(() -> activity.isFinishing());

		assertTrue(activity.isFinishing());
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("invite_id", invite);
		// Queried through ApiHelper after the screen finishes, so the state comes from the server
		// and not from the screen.
		InviteDetail detail = (InviteDetail) ApiHelper.request(activity, params, ApiUrls.INVITE_DETAIL_URL, InviteDetail.class).getObject();
		assertEquals(0, detail.getState()); // ended
	}
}
