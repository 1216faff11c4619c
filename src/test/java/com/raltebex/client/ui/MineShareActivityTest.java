/*
 * Drives the my-shares screen against the test server. A logged-in user posts a share, sees it
 * next to an older one of theirs but not another user's, and deletes it from its row. A guest
 * instead is redirected to the login screen. Both tests poll with Social.until because the list
 * and the redirect depend on server replies.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** My shares: only mine are listed, and a row's delete removes it; a guest is sent to login. */
@RunWith(TestRunner.class)
public class MineShareActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void listsMySharesAndDeletesOne() throws Exception {
		Social.login("13800000101"); // seed share 3 is his
		// A share is posted first, so the list holds one made in this test besides the one that
		// was already there.
		Social.share("今晚不醉不归");
		MineShareActivity activity = Social.start(MineShareActivity.class, null);
		final ListView list = (ListView) activity.findViewById(R.id.pull_listview);
		Social.until(() -> Social.findContaining(list, R.id.tv_content, "今晚不醉不归") >= 0);
		assertTrue(Social.findContaining(list, R.id.tv_content, "划拳输了三把") >= 0);
		assertEquals(-1, Social.findContaining(list, R.id.tv_content, "第一次喝精酿")); // user 2's

		// The row is found by its text, so the check does not depend on where the new share lands
		// in the list order.
		Social.row(list, Social.findContaining(list, R.id.tv_content, "今晚不醉不归")).findViewById(R.id.tv_delete).performClick();
		Social.until(() -> Social.findContaining(list, R.id.tv_content, "今晚不醉不归") < 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, Social.findContaining(list, R.id.tv_content, "今晚不醉不归"));
	}

	@Test
	public void guestIsSentToLogin() throws Exception {
		final MineShareActivity activity = Social.start(MineShareActivity.class, null);
		// A one-element array lets the lambda keep the captured intent, because lambdas may only
		// capture effectively final locals.
		final Intent[] next = new Intent[1];
		Social.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(UserLoginActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
