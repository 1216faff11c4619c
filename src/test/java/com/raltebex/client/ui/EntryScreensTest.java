/*
 * Opens each entry screen with Robolectric and checks that it starts MainActivity and finishes
 * itself; the boot ad test also waits for the ad URL to be written to the IMG_URL preferences.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The screens between the launcher and the main tabs: the boot ad and the guide. */
@RunWith(TestRunner.class)
public class EntryScreensTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	@Test
	public void bootAdOpensMainAndKeepsTheNextAd() throws Exception {
		final SplashBootADActivity ad = Robolectric.buildActivity(SplashBootADActivity.class).setup().get();
		// The preference reads as empty until something is stored, so any non-empty value means
		// the server's answer has been saved and the asserts below can run.
		Browse.until(() -> !Browse.app().getSharedPreferences("IMG_URL", Context.MODE_PRIVATE).getString("img_url", "").isEmpty());

		Intent next = shadowOf(ad).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ad.isFinishing());
		// the server's ad for the nearest screen size, kept for the next start
		assertTrue(Browse.app().getSharedPreferences("IMG_URL", Context.MODE_PRIVATE).getString("img_url", "")
				.startsWith("http://img.shopapp.example/boot/"));
	}

	@Test
	public void guideStartButtonOpensMain() {
		GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class).setup().get();
		// A plain click on the start button, with no paging through the guide first, is enough to
		// leave it.
		guide.findViewById(R.id.guide_start).performClick();

		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
