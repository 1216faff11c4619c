/*
 * Registers a new account with a fresh number, the code the server sent to it and a password. The
 * code is fetched only after the toast that answers the code request. The test then expects the
 * screen to finish with the new user logged in, the number stored locally and the password saved
 * on the server.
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
import org.robolectric.shadows.ShadowToast;

/** Register with phone, SMS code and password: the new account is logged in. */
@RunWith(TestRunner.class)
public class UserPhoneRegisterActivityTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void newNumberRegistersAndLogsIn() throws Exception {
		String mobile = ServerDesk.freshMobile();
		UserPhoneRegisterActivity activity = Robolectric.buildActivity(UserPhoneRegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_phone)).setText(mobile);
		activity.findViewById(R.id.bt_code_phone_register).performClick();
		Accounts.idleUntil(() -> ShadowToast.getLatestToast() != null);
		((EditText) activity.findViewById(R.id.et_code)).setText(ServerDesk.smsCode(mobile));
		((EditText) activity.findViewById(R.id.et_passwordd)).setText("regpw123");
		activity.findViewById(R.id.bt_submit).performClick();
		Accounts.idleUntil(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertTrue(Accounts.app().isLoggedIn());
		assertEquals(mobile, Accounts.app().getUserInfo().mobile);
		// The user id comes from the locally stored user, which ties the client's login to the
		// server's new record.
		assertEquals("regpw123", ServerDesk.password(Accounts.app().getUserInfo().user_id));
	}
}
