/*
 * saveUser(user, true) writes the user to preferences, and setUser(null) drops the in-memory copy.
 * The login checks must therefore be answered from the preferences alone. clearLoginState then
 * wipes those preferences, so the app reads as logged out.
 */
package com.raltebex.client.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltebex.client.TestRunner;
import com.raltebex.client.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(TestRunner.class)
public class AppContextTest {

	@Test
	public void savedUserOutlivesARestartAndLogOutClearsIt() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		User user = new User();
		user.user_id = 42;
		user.mobile = "13800000000";
		app.saveUser(user, true);
		app.setUser(null); // what a restart leaves: only the prefs
		assertTrue(app.isLoggedIn());
		assertEquals("42", app.getLoginId());
		// True because the saved user has a mobile number set.
		assertTrue(app.hasBoundPhone());

		app.clearLoginState();
		app.setUser(null);
		assertFalse(app.isLoggedIn());
		// getUserInfo still returns a user after logout, one whose user_id is 0.
		assertEquals(0, app.getUserInfo().user_id);
		assertEquals("", app.getOzsru());
	}
}
