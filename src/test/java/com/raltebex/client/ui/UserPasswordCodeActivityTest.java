/*
 * Runs the two-step password reset against the test server. Step 1 sends a code to the phone and,
 * once the typed code is accepted, starts UserPasswordSaveActivity for a result. Step 2 is built
 * from that same intent, so it gets the extras step 1 passes, and it saves the new password.
 * Feeding step 2's result back into step 1 must close step 1 and hand the phone number to the
 * screen that opened it.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowToast;

/** Forgot password: SMS code (step 1), new password (step 2), the phone handed back to the login screen. */
@RunWith(TestRunner.class)
public class UserPasswordCodeActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void smsCodeThenNewPasswordResetsIt() throws Exception {
		String mobile = ServerDesk.freshMobile();
		int userId = ServerDesk.newUser(mobile, "oldpw1");
		UserPasswordCodeActivity step1 = Robolectric.buildActivity(UserPasswordCodeActivity.class).setup().get();
		type(step1, R.id.et_user_phone, mobile);
		step1.findViewById(R.id.bt_code_findpwd).performClick();
		// The wait is on the server, not on a toast: the code exists once the request has reached
		// the server.
		Accounts.idleUntil(() -> ServerDesk.smsCode(mobile) != null);
		type(step1, R.id.et_find_pwd_code, ServerDesk.smsCode(mobile));
		step1.findViewById(R.id.bt_submit).performClick();
		Accounts.idleUntil(() -> shadowOf(step1).peekNextStartedActivityForResult() != null);
		Intent next = shadowOf(step1).getNextStartedActivityForResult().intent;
		assertEquals(UserPasswordSaveActivity.class.getName(), next.getComponent().getClassName());

		UserPasswordSaveActivity step2 = Robolectric.buildActivity(UserPasswordSaveActivity.class, next).setup().get();
		type(step2, R.id.et_passwordd, "newpw123");
		type(step2, R.id.et_psd_againn, "newpw123");
		step2.findViewById(R.id.bt_save_password).performClick();
		Accounts.idleUntil(step2::isFinishing);
		assertEquals("newpw123", ServerDesk.password(userId));
		assertEquals(Activity.RESULT_OK, shadowOf(step2).getResultCode());

		// Robolectric does not route one activity's result to another, so the test passes it on by
		// hand.
		shadowOf(step1).receiveResult(next, Activity.RESULT_OK, shadowOf(step2).getResultIntent());
		assertTrue(step1.isFinishing());
		assertEquals(mobile, shadowOf(step1).getResultIntent().getStringExtra("phone"));
	}

	@Test
	public void differentPasswordsAreRefused() throws Exception {
		// Step 2 needs only the phone and pwd_code extras here, since the mismatch is caught
		// before any request.
		Intent intent = new Intent().putExtra("phone", "13900000000").putExtra("pwd_code", "123456");
		UserPasswordSaveActivity step2 = Robolectric.buildActivity(UserPasswordSaveActivity.class, intent).setup().get();
		type(step2, R.id.et_passwordd, "newpw123");
		type(step2, R.id.et_psd_againn, "newpw124");
		step2.findViewById(R.id.bt_save_password).performClick();
		// There is no wait: the refusal comes at once on the click.
		assertEquals(step2.getString(R.string.password_different), ShadowToast.getTextOfLatestToast());
		assertFalse(step2.isFinishing());
	}
}
