/*
 * Launches the splash screen under Robolectric and follows it to the next screen. `nextScreen`
 * first advances the main looper clock by 5 s to run the delayed step. It then polls for a started
 * activity while idling the looper, because the update check answers off the main thread. The
 * tests cover a fresh install leading to the guide, a saved version code leading to the boot ad, a
 * screen closed early that opens nothing, and a start link whose `user_code` decides whether the
 * app logs in.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.raltebex.client.TestApp;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.prefs.AppVersionPrefs;
import com.raltebex.stub.server.ServerDesk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The launcher: after its 5 s delay and the update check it leads to the guide (new version) or the boot ad. */
@RunWith(TestRunner.class)
public class SplashScreenTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	private static Intent nextScreen(SplashScreen splash) throws InterruptedException {
		// `idleFor` moves the looper clock forward 5 s, running anything posted with that delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Polls up to 200 times with 25 ms sleeps, about 5 s in real time, idling the looper each
		// round so callbacks from worker threads are delivered.
		for (int i = 0; i < 200; i++) {
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Null means nothing was started in that window.
		return null;
	}

	@Test
	public void newVersionLeadsToGuide() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = nextScreen(splash);
		assertNotNull(next);
		assertEquals(GuideViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void knownVersionLeadsToBootAd() throws Exception {
		// Saving the current version code makes it a known version, so the guide is skipped.
		new AppVersionPrefs(RuntimeEnvironment.getApplication()).saveVersionCode();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = nextScreen(splash);
		assertNotNull(next);
		assertEquals(SplashBootADActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void leavingBeforeTheDelayOpensNothing() throws Exception {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		// The screen is destroyed before `nextScreen` advances the clock, so the delayed step
		// finds it gone.
		controller.pause().stop().destroy();
		assertNull(nextScreen(splash));
	}

	@Test
	public void anAccountInTheStartLinkLogsInOnlyWhenTheServerKnowsIt() throws Exception {
		// The link ends with "user_code=", so whatever is appended becomes the `user_code` that
		// the login is checked against.
		String link = "raltebex://login?user_id=1&user_name=x&mobile=13800000001&is_discount=0&city=x&city_id=1&age=20"
				+ "&header_image=&login_type=0&unorder=0&type_jx=0&is_exist=1&is_showdialog=0&jx_user_name=&jx_user_password=&user_code=";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
		// A next screen follows whether or not the account is accepted; the value "nope" is one
		// the server does not know.
		assertNotNull(nextScreen(Robolectric.buildActivity(SplashScreen.class, intent.setData(Uri.parse(link + "nope"))).setup().get()));
		TestApp.idleUntil(() -> TestApp.app().isLoggedIn());
		// `idleUntil` gives a login time to happen; it returns without one, and this assertion
		// confirms none took place.
		assertFalse(TestApp.app().isLoggedIn());

		// The same intent is reused, with `setData` replacing the link; `ServerDesk.session(1)`
		// supplies a value the server knows for user 1.
		assertNotNull(nextScreen(Robolectric.buildActivity(SplashScreen.class, intent.setData(Uri.parse(link + ServerDesk.session(1)))).setup().get()));
		TestApp.idleUntil(() -> TestApp.app().isLoggedIn());
		assertEquals(1, TestApp.app().getUserInfo().user_id);
	}
}
