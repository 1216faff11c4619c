/*
 * Checks the order tab of the main screen. For a guest it starts the login screen for a result
 * with request code 100. For a logged-in user with open orders, its top drawable becomes the
 * marked icon. top() compares drawables by the resource they were created from.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's bottom tabs: the order tab asks a guest to log in; a user's open orders mark it. */
@RunWith(TestRunner.class)
public class MainTabsTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void orderTabSendsGuestToLogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.tab_rb_3)).performClick();

		ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(100, login.requestCode);
	}

	@Test
	public void userWithOpenOrdersSeesTheOrderTabMarked() throws Exception {
		Browse.login("13800000001", "123456"); // seed user 1 has orders 5000-5008
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final RadioButton orderTab = (RadioButton) main.findViewById(R.id.tab_rb_3);
		// The mark depends on loading the user's orders, so the test waits for it instead of
		// checking right after setup.
		Browse.until(() -> top(orderTab) == R.drawable.order_normal_tip);

		assertEquals(R.drawable.order_normal_tip, top(orderTab));
	}

	private static int top(RadioButton tab) {
		// Index 1 of the compound drawables is the top one.
		Drawable d = tab.getCompoundDrawables()[1];
		// With no drawable this gives 0, which equals no resource id.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}
}
