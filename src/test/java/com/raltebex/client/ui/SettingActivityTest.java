/*
 * Covers the push check box's stored value and the logout button; neither test needs the test
 * server.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Settings: the push switch SplashScreen reads, and log-out. */
@RunWith(TestRunner.class)
public class SettingActivityTest {

	@Test
	public void pushSwitchIsStoredWhereSplashReadsIt() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		CheckBox push = (CheckBox) activity.findViewById(R.id.cb_push);
		// The box starts checked, so one click turns push off.
		assertTrue(push.isChecked());
		push.performClick();
		// The read defaults to true, so the assertion passes only if false was actually written.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("BAIDUPUSHINFO", Context.MODE_PRIVATE)
				.getBoolean("push", true));
	}

	@Test
	public void logoutClearsTheUser() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		User user = new User();
		user.user_id = 1;
		// A saved user holding only an id is enough for the logout button to be visible.
		app.saveUser(user);
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View logout = activity.findViewById(R.id.bt_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		assertFalse(app.isLoggedIn());
		assertTrue(activity.isFinishing());
	}
}
