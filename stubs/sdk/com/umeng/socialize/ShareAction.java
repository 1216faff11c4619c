// Stand-in for the Umeng social SDK's ShareAction (a sharing-service stand-in): share() hands the content to
// the platform, which accepts it; onResult is reported to the callback on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

	private final Activity activity;
	private ShareContent content;
	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setShareContent(ShareContent content) {
		this.content = content;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		final UMShareListener listener = callback;
		final SHARE_MEDIA media = platform;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(media);
			}
		});
	}
}
