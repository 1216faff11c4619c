/*
 * Logs in a user created with no phone and no password, then sets a first password through
 * UserPasswordSetActivity. The change must reach both the server and the locally stored user,
 * whose is_setpass goes from 0 to 1.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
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

/** A user without a password (third-party account) sets one. */
@RunWith(TestRunner.class)
public class UserPasswordSetActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void firstPasswordIsSet() throws Exception {
		int userId = ServerDesk.newUser(null, null);
		// The precondition: a user with no password has is_setpass 0.
		assertEquals(0, Accounts.logInAs(userId).is_setpass);
		UserPasswordSetActivity activity = Robolectric.buildActivity(UserPasswordSetActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_password)).setText("setpw123");
		((EditText) activity.findViewById(R.id.et_password_again)).setText("setpw123");
		activity.findViewById(R.id.bt_save_password).performClick();
		Accounts.idleUntil(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals("setpw123", ServerDesk.password(userId));
		assertEquals(1, Accounts.app().getUserInfo().is_setpass);
	}
}
