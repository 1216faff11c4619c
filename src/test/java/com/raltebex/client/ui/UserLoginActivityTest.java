/*
 * Exercises the login screen against the test server that server() starts once for the class.
 * Password logins go through login(), which types both fields, clicks the login button and then
 * runs the main looper until the screen finishes or a toast appears. The social-login tests set
 * system properties naming the installed platform and the account it returns, and clear them in
 * finally so later tests do not see them. Success is checked three ways: the activity result, the
 * user stored in AppContext and the server's own record.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.AppContext;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account login: the right password logs in and closes the screen with RESULT_OK; a wrong one shows the server's message; WeChat login. */
@RunWith(TestRunner.class)
public class UserLoginActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static UserLoginActivity login(String user, String password) throws InterruptedException {
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_login_username)).setText(user);
		((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
		activity.findViewById(R.id.bt_login).performClick();
		// Up to 100 rounds of 50 ms, about 5 s in all: the sleep gives the request time to answer,
		// and idle() runs what was posted to the main looper. Stopping at the first toast lets the
		// failure case return without waiting the full time.
		for (int i = 0; i < 100 && !activity.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	@Test
	public void rightPasswordLogsIn() throws Exception {
		UserLoginActivity activity = login("13800000001", "123456");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertTrue(app.isLoggedIn());
		// Account 13800000001 with password 123456 is the test server's user 1.
		assertEquals(1, app.getUserInfo().user_id);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		UserLoginActivity activity = login("13800000001", "wrong1");
		assertFalse(activity.isFinishing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(((AppContext) RuntimeEnvironment.getApplication()).isLoggedIn());
	}

	@Test
	public void weixinLoginSignsInTheWeixinUser() throws Exception {
		System.setProperty("raltebex.social.installed", "WEIXIN");
		// The first colon-separated field comes back as the open id and the second as the user
		// name.
		System.setProperty("raltebex.social.user", "wx-login-1:微信小王:http://img.example/wx.jpg");
		try {
			UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
			activity.findViewById(R.id.tv_login_wx).performClick();
			Accounts.idleUntil(activity::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			User user = Accounts.app().getUserInfo();
			assertEquals("微信小王", user.user_name);
			assertEquals(3, user.login_type);
			// ServerDesk.openId looks the binding up by user id and login type, so the 3 here must
			// match login_type.
			assertEquals("wx-login-1", ServerDesk.openId(user.user_id, 3));
		} finally {
			System.clearProperty("raltebex.social.installed");
			System.clearProperty("raltebex.social.user");
		}
	}

	@Test
	public void weiboLoginKeepsTheWeiboType() throws Exception {
		// Unlike the WeChat case, no installed platform is set for Weibo.
		System.setProperty("raltebex.social.user", "wb-login-1:微博小张:http://img.example/wb.jpg");
		try {
			UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
			activity.findViewById(R.id.tv_login_sina).performClick();
			Accounts.idleUntil(activity::isFinishing);
			User user = Accounts.app().getUserInfo();
			assertEquals(UserLoginActivity.LOGIN_TYPE_FOUR, user.login_type);
			assertEquals("wb-login-1", ServerDesk.openId(user.user_id, 4));
		} finally {
			System.clearProperty("raltebex.social.user");
		}
	}

	@Test
	public void emptyPasswordIsRefused() throws Exception {
		UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_login_username)).setText("13800000001");
		activity.findViewById(R.id.bt_login).performClick();
		// This is checked right after the click with no waiting, so the empty password is refused
		// before any request is sent.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
