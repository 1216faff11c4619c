/*
 * Simulates a shake with Robolectric's sensor shadows and checks where the shake screen sends the
 * user. shake() registers an accelerometer before the activity is built, so the screen has one to
 * listen to. It then sends a still reading and a strong one 100 ms apart and advances the main
 * looper's clock past the screen's delay. The logged-in test saves a user first, and the guest
 * test relies on none being saved.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;

import com.raltebex.client.TestRunner;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.bean.User;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** A shake opens the shake page for a logged-in user, and the login screen for a guest. */
@RunWith(TestRunner.class)
public class ShakeActivityTest {

	/** Opens the screen on a device with an accelerometer, shakes it and waits the screen's 1.5 s. */
	private static ShakeActivity shake() throws Exception {
		SensorManager sensors = (SensorManager) Places.app().getSystemService(Context.SENSOR_SERVICE);
		// Added before the activity is built; without a sensor the screen has nothing to register
		// a listener on.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShakeActivity activity = Robolectric.buildActivity(ShakeActivity.class).setup().get();
		// Two readings with a real pause between them give the listener a jump of 30 on every axis
		// between samples.
		shadowOf(sensors).sendSensorEventToListeners(reading(0f));
		Thread.sleep(100);
		shadowOf(sensors).sendSensorEventToListeners(reading(30f));
		// Advances the main looper's clock by 1.6 s, just past the 1.5 s the screen waits, running
		// what it posted in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		return activity;
	}

	private static SensorEvent reading(float value) {
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { value, value, value }).build();
	}

	@Test
	public void aShakeOpensTheShakePage() throws Exception {
		User user = new User();
		user.user_id = 1;
		Places.app().saveUser(user);
		Intent next = shadowOf(shake()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ApiUrls.SHAKE_URL, next.getStringExtra("web_url"));
		// The read defaults to true, so only an explicit false extra passes.
		assertEquals(false, next.getBooleanExtra("isShowBottom", true));
	}

	@Test
	public void aGuestIsSentToLogIn() throws Exception {
		Intent next = shadowOf(shake()).getNextStartedActivity();
		assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("亲，请先登录", ShadowToast.getTextOfLatestToast());
	}
}
