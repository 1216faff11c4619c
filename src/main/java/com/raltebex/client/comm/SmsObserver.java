package com.raltebex.client.comm;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store (registered on content://sms/) and fills the newest message's
 * verification code into the code input. Also shares a link by SMS.
 */
public class SmsObserver extends ContentObserver {

	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	private Activity activity;
	private Handler handler;
	private EditText codeInput;

	public SmsObserver(Activity activity, Handler handler, EditText codeInput) {
		super(handler);
		this.activity = activity;
		this.handler = handler;
		this.codeInput = codeInput;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = activity.getContentResolver().query(SMS_INBOX, new String[] { "body" }, null, null,
				"date desc");
		if (cursor == null) {
			return;
		}
		String body = null;
		if (cursor.moveToFirst()) {
			body = cursor.getString(0);
		}
		cursor.close();
		if (body == null) {
			return;
		}
		Matcher m = CODE.matcher(body);
		if (m.find()) {
			final String code = m.group(1);
			handler.post(new Runnable() {
				@Override
				public void run() {
					codeInput.setText(code);
					codeInput.setSelection(code.length());
				}
			});
		}
	}

	/** Opens the SMS composer with the content followed by the link. */
	public static void shareLink(Activity activity, String content, String link) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content + " " + link);
		activity.startActivity(intent);
	}
}
