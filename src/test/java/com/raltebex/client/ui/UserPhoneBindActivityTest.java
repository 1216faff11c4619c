/*
 * Binds a phone number to an account that has none, against the test server. Each test logs in as
 * a new user without a phone. bind() then types the number, asks for a code and waits for whatever
 * toast answers the request: either the notice that a code went out or a refusal. A bound number
 * must show up both on the server and in the stored user.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/** Bind a phone to an account that has none; a number another account holds is refused. */
@RunWith(TestRunner.class)
public class UserPhoneBindActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static UserPhoneBindActivity bind(String mobile) throws Exception {
		UserPhoneBindActivity activity = Robolectric.buildActivity(UserPhoneBindActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_phone_bind)).setText(mobile);
		activity.findViewById(R.id.bt_code_bind).performClick();
		Accounts.idleUntil(() -> ShadowToast.getLatestToast() != null);
		return activity;
	}

	@Test
	public void smsCodeBindsThePhone() throws Exception {
		int userId = ServerDesk.newUser(null, null);
		Accounts.logInAs(userId);
		String mobile = ServerDesk.freshMobile();
		UserPhoneBindActivity activity = bind(mobile);
		((EditText) activity.findViewById(R.id.et_code_bind)).setText(ServerDesk.smsCode(mobile));
		activity.findViewById(R.id.bt_bind).performClick();
		Accounts.idleUntil(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals(mobile, ServerDesk.mobile(userId));
		assertEquals(mobile, Accounts.app().getUserInfo().mobile);
	}

	@Test
	public void numberOfAnotherAccountIsRefused() throws Exception {
		Accounts.logInAs(ServerDesk.newUser(null, null));
		// 13800000002 already belongs to another account on the test server, so the code request
		// itself is refused.
		UserPhoneBindActivity activity = bind("13800000002");
		assertEquals("该手机号已绑定其他账号", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
