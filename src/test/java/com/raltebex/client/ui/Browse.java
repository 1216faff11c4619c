package com.raltebex.client.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.raltebex.client.TestApp;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.AppContext;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;


/** Shared steps of the browse and cart screen tests (stand-in server seed: shops 1 open, 2 busy, 3 closed). */
final class Browse {

	private Browse() {
	}

	static AppContext app() {
		return TestApp.app();
	}

	/** Logs a seed user in through the app's own login call, with an empty cart on the server. */
	static User login(String mobile, String password) throws Exception {
		User user = TestApp.login(mobile, password);
		((Map<?, ?>) serverField("carts")).remove(user.user_id);
		return user;
	}

	/** Runs the main looper (and its clock) until done; requests run on worker threads. At most about 8 s. */
	static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper (and its clock) for about a second: long enough for a request's answer to be shown. */
	static void idleAWhile() throws Exception {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The texts of a view and its children, joined by '|'. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The adapter's items of the given type, in order. */
	static <T> List<T> items(ListAdapter adapter, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i))) {
				out.add(type.cast(adapter.getItem(i)));
			}
		}
		return out;
	}

	/** A field of the stand-in server's store (its carts, call records). */
	static Object serverField(String name) throws Exception {
		Object store = TestServer.start().store();
		Field f = store.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(store);
	}
}
