/*
 * Changes the password of a logged-in user with a code sent to the phone already bound to the
 * account. The number reaches the screen only through the mobile extra: the code button is clicked
 * without typing a number. The code the server sent is then typed, along with the new password
 * twice. Success means the screen finishes and the server holds the new password.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Change the password with an SMS code sent to the bound phone (opened from the profile with extra mobile). */
@RunWith(TestRunner.class)
public class UserPasswordUpdateActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void codeToBoundPhoneChangesPassword() throws Exception {
		String mobile = ServerDesk.freshMobile();
		int userId = ServerDesk.newUser(mobile, "oldpw1");
		Accounts.logIn(mobile, "oldpw1");
		Intent intent = new Intent().putExtra("mobile", mobile);
		UserPasswordUpdateActivity activity = Robolectric.buildActivity(UserPasswordUpdateActivity.class, intent).setup().get();
		activity.findViewById(R.id.bt_code_update).performClick();
		// The code is read from the server once it exists, so the wait is on the server rather
		// than on the UI.
		Accounts.idleUntil(() -> ServerDesk.smsCode(mobile) != null);
		((EditText) activity.findViewById(R.id.et_update_code)).setText(ServerDesk.smsCode(mobile));
		((EditText) activity.findViewById(R.id.et_update_pwd)).setText("newpw456");
		((EditText) activity.findViewById(R.id.et_update_pwd_again)).setText("newpw456");
		activity.findViewById(R.id.bt_save_password).performClick();
		Accounts.idleUntil(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals("newpw456", ServerDesk.password(userId));
	}
}
