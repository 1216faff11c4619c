// Stand-in for the Baidu Push SDK's PushManager (a device/service stand-in): startWork binds this device
// and reports onBind to the app's receiver; listTags reports the (never set) tags. Replies go out as
// package-local broadcasts with the action ACTION_RECEIVE, which FrontiaPushMessageReceiver dispatches.
// A pushed message or a notification click is delivered the same way, by a broadcast with ACTION_MESSAGE
// (extras "message", "custom_content") or ACTION_NOTIFICATION_CLICK ("title", "description",
// "custom_content"). The user and channel ids are derived from the device's android id.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.UUID;

public class PushManager {

	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK =
			"com.baidu.android.pushservice.action.notification.CLICK";

	/** Extras of an ACTION_RECEIVE broadcast. */
	public static final String EXTRA_METHOD = "method";
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
	public static final String EXTRA_TAGS = "tags";
	public static final String EXTRA_FAIL_TAGS = "fail_tags";
	/** Values of EXTRA_METHOD. */
	public static final String METHOD_BIND = "bind";
	public static final String METHOD_UNBIND = "unbind";
	public static final String METHOD_SET_TAGS = "set_tags";
	public static final String METHOD_DEL_TAGS = "del_tags";
	public static final String METHOD_LIST_TAGS = "list_tags";
	/** Extras of ACTION_MESSAGE and ACTION_NOTIFICATION_CLICK broadcasts. */
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	private static final String PREFS = "com.baidu.pushservice.standin";

	/** Binds the app (its api key) on this device; the receiver gets onBind(0, appid, userId, channelId, requestId). */
	public static void startWork(Context context, int loginType, String apiKey) {
		String deviceId = deviceId(context);
		Intent intent = reply(context, METHOD_BIND);
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		intent.putExtra(EXTRA_APP_ID, digits(apiKey, 7));
		intent.putExtra(EXTRA_USER_ID, digits(deviceId + "/" + context.getPackageName(), 18));
		intent.putExtra(EXTRA_CHANNEL_ID, digits(deviceId + "/" + apiKey, 19));
		context.sendBroadcast(intent);
	}

	public static void enableLbs(Context context) {
	}

	/** Reports the app's tags to the receiver's onListTags; no tag is ever set, so the list is empty. */
	public static void listTags(Context context) {
		Intent intent = reply(context, METHOD_LIST_TAGS);
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		intent.putStringArrayListExtra(EXTRA_TAGS, new ArrayList<String>());
		context.sendBroadcast(intent);
	}

	private static Intent reply(Context context, String method) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_METHOD, method);
		intent.putExtra(EXTRA_REQUEST_ID, Long.toHexString(System.nanoTime()));
		return intent;
	}

	/** The device's android id, or (when it has none) an id made once and kept in the service's prefs. */
	private static String deviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId != null && androidId.length() > 0) {
			return androidId;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	/** A decimal id of the given length derived from the text. */
	private static String digits(String text, int length) {
		UUID uuid = UUID.nameUUIDFromBytes(text.getBytes());
		StringBuilder sb = new StringBuilder("1")
				.append(Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE))
				.append(Long.toString(uuid.getLeastSignificantBits() & Long.MAX_VALUE));
		while (sb.length() < length) {
			sb.append('0');
		}
		return sb.substring(0, length);
	}
}
