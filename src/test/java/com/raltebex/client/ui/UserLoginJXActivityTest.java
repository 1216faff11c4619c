/*
 * Logs in with a JX account through UserLoginJXActivity against the test server. submit() opens
 * the screen with login_bind set to "login", types the name and password, clicks login, and waits
 * until the screen finishes or a toast appears. That one helper therefore serves both the success
 * and the refusal case. A good login is checked in the app's stored user and on the server, which
 * maps the user id back to the JX account name.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.User;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** JX (云樽) account login, opened from the login screen with login_bind "login". */
@RunWith(TestRunner.class)
public class UserLoginJXActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static UserLoginJXActivity submit(String name, String password) throws Exception {
		Intent intent = new Intent().putExtra("login_bind", "login");
		UserLoginJXActivity activity = Robolectric.buildActivity(UserLoginJXActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_jx_username)).setText(name);
		((EditText) activity.findViewById(R.id.et_jx_pwdword)).setText(password);
		activity.findViewById(R.id.tv_jx_login).performClick();
		Accounts.idleUntil(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
		return activity;
	}

	@Test
	public void jxAccountLogsIn() throws Exception {
		UserLoginJXActivity activity = submit("jx_zhangsan", "jx1234");
		assertTrue(activity.isFinishing());
		User user = Accounts.app().getUserInfo();
		assertTrue(Accounts.app().isLoggedIn());
		// A JX login is stored with login_type 1.
		assertEquals(1, user.login_type);
		assertEquals("jx_zhangsan", ServerDesk.jxAccount(user.user_id));
	}

	@Test
	public void wrongJxPasswordShowsServerMessage() throws Exception {
		UserLoginJXActivity activity = submit("jx_zhangsan", "nope");
		assertFalse(activity.isFinishing());
		// The toast shows the server's message text.
		assertEquals("云樽账号密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(Accounts.app().isLoggedIn());
	}
}
