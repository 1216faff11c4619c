package com.raltebex.client.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.ui.UserCouponActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.ui.UserPhoneBindActivity;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeMap;
import java.util.concurrent.Callable;

/** The "me" tab: the user's header from the server, the phone-binding nag, entries for guests. */
@RunWith(TestRunner.class)
public class MainMineFragmentTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * The first save gives the USER_INFO request a user_id and session code to send. The second
	 * save replaces that with the server's full user, including mobile.
	 */
	private static void logIn(int userId) throws Exception {
		User session = new User();
		session.user_id = userId;
		session.user_code = ServerDesk.session(userId);
		app().saveUser(session, true);
		Result info = ApiHelper.request(app(), new TreeMap<String, Object>(), ApiUrls.USER_INFO_URL, User.class);
		app().saveUser((User) info.getObject(), true);
	}

	private static FragmentActivity show(MainMineFragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// executePendingTransactions runs the commit at once, so the fragment has its view when
		// show returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/**
	 * This polls up to 100 times, idling and sleeping 50 ms each time. It does not fail by itself,
	 * so the assertions after it report a timeout.
	 */
	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void headerShowsTheServersUser() throws Exception {
		String mobile = ServerDesk.freshMobile();
		int userId = ServerDesk.newUser(mobile, "pw1234");
		logIn(userId);
		// The notice is added before the fragment is shown, so the fragment's first load can find
		// it and show the notice dot.
		ServerDesk.addNotice(userId, 9, 5004, "您的订单已送达", "2016-05-01 10:00:00");
		MainMineFragment fragment = new MainMineFragment();
		show(fragment);
		ImageView dot = (ImageView) fragment.getView().findViewById(R.id.iv_notice_point);
		until(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(mobile, ((TextView) fragment.getView().findViewById(R.id.main_user_name)).getText().toString());
		assertEquals(View.GONE, fragment.getView().findViewById(R.id.rl_main_unlogin).getVisibility());
	}

	@Test
	public void userWithoutPhoneIsAskedToBindOne() throws Exception {
		// A user created with a null mobile is what should make the fragment raise the binding
		// dialog.
		logIn(ServerDesk.newUser(null, null));
		MainMineFragment fragment = new MainMineFragment();
		FragmentActivity activity = show(fragment);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog nag = ShadowDialog.getLatestDialog();
		// Pressing the dialog's OK button is expected to start the phone-binding screen.
		nag.findViewById(R.id.dialog_button_ok).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserPhoneBindActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void guestsCouponEntryAsksToLogInFirst() throws Exception {
		// There is no logIn call here, so the guest panel is expected to be visible.
		MainMineFragment fragment = new MainMineFragment();
		FragmentActivity activity = show(fragment);
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.rl_main_unlogin).getVisibility());
		fragment.getView().findViewById(R.id.mine_coupon).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		// The login intent carries the coupon screen's class name in from_activity.
		assertEquals(UserCouponActivity.class.getName(), next.getStringExtra("from_activity"));
	}
}
