/*
 * Tests the profile editor against the test server. Each test first creates and logs in a new
 * phone user through `ServerDesk`, so it starts from a default profile. Saving means tapping the
 * title's right text, then waiting for the activity to finish, and then reading what the server
 * stored. The tests show that sex and wine moral are saved and kept across a later save, that an
 * unsaved sex choice survives pause and resume, and that WeChat binding works when system
 * properties set up the social login.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The profile: save sex and wine moral, which a later save keeps; bind a WeChat account. */
@RunWith(TestRunner.class)
public class UserInfoEditActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/**
	 * A fresh mobile number gives each test its own new user, so earlier saves cannot affect it.
	 */
	private static int phoneUser() throws Exception {
		String mobile = ServerDesk.freshMobile();
		int userId = ServerDesk.newUser(mobile, "pw1234");
		Accounts.logIn(mobile, "pw1234");
		return userId;
	}

	@Test
	public void savedProfileReachesTheServer() throws Exception {
		int userId = phoneUser();
		UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		activity.findViewById(R.id.rb_female).performClick();
		activity.findViewById(R.id.rl_winemoral).performClick();
		activity.findViewById(R.id.wine_moral3).performClick();
		activity.findViewById(R.id.titile_right_text).performClick();
		// The activity finishes once the save has gone through, so the server values can be
		// checked afterwards.
		Accounts.idleUntil(activity::isFinishing);
		assertTrue(activity.isFinishing());
		// Per these assertions, female is stored as 2 and male as 1.
		assertEquals(2, ServerDesk.sex(userId));
		assertEquals(3, ServerDesk.wineMoral(userId));
		// The app's cached user info is updated along with the server.
		assertEquals(3, Accounts.app().getUserInfo().wine_moral);

		UserInfoEditActivity again = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
		again.findViewById(R.id.rb_male).performClick();
		again.findViewById(R.id.titile_right_text).performClick();
		Accounts.idleUntil(again::isFinishing);
		assertEquals(1, ServerDesk.sex(userId));
		// The second save changes only sex, yet the wine moral stays at 3 from the first save.
		assertEquals(3, ServerDesk.wineMoral(userId));
	}

	@Test
	public void unsavedSexSurvivesPauseAndResume() throws Exception {
		int userId = phoneUser();
		ActivityController<UserInfoEditActivity> controller = Robolectric.buildActivity(UserInfoEditActivity.class).setup();
		UserInfoEditActivity activity = controller.get();
		activity.findViewById(R.id.rb_male).performClick(); // a new user shows as female
		// The choice from before the pause must still be what gets saved after resume.
		controller.pause().resume();
		activity.findViewById(R.id.titile_right_text).performClick();
		Accounts.idleUntil(activity::isFinishing);
		assertEquals(1, ServerDesk.sex(userId));
	}

	@Test
	public void weixinAccountIsBound() throws Exception {
		int userId = phoneUser();
		System.setProperty("raltebex.social.installed", "WEIXIN");
		// The colon-separated user value begins with the id that must end up stored on the server.
		System.setProperty("raltebex.social.user", "wx-bind-1:小李:http://img.example/li.jpg");
		try {
			UserInfoEditActivity activity = Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
			TextView state = (TextView) activity.findViewById(R.id.tv_bind_wx);
			assertEquals("未绑定", state.getText().toString());
			activity.findViewById(R.id.rl_bind_wx).performClick();
			// The bind label changes once the binding completes.
			Accounts.idleUntil(() -> "已绑定".equals(state.getText().toString()));
			assertEquals("已绑定", state.getText().toString());
			assertEquals("wx-bind-1", ServerDesk.openId(userId, 3));
		} finally {
			// The properties are cleared in `finally` so later tests start with no social app set
			// up.
			System.clearProperty("raltebex.social.installed");
			System.clearProperty("raltebex.social.user");
		}
	}
}
