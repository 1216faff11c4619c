/*
 * Tests NetUtil's URL building. A signed URL always carries the mac and app_key stored in the
 * "setting" preferences, and it adds user_id, user_code and a 32-character sign only once a user
 * is saved. A second test shows that route() swaps the scheme, host and port for the server
 * property, keeping the path and query.
 */
package com.raltebex.client.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.raltebex.client.TestRunner;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

@RunWith(TestRunner.class)
public class NetUtilTest {

	@Test
	public void signedUrlCarriesCommonParamsAndTheUsersCredentials() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("setting", 0).edit().putString("mac", "m1").putString("app_key", "k1").commit();
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("shop_id", 7);

		Uri guest = Uri.parse(NetUtil.buildSignedUrl(app, "http://shop.api.example/jkd1/a.htm", params));
		assertEquals("7", guest.getQueryParameter("shop_id"));
		assertEquals("m1", guest.getQueryParameter("mac"));
		assertEquals("k1", guest.getQueryParameter("app_key"));
		// No user is saved yet, so no credentials are added.
		assertNull(guest.getQueryParameter("user_id"));

		User user = new User();
		user.user_id = 5;
		user.user_code = "c5";
		app.saveUser(user, true);
		Uri signed = Uri.parse(NetUtil.buildSignedUrl(app, "http://shop.api.example/jkd1/a.htm", params));
		assertEquals("5", signed.getQueryParameter("user_id"));
		assertEquals("c5", signed.getQueryParameter("user_code"));
		// The same parameters are signed again, now that the saved user's id and code are
		// included.
		assertEquals(32, signed.getQueryParameter("sign").length());
	}

	@Test
	public void theSettingSendsRequestsToAnotherServer() {
		String before = System.getProperty(NetUtil.SERVER_PROPERTY);
		try {
			System.setProperty(NetUtil.SERVER_PROPERTY, "http://127.0.0.1:9");
			// The path and the query "?x=1" survive the swap of the host.
			assertEquals("http://127.0.0.1:9/jkd1/a.htm?x=1", NetUtil.route("http://shop.api.example/jkd1/a.htm?x=1"));
			System.clearProperty(NetUtil.SERVER_PROPERTY);
			assertEquals("http://shop.api.example/jkd1/a.htm", NetUtil.route("http://shop.api.example/jkd1/a.htm"));
		} finally {
			if (before != null) {
				System.setProperty(NetUtil.SERVER_PROPERTY, before);
			}
		}
	}
}
