/*
 * The raltebex.location property supplies the fix as comma-separated latitude, longitude and place
 * names. The test expects start() to post it to the handler as message 100 carrying a BDLocation.
 * The property is cleared after each test so it does not reach other tests in the same JVM.
 */
package com.raltebex.client.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.raltebex.client.TestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(TestRunner.class)
public class BaiduLocationHelperTest {

	@After
	public void clearSetting() {
		System.clearProperty("raltebex.location");
	}

	@Test
	public void postsTheFixTheSettingNames() {
		System.setProperty("raltebex.location", "31.23,121.47,上海市,上海市,黄浦区,南京东路");
		final Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so a copy is kept.
				got[0] = Message.obtain(msg);
			}
		};
		BaiduLocationHelper helper = new BaiduLocationHelper(RuntimeEnvironment.getApplication(), handler);
		helper.start(RuntimeEnvironment.getApplication());
		// A single idle delivers the posted message, so the fix must be posted to the handler
		// during start.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(got[0]);
		assertEquals(100, got[0].what);
		BDLocation fix = (BDLocation) got[0].obj;
		assertEquals(31.23, fix.getLatitude(), 1e-9);
		assertEquals(121.47, fix.getLongitude(), 1e-9);
		assertEquals("南京东路", fix.getStreet());
		helper.stopAndUnregister();
	}
}
