/*
 * Calls ApiHelper.request directly, which returns a Result, in an order that matters. First it
 * asks for user info while logged out, then logs in with a wrong password, then with the right
 * one. After saveUser it asks for user info again, now with the saved credentials, and expects
 * user 1.
 */
package com.raltebex.client.comm;

import static org.junit.Assert.assertEquals;

import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;

@RunWith(TestRunner.class)
public class ApiHelperTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void loginThenUserInfo() throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// Before any user is saved, USER_INFO is expected to answer with err_code 9001.
		assertEquals(9001, ApiHelper.request(app, new TreeMap<String, Object>(), ApiUrls.USER_INFO, User.class).getErr_code());

		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("user_name", "13800000001");
		params.put("password", "wrong");
		params.put("source", 0);
		Result refused = ApiHelper.request(app, params, ApiUrls.LOGIN, User.class);
		assertEquals(0, refused.getSuccess());
		assertEquals(9002, refused.getErr_code());
		assertEquals("密码错误", refused.getErr_msg());

		// The same map is reused, so only the password changes between the refused and the
		// accepted login.
		params.put("password", "123456");
		Result login = ApiHelper.request(app, params, ApiUrls.LOGIN, User.class);
		assertEquals(1, login.getSuccess());
		// Without saving the user, the next USER_INFO call would go out without credentials, like
		// the first one.
		app.saveUser((User) login.getObject());

		Result info = ApiHelper.request(app, new TreeMap<String, Object>(), ApiUrls.USER_INFO, User.class);
		assertEquals(1, info.getSuccess());
		User user = (User) info.getObject();
		assertEquals(1, user.user_id);
		assertEquals("13800000001", user.mobile);
	}
}
