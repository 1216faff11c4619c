// Stand-in for the Umeng social SDK's UMShareAPI (a sign-in service stand-in). Settings (Java system
// properties):
//   raltebex.social.installed = comma list of SHARE_MEDIA names whose client app is installed (e.g. "WEIXIN,QQ");
//   raltebex.social.user = "uid:screen_name[:profile_image_url]", the platform user who signs in; unset, the
//   user cancels. getPlatformInfo answers the listener on the main looper with the keys uid, openid, unionid
//   (all the uid), screen_name and profile_image_url.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

	public static final String INSTALLED_PROPERTY = "raltebex.social.installed";
	public static final String USER_PROPERTY = "raltebex.social.user";

	private static UMShareAPI instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		String installed = System.getProperty(INSTALLED_PROPERTY);
		if (installed == null || platform == null) {
			return false;
		}
		for (String name : installed.split(",")) {
			if (name.trim().equalsIgnoreCase(platform.name())) {
				return true;
			}
		}
		return false;
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
			final UMAuthListener listener) {
		String user = System.getProperty(USER_PROPERTY);
		final Map<String, String> data;
		if (user == null || user.trim().length() == 0) {
			data = null;
		} else {
			String[] parts = user.trim().split(":", 3);
			data = new HashMap<String, String>();
			data.put("uid", parts[0]);
			data.put("openid", parts[0]);
			data.put("unionid", parts[0]);
			if (parts.length > 1) {
				data.put("screen_name", parts[1]);
			}
			if (parts.length > 2) {
				data.put("profile_image_url", parts[2]);
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (data == null) {
					listener.onCancel(platform, 0);
				} else {
					listener.onComplete(platform, 0, data);
				}
			}
		});
	}

	/** The platforms' sign-in pages answer through getPlatformInfo here, so there is nothing to hand on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
