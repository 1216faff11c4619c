package com.raltebex.client.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.ui.OrderDetailsActivity;
import com.raltebex.client.ui.SplashScreen;
import com.raltebex.client.ui.UserCouponActivity;
import com.raltebex.client.ui.WebViewActivity;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Baidu push: the bind is kept and sent to the server at the next start; a notification click opens its screen. */
@RunWith(TestRunner.class)
public class PushMessageReceiverTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static Intent click(String customContent) {
		// setPackage limits the broadcast to this app's receivers.
		Intent click = new Intent(PushManager.ACTION_NOTIFICATION_CLICK).setPackage(app().getPackageName());
		click.putExtra(PushManager.EXTRA_TITLE, "通知").putExtra(PushManager.EXTRA_CUSTOM_CONTENT, customContent);
		app().sendBroadcast(click);
		// Idling runs the receiver, which is queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void bindIsKeptAndUploadedAtNextStart() throws Exception {
		PushManager.startWork(app(), 0, "YOUR_BAIDU_PUSH_API_KEY");
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences push = app().getSharedPreferences("BAIDUPUSHINFO", Context.MODE_PRIVATE);
		// The empty defaults make a missing key fail the assertion rather than throw.
		String userId = push.getString("userId", ""), channelId = push.getString("channelId", "");
		assertFalse(userId.isEmpty() || channelId.isEmpty());

		Robolectric.buildActivity(SplashScreen.class).setup();
		// idleFor moves the looper's clock forward by 5 s, so delayed work at startup runs. The
		// loop below then waits, for at most about 5 s more, for the upload to reach the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		for (int i = 0; i < 100 && !ServerDesk.hasPushChannel(userId, channelId); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ServerDesk.hasPushChannel(userId, channelId));
	}

	@Test
	public void notificationClickOpensItsScreen() throws Exception {
		// A logged-in user is saved before any click is sent.
		User user = new User();
		user.user_id = 1;
		user.user_code = "session";
		((AppContext) app()).saveUser(user);

		Intent order = click("{\"type\":\"9\",\"type_id\":5004}");
		assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
		// type_id is a JSON number, but it arrives as the string extra "5004".
		assertEquals("5004", order.getStringExtra("order_id"));

		Intent web = click("{\"jkd_url\":\"http://m.shop.example/act/1\"}");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.shop.example/act/1", web.getStringExtra("web_url"));

		Intent coupons = click("{\"type\":\"10\",\"type_id\":3}");
		assertEquals(UserCouponActivity.class.getName(), coupons.getComponent().getClassName());
		// Each click should start exactly one activity, so nothing is left queued.
		assertNull("the coupons open once", shadowOf(app()).getNextStartedActivity());
	}
}
