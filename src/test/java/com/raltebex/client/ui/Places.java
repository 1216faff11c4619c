package com.raltebex.client.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.raltebex.client.TestApp;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.AppContext;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the location, wine, shake and web view screen tests. */
final class Places {

	private Places() {
	}

	static AppContext app() {
		return TestApp.app();
	}

	/** Logs seed user 1 (13800000001) in through the app's own login call. */
	static User login() throws Exception {
		return TestApp.login("13800000001", "123456");
	}

	/** Runs the main looper until done (requests run on worker threads), at most about 5 s. */
	static void until(Callable<Boolean> done) throws Exception {
		TestApp.idleUntil(done);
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
