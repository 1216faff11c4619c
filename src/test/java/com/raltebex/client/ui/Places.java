package com.raltebex.client.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the location, wine, shake and web view screen tests. */
final class Places {

	private Places() {
	}

	static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/** Logs seed user 1 (13800000001) in through the app's own login call. */
	static User login() throws Exception {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("user_name", "13800000001");
		params.put("password", "123456");
		params.put("source", 0);
		Result result = ApiHelper.request(app(), params, ApiUrls.LOGIN, User.class);
		app().saveUser((User) result.getObject());
		return (User) result.getObject();
	}

	/** Runs the main looper until done (requests run on worker threads), at most about 5 s. */
	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 250 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The last broadcast the app sent with that action, or null. */
	static Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}
}
