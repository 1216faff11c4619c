package com.raltebex.client.ui;


import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.raltebex.client.TestApp;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.stub.server.ServerDesk;

import org.robolectric.Robolectric;

import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** Shared steps of the account screens' tests: log the app in as a server user, wait for an answer, receive an SMS. */
final class Accounts {

	private Accounts() {
	}

	static AppContext app() {
		return TestApp.app();
	}

	/** Logs in through LOGIN and keeps the user as the login screen does. */
	static User logIn(String name, String password) throws Exception {
		return TestApp.login(name, password);
	}

	/** Logs in as a server user that has no password (a session as its login would give), then loads its info. */
	static User logInAs(int userId) throws Exception {
		User session = new User();
		session.user_id = userId;
		session.user_code = ServerDesk.session(userId);
		app().saveUser(session, true);
		User user = (User) ApiHelper.request(app(), new TreeMap<String, Object>(), ApiUrls.USER_INFO_URL, User.class).getObject();
		app().saveUser(user, true);
		return user;
	}

	/** Runs the main looper until done (requests answer on their own threads), at most ~5 s. */
	static void idleUntil(BooleanSupplier done) throws Exception {
		TestApp.idleUntil(done::getAsBoolean);
	}

	/** The phone receives an SMS: it lands in the SMS store (content://sms/inbox), whose watchers are told. */
	static void receiveSms(String body) {
		Robolectric.buildContentProvider(SmsInbox.class).create("sms");
		SmsInbox.last = body;
		app().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
	}

	/** The device's SMS store, holding the last message received. */
	public static class SmsInbox extends ContentProvider {
		static String last;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			if (last != null) {
				cursor.addRow(new Object[] { last });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
