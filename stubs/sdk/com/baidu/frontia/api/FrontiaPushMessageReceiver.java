// Stand-in for the Baidu Push (Frontia) SDK's FrontiaPushMessageReceiver: dispatches the push service's
// broadcasts (see the PushManager stand-in for the actions and extras) to the app's callbacks.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra(PushManager.EXTRA_MESSAGE),
					intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
		} else if (PushManager.ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra(PushManager.EXTRA_TITLE),
					intent.getStringExtra(PushManager.EXTRA_DESCRIPTION),
					intent.getStringExtra(PushManager.EXTRA_CUSTOM_CONTENT));
		} else if (PushManager.ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra(PushManager.EXTRA_METHOD);
			int errorCode = intent.getIntExtra(PushManager.EXTRA_ERROR_CODE, 0);
			String requestId = intent.getStringExtra(PushManager.EXTRA_REQUEST_ID);
			List<String> tags = list(intent, PushManager.EXTRA_TAGS);
			List<String> failTags = list(intent, PushManager.EXTRA_FAIL_TAGS);
			if (PushManager.METHOD_BIND.equals(method)) {
				onBind(context, errorCode, intent.getStringExtra(PushManager.EXTRA_APP_ID),
						intent.getStringExtra(PushManager.EXTRA_USER_ID),
						intent.getStringExtra(PushManager.EXTRA_CHANNEL_ID), requestId);
			} else if (PushManager.METHOD_UNBIND.equals(method)) {
				onUnbind(context, errorCode, requestId);
			} else if (PushManager.METHOD_SET_TAGS.equals(method)) {
				onSetTags(context, errorCode, tags, failTags, requestId);
			} else if (PushManager.METHOD_DEL_TAGS.equals(method)) {
				onDelTags(context, errorCode, tags, failTags, requestId);
			} else if (PushManager.METHOD_LIST_TAGS.equals(method)) {
				onListTags(context, errorCode, tags, requestId);
			}
		}
	}

	private static List<String> list(Intent intent, String name) {
		ArrayList<String> list = intent.getStringArrayListExtra(name);
		return list != null ? list : new ArrayList<String>();
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
