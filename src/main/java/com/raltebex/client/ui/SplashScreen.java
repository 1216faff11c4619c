/*
 * Runs the first screen of the app. onCreate stores device identifiers, starts Baidu location and
 * schedules the rest of startup five seconds later. Location results reach messageHandler as what
 * 100, which requests reverse geocoding. The geocode result arrives as what 300 and is passed,
 * with the saved location, to AppContext.updateLocation. After the delay, requestUpdateInfo runs.
 * Only when its callback completes does the screen try a login from the launch URI, start push if
 * enabled, upload the push channel, and open either the guide or the boot ad screen.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.raltebex.client.bean.GeoCoderInfo;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.prefs.AppVersionPrefs;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

public class SplashScreen extends BaseActivity {
	private static final String TAG = "SplashScreen";
	private AppContext appContext;
	private com.raltebex.client.location.BaiduLocationHelper locationHelper;

	private BDLocation location;
	/**
	 * Created on the main thread, so its messages and the delayed startup runnable run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message stops the location helper, so only the first fix is used.
			if (locationHelper != null) {
				locationHelper.stopAndUnregister();
			}
			switch (msg.what) {
			case 100:
				// The fix is kept in a field so the later geocode message (what 300) can be paired
				// with it; a null fix requests no geocode.
				location = (BDLocation) msg.obj;
				if (location != null) {
					// 请求反地理编码
					SplashScreen.this.requestGeocode(messageHandler,
							location.getLatitude(), location.getLongitude());
				}
				break;
			case 300:
				GeoCoderInfo geoCoderInfo = (GeoCoderInfo) msg.obj;
				appContext.updateLocation(geoCoderInfo, location);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		appContext = (AppContext) getApplication();
		// 设置http 请求必须要的参数
		this.saveDeviceSettings();
		// 百度定位SDK请求定位
		this.startLocation();

		// 推送 是否开启判断
		delayedInit();

	}

	private void loginFromUri() {
		Uri uri = getIntent().getData();
		if (uri != null) {
			try {
				final User user = new User();
				String user_id = uri.getQueryParameter("user_id");
				String user_name = uri.getQueryParameter("user_name");
				String user_code = uri.getQueryParameter("user_code");
				String mobile = uri.getQueryParameter("mobile");
				String is_discount = uri.getQueryParameter("is_discount");
				String city = uri.getQueryParameter("city");
				String city_id = uri.getQueryParameter("city_id");
				String age = uri.getQueryParameter("age");
				String header_image = uri.getQueryParameter("header_image");
				String login_type = uri.getQueryParameter("login_type");
				String unorder = uri.getQueryParameter("unorder");
				String type_jx = uri.getQueryParameter("type_jx");
				String is_exist = uri.getQueryParameter("is_exist");
				String is_showdialog = uri.getQueryParameter("is_showdialog");
				String jx_user_name = uri.getQueryParameter("jx_user_name");
				String jx_user_password = uri
						.getQueryParameter("jx_user_password");
				// Integer.parseInt throws on a missing or non-numeric parameter, and the outer
				// catch then drops the whole URI login before any request starts.
				user.user_id = Integer.parseInt(user_id);
				user.user_name = user_name;
				user.user_code = user_code;
				user.mobile = mobile;
				user.is_discount = Integer.parseInt(is_discount);
				user.city = city;
				user.city_id = Integer.parseInt(city_id);
				user.age = age;
				user.header_image = header_image;
				user.login_type = Integer.parseInt(login_type);
				user.unorder = Integer.parseInt(unorder);
				user.type_jx = Integer.parseInt(type_jx);
				user.is_exist = Integer.parseInt(is_exist);
				user.is_showdialog = Integer.parseInt(is_showdialog);
				user.jx_user_name = jx_user_name;
				user.jx_user_password = jx_user_password;

				// 外部传来的账号不能直接当作登录：先由服务器核对 user_id 与 user_code，核对通过才保存服务器返回的用户
				// (已有用户登录时，请求带的是当前用户的 user_id 与 user_code，得到的也是当前用户)
				new Thread() {
					@Override
					public void run() {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("user_id", user.user_id);
						// A missing user_code is sent as an empty string.
						params.put("user_code", user.user_code == null ? "" : user.user_code);
						try {
							Result result = ApiHelper.request(appContext, params, ApiUrls.USER_INFO, User.class);
							// saveUser is called only when the server reports success 1 and
							// returns a user; any other answer, or an AppException, saves nothing.
							if (result.getSuccess() == 1 && result.getObject() != null) {
								appContext.saveUser((User) result.getObject(), true);
							}
						} catch (AppException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void startLocation() {
		locationHelper = new com.raltebex.client.location.BaiduLocationHelper(this,
				messageHandler);
		// The helper reports its results to messageHandler.
		locationHelper.start(this);
	}

	private void initPush() {
		SharedPreferences sp = getSharedPreferences("BAIDUPUSHINFO",
				MODE_PRIVATE);

		// Push is on unless the stored "push" flag is false; a missing flag counts as on.
		if (sp != null && sp.getBoolean("push", true)) {

			PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
			PushManager.enableLbs(this);
			PushManager.listTags(this);
		}
	}

	private void delayedInit() {
		// Startup continues five seconds later on messageHandler, and onDestroy removes this
		// runnable if the screen closes first.
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				appContext.requestUpdateInfo(SplashScreen.this, true,
						new AppContext.UpdateCallback() {
							@Override
							public void onComplete() {
								// These steps run only after the update check completes; onCancel
								// is empty, so a cancelled check leads to none of them.
								loginFromUri();
								initPush();
								uploadPushChannel();
								// Navigation comes last because both targets finish this activity.
								checkFirstLaunch();
							}

							@Override
							public void onCancel() {
							}
						});
			}
		}, 5000);
	}

	private void checkFirstLaunch() {
		AppVersionPrefs appStartData = new AppVersionPrefs(SplashScreen.this);
		int appVersionCode = appStartData.getPackageInfo().versionCode;
		int lastVersionCode = appStartData.getVersionCode();

		// A version code above the stored one marks the first launch of this build. For example,
		// installed 12 against stored 11 saves 12 and opens the guide; on the next launch the two
		// are equal and the boot ad opens.
		if (appVersionCode > lastVersionCode) {
			appStartData.saveVersionCode();
			openGuide();
		} else {
			openBootAd();
		}
	}

	protected void openBootAd() {
		Intent intent = new Intent(SplashScreen.this,
				SplashBootADActivity.class);
		startActivity(intent);
		finish();
	}

	protected void openGuide() {
		Intent intent = new Intent(SplashScreen.this, GuideViewActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the pending startup runnable and any queued location messages.
		messageHandler.removeCallbacksAndMessages(null);
		if (locationHelper != null) {
			locationHelper.stopAndUnregister();
		}
	}

	// 设置deviceId 和Mac地址
	private void saveDeviceSettings() {
		SharedPreferences preferences = getSharedPreferences("setting", 0);
		String appKey = preferences.getString("app_key", "");
		// The identifiers are written only while app_key is empty, so later launches keep the
		// first values.
		if (StringUtils.isEmpty(appKey)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("mac", appContext.getMacAddress(this));
			editor.putString("app_key", appContext.getDeviceId(this));
			editor.commit();
			Log.v(TAG, "preferences---------");
		}
	}

	@Override
	public void requestGeocode(Handler handler, double Latitude,
			double Longitude) {
		// Delegates unchanged to BaseActivity.
		super.requestGeocode(handler, Latitude, Longitude);
	}

	// 有网络且已获取推送渠道id时上传到服务器
	private void uploadPushChannel() {
		if (NetUtil.isNetworkAvailable(this)) {
			final SharedPreferences sp = getSharedPreferences("BAIDUPUSHINFO",
					MODE_PRIVATE);
			// Skips the upload until a push channel id has been stored.
			if (sp != null
					&& !TextUtils.isEmpty(sp.getString("channelId", ""))) {

				new Thread() {
					@Override
					public void run() {
						if (sp != null) {
							TreeMap<String, Object> params = new TreeMap<String, Object>();
							params.put("baidu_id", sp.getString("userId", ""));
							params.put("baidu_channel_id",
									sp.getString("channelId", ""));

							try {
								// The response is ignored; a failed upload is only logged.
								ApiHelper.request(
										SplashScreen.this,
										params,
										ApiUrls.BIND_PUSH_CHANNEL, null);
							} catch (AppException e) {
								e.printStackTrace();
							}
						}
					}

				}.start();
			}
		}
	}

}
