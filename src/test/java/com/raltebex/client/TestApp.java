package com.raltebex.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;

import org.robolectric.RuntimeEnvironment;

import java.util.TreeMap;
import java.util.concurrent.Callable;

/** What the screen tests share: the app, a login through the app's own call, and running the main looper. */
public final class TestApp {

	private TestApp() {
	}

	public static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Logs a user in through LOGIN and keeps the user as the login screen does. */
	public static User login(String mobile, String password) throws Exception {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("user_name", mobile);
		params.put("password", password);
		params.put("source", 0);
		User user = (User) ApiHelper.request(app(), params, ApiUrls.LOGIN, User.class).getObject();
		app().saveUser(user, true);
		return user;
	}

	/** Runs the main looper until done (requests answer on their own threads), at most about 5 s. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
