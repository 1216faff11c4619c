/*
 * Walks an SMS login from the request to a logged-in user, against the test server. The test makes
 * a new user with a fresh number, asks for a code and reads the code the server issued. It then
 * delivers an SMS that contains the code; the screen must copy the code into the code box on its
 * own before the login click.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** SMS login: the code the server sends arrives by SMS, fills the code box by itself, and logs the user in. */
@RunWith(TestRunner.class)
public class UserLoginQuickActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void smsCodeFromTheInboxLogsIn() throws Exception {
		String mobile = ServerDesk.freshMobile();
		int userId = ServerDesk.newUser(mobile, "pw1234");
		UserLoginQuickActivity activity = Robolectric.buildActivity(UserLoginQuickActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_login_username)).setText(mobile);
		activity.findViewById(R.id.bt_code_login).performClick();
		// The toast shows that the code request has been answered, so the server holds the code
		// read next.
		Accounts.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());

		String code = ServerDesk.smsCode(mobile);
		EditText codeBox = (EditText) activity.findViewById(R.id.et_login_password);
		// The code sits inside running text, so the screen has to pick it out of the message
		// instead of taking the whole body.
		Accounts.receiveSms("您的验证码是" + code + "，10分钟内有效。");
		Accounts.idleUntil(() -> codeBox.length() > 0);
		assertEquals(code, codeBox.getText().toString());

		activity.findViewById(R.id.bt_login).performClick();
		Accounts.idleUntil(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals(userId, Accounts.app().getUserInfo().user_id);
		assertEquals(mobile, Accounts.app().getUserInfo().mobile);
	}

	@Test
	public void forgetPasswordOpensTheCodeScreen() {
		UserLoginQuickActivity activity = Robolectric.buildActivity(UserLoginQuickActivity.class).setup().get();
		activity.findViewById(R.id.tv_forget_password).performClick();
		// Only the start of the code screen is checked; that screen itself is not built.
		assertEquals(UserPasswordCodeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
