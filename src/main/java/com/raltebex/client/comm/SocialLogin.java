/*
 * Each login method records the platform's source code on a new AuthUser (Sina 4, WeChat 3, QQ 2),
 * which is also sent as arg1. It then asks UMShareAPI for the user's profile and copies the open
 * id, nickname and avatar URL out of the returned map. getInstance stores the activity and handler
 * in static fields that the listeners read only when they fire, so the latest caller's handler
 * receives the result, even for a sign-in started earlier. WeChat and QQ check that the client app
 * is installed before starting.
 */
package com.raltebex.client.comm;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.raltebex.client.bean.AuthUser;
import com.lordebex.raltebex.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

/**
 * Starts third-party sign-in through UMShareAPI and reports to a Handler: what 100 with an
 * AuthUser in obj on success, and an empty message 0 on cancel, on failure or when the client app
 * is missing.
 */
public class SocialLogin {
	
	/**
	 * Static and replaced on every getInstance call, while the single instance is shared by all
	 * callers.
	 */
	private static Handler loginHandler;
	private static Activity activity;
	/**
	 * The listeners read this field when they fire, so if a login starts before an earlier one
	 * answers, both callbacks write into the newest AuthUser.
	 */
	private AuthUser authUser;
	private static final int DELAY_MILLIS = 1000;
	
	public static SocialLogin getInstance(Activity activity, Handler handler) {
		loginHandler = handler;
		SocialLogin.activity = activity;
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * The holder class is loaded on first use, so the one instance is created lazily, and class
	 * initialisation makes that creation thread-safe.
	 */
	private static class InstanceHolder {
		private static SocialLogin INSTANCE = new SocialLogin();
	}
	
	private SocialLogin() {
		
	}
	
	public void loginSina() {
		authUser = new AuthUser();
		authUser.source = 4;
		UMShareAPI.get(activity).getPlatformInfo(
				activity, SHARE_MEDIA.SINA, new UMAuthListener() {

					// Errors show a toast and send message 0 to the handler, like onCancel.
					@Override
					public void onError(SHARE_MEDIA platform, int action, Throwable t) {
						Toast.makeText(activity, R.string.umeng_socialize_text_login_fail, Toast.LENGTH_SHORT).show();
						loginHandler.sendEmptyMessage(0);
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						// Without data or a uid, only a toast is shown and the handler gets no
						// message, so the caller hears nothing in this case.
						if (data == null || TextUtils.isEmpty(data.get("uid"))) {
							Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Set<String> keys = data.keySet();
						// Only uid, screen_name and profile_image_url are copied; other keys are
						// ignored, and a null value leaves the field unchanged.
						for (String key : keys) {
							if ("uid".equals(key)) {
								if (data.get(key) != null) {
									authUser.open_id = data.get(key).toString();
								}
							} else if ("screen_name".equals(key)) {
								if (data.get(key) != null) {
									authUser.nickname = data.get(key).toString();
								}
							} else if ("profile_image_url".equals(key)) {
								if (data.get(key) != null) {
									authUser.head_image = data.get(key).toString();
								}
							} 
						}
						// Success needs both a nickname and an avatar URL; if either is missing,
						// message 0 is sent.
						if (!TextUtils.isEmpty(authUser.nickname) && !TextUtils.isEmpty(authUser.head_image)) {
							Message msg = loginHandler.obtainMessage();
							msg.what = 100;
							// arg1 repeats authUser.source, so the handler can tell the platform
							// without reading obj.
							msg.arg1 = 4;
							msg.obj = authUser;
							loginHandler.sendMessage(msg);
						} else {
							Toast.makeText(activity, "您的网络太不给力了", Toast.LENGTH_SHORT).show();
							loginHandler.sendEmptyMessage(0);
						}
						
					}
					
					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						loginHandler.sendEmptyMessage(0);
					}
			});
	}
	
	public void loginWeixin() {
		// Without the WeChat app installed, no sign-in starts, and the handler gets message 0 at
		// once.
		if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
			Toast.makeText(activity, R.string.umeng_socialize_text_weixin_no_install, Toast.LENGTH_SHORT).show();
			loginHandler.sendEmptyMessage(0);
			return;
		}
		authUser = new AuthUser();
		authUser.source = 3;
		UMShareAPI.get(activity).getPlatformInfo(
				activity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {

					@Override
					public void onError(SHARE_MEDIA platform, int action, Throwable t) {
						Toast.makeText(activity, R.string.umeng_socialize_text_login_fail, Toast.LENGTH_SHORT).show();
						loginHandler.sendEmptyMessage(0);
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						// The check is on uid, even though the open id below is copied from the
						// openid key.
						if (data == null || TextUtils.isEmpty(data.get("uid"))) {
							Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Set<String> keys = data.keySet();
						for (String key : keys) {
							if ("openid".equals(key)) {
								if (data.get(key) != null) {
									authUser.open_id = data.get(key).toString();
								}
							} else if ("screen_name".equals(key)) {
								if (data.get(key) != null) {
									authUser.nickname = data.get(key).toString();
								}
							} else if ("profile_image_url".equals(key)) {
								if (data.get(key) != null) {
									authUser.head_image = data.get(key).toString();
								}
							} else if ("unionid".equals(key)) {
								if (data.get(key) != null) {
									authUser.unionid = data.get(key).toString();
								}
							}
						}
						// The Sina success rule applies here too, reporting arg1 3.
						if (!TextUtils.isEmpty(authUser.nickname) && !TextUtils.isEmpty(authUser.head_image)) {
							Message msg = loginHandler.obtainMessage();
							msg.what = 100;
							msg.arg1 = 3;
							msg.obj = authUser;
							loginHandler.sendMessage(msg);
						}  else {
							Toast.makeText(activity, "您的网络太不给力了", Toast.LENGTH_SHORT).show();
							loginHandler.sendEmptyMessage(0);
						}
					}
					
					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						loginHandler.sendEmptyMessage(0);
					}
			});
	}
	
	public void loginQq() {
		// The same install check as WeChat, for the QQ client.
		if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
			Toast.makeText(activity, R.string.umeng_socialize_text_qq_no_install, Toast.LENGTH_SHORT).show();
			loginHandler.sendEmptyMessage(0);
			return;
		}
		authUser = new AuthUser();
		authUser.source = 2;
		UMShareAPI.get(activity).getPlatformInfo(
				activity, SHARE_MEDIA.QQ, new UMAuthListener() {
					
					@Override
					public void onError(SHARE_MEDIA platform, int action, Throwable t) {
						Toast.makeText(activity, R.string.umeng_socialize_text_login_fail, Toast.LENGTH_SHORT).show();
						loginHandler.sendEmptyMessage(0);
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						if (data == null || TextUtils.isEmpty(data.get("uid"))) {
							Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Set<String> keys = data.keySet();
						for (String key : keys) {
							if ("uid".equals(key)) {
								if (data.get(key) != null) {
									authUser.open_id = data.get(key).toString();
								}
							} else if ("screen_name".equals(key)) {
								if (data.get(key) != null) {
									authUser.nickname = data.get(key).toString();
								}
							} else if ("profile_image_url".equals(key)) {
								if (data.get(key) != null) {
									authUser.head_image = data.get(key).toString();
								}
							}
						}
						// QQ reads the same keys as Sina and reports arg1 2.
						if (!TextUtils.isEmpty(authUser.nickname) && !TextUtils.isEmpty(authUser.head_image)) {
							Message msg = loginHandler.obtainMessage();
							msg.what = 100;
							msg.arg1 = 2;
							msg.obj = authUser;
							loginHandler.sendMessage(msg);
						} else {
							Toast.makeText(activity, "您的网络太不给力了", Toast.LENGTH_SHORT).show();
							loginHandler.sendEmptyMessage(0);
						}
					}
					
					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						loginHandler.sendEmptyMessage(0);
					}
			});
	}
}
