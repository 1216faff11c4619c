package com.raltebex.client.ui;


import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestApp;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.network.NetUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;

/** Shared steps of the invite and share screen tests (stand-in server seed: users 1, 2, 101, 102). */
final class Social {

	private Social() {
	}

	static AppContext app() {
		return TestApp.app();
	}

	/** Logs a seed user in through the app's own login call (all seed users but 2 use password 123456). */
	static User login(String mobile, String password) throws Exception {
		return TestApp.login(mobile, password);
	}

	static User login(String mobile) throws Exception {
		return login(mobile, "123456");
	}

	/** Publishes an invite for the logged-in user through the app's own GET, tomorrow at 21:00; returns its id. */
	static int publish(String theme) throws Exception {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("invite_name", theme);
		params.put("invite_date", new java.text.SimpleDateFormat("yyyy-MM-dd 21:00")
				.format(new java.util.Date(System.currentTimeMillis() + 86400000L)));
		params.put("province", 110000);
		params.put("city", 110100);
		params.put("district", 110105);
		params.put("address", "三里屯");
		params.put("confer_flag", 0);
		params.put("longitude", 116.45);
		params.put("latitude", 39.93);
		params.put("pay_type", 1);
		params.put("image_url", "");
		params.put("invite_content", theme);
		params.put("person_number", 4);
		String json = NetUtil.doGet(NetUtil.buildSignedUrl(app(), ApiUrls.PUBLISH_INVITE, params));
		return new JSONObject(json).getJSONObject("result").getInt("invite_id");
	}

	/** Posts a text-only themed share for the logged-in user through the app's request; returns its id. */
	static int share(String content) throws Exception {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("share_type", 1);
		params.put("theme_id", "");
		params.put("share_content", content);
		params.put("image_url", "");
		String json = NetUtil.doGet(NetUtil.buildSignedUrl(app(), ApiUrls.ADD_SHARE, params));
		return new JSONObject(json).getJSONObject("result").getInt("share_id");
	}

	/** Runs the main looper until done (requests run on worker threads), at most about 5 s. */
	static void until(Callable<Boolean> done) throws Exception {
		TestApp.idleUntil(done);
	}

	/** With the picture dialog open, picks a small picture (written to photo) from the album, as the user does. */
	static void pickFromAlbum(Activity activity, File photo) throws Exception {
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick(); // album
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		if (intent == null) {
			intent = new Intent(app(), type);
		}
		intent.setClass(app(), type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row view the list's adapter makes for position. */
	static View row(AdapterView<?> list, int position) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		return adapter.getView(position, null, list);
	}

	/** Position in the list's adapter of the first row that shows text under the view with that id, or -1. */
	static int find(AdapterView<?> list, int id, String text) {
		return find(list, id, text, false);
	}

	/** Like find, for a row whose text under that id contains the given text. */
	static int findContaining(AdapterView<?> list, int id, String text) {
		return find(list, id, text, true);
	}

	private static int find(AdapterView<?> list, int id, String text, boolean part) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, list).findViewById(id);
			String shown = v instanceof TextView ? ((TextView) v).getText().toString() : null;
			if (shown != null && (part ? shown.contains(text) : shown.equals(text))) {
				return i;
			}
		}
		return -1;
	}
}
