package com.raltebex.client.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.raltebex.client.bean.GeoCoderInfo;
import com.raltebex.client.bean.LocationInfo;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.Update;
import com.raltebex.client.bean.User;
import com.raltebex.client.db.DataBase;
import com.raltebex.client.network.NetUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

/**
 * 全局应用程序类：登录用户、设备设置、位置缓存、主页 Handler、数据库、页面跳转
 */
public class AppContext extends Application {

	private static final String PREFS_USER = "user";
	private static final String PREFS_LOCATION = "location";

	/** The tab MainActivity shows. */
	public static int sCount;

	private static AppContext instance;

	private User user;
	private Handler handler;
	private DataBase database;
	private BDLocation currentLocation;
	/** The location the app works with: the last fix, or the address the user picked. */
	public LocationInfo cachedLocation;
	/** The user picked an address as the location (in the address list). */
	public boolean locationReady;
	/** The user saved an address as the location; a new fix no longer replaces it. */
	public boolean locationChanged;

	/** The answer of the update check: the start goes on, or the user turned down a forced update. */
	public interface UpdateCallback {
		void onComplete();

		void onCancel();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// images come from the server the setting names, as every other request does
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).imageDownloader(new BaseImageDownloader(this) {
			@Override
			protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
				return super.getStreamFromNetwork(NetUtil.route(imageUri), extra);
			}
		}).build());
	}

	public static AppContext getContext() {
		return instance;
	}

	// ---- the logged-in user, kept in the prefs "user" ----

	/**
	 * The logged-in user; a guest is an empty User (user_id 0). (Not getUser(): the framework's
	 * Context has a hidden getUser().)
	 */
	public User getUserInfo() {
		if (user == null) {
			String json = getSharedPreferences(PREFS_USER, MODE_PRIVATE).getString(PREFS_USER, null);
			user = json == null ? new User() : new Gson().fromJson(json, User.class);
		}
		return user;
	}

	/** Keeps the user for this run only. */
	public void setUser(User user) {
		this.user = user;
	}

	public void saveUser(User user) {
		saveUser(user, true);
	}

	/** Keeps the user, and with persist also in the prefs so that it is there after a restart. */
	public void saveUser(User user, boolean persist) {
		this.user = user;
		if (persist) {
			getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit().putString(PREFS_USER, new Gson().toJson(user)).commit();
		}
	}

	/** Log-out: forgets the user. */
	public void clearLoginState() {
		user = null;
		getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit().clear().commit();
	}

	public void clearLoginInfo() {
		clearLoginState();
	}

	public void clearUser() {
		clearLoginState();
	}

	public boolean isLoggedIn() {
		return getUserInfo().user_id > 0;
	}

	public boolean isLogin() {
		return isLoggedIn();
	}

	public boolean isUserValid() {
		return isLoggedIn();
	}

	public boolean hasOzsru() {
		return isLoggedIn();
	}

	public boolean isGuest() {
		return !isLoggedIn();
	}

	public boolean isAnonymous() {
		return !isLoggedIn();
	}

	public boolean isNotLogin() {
		return !isLoggedIn();
	}

	public boolean isUserIdNull() {
		return !isLoggedIn();
	}

	public boolean isUserIdEmpty() {
		return !isLoggedIn();
	}

	public boolean isTrackIdEmpty() {
		return !isLoggedIn();
	}

	public boolean ozsruIsNull() {
		return !isLoggedIn();
	}

	public boolean isOzsruMissing() {
		return !isLoggedIn();
	}

	/** The user's id as text ("" when nobody is logged in); also the tracking parameter ozsru. */
	public String getLoginId() {
		return isLoggedIn() ? String.valueOf(getUserInfo().user_id) : "";
	}

	public String getLoginUid() {
		return getLoginId();
	}

	public String getOzsru() {
		return getLoginId();
	}

	public String getTrackId() {
		return getLoginId();
	}

	public String getTrackingId() {
		return getLoginId();
	}

	public String getTrackParam() {
		return getLoginId();
	}

	public boolean hasBoundPhone() {
		return isLoggedIn() && !StringUtils.isEmpty(getUserInfo().mobile);
	}

	public boolean isBindPhone() {
		return hasBoundPhone();
	}

	public boolean isBindMobile() {
		return hasBoundPhone();
	}

	/** WeChat or QQ is there to share to. */
	public boolean isShareAppInstalled() {
		Activity top = AppManager.getInstance().getTopActivity();
		return top != null && (UMShareAPI.get(top).isInstall(top, SHARE_MEDIA.WEIXIN)
				|| UMShareAPI.get(top).isInstall(top, SHARE_MEDIA.QQ));
	}

	// ---- the main screen's handler ----

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getMainHandler() {
		return handler;
	}

	// ---- location ----

	public BDLocation getCurrentLocation() {
		return currentLocation;
	}

	/** A new fix (with its reverse geocoding, if any) becomes the location, unless the user picked one. */
	public void updateLocation(GeoCoderInfo geoCoderInfo, BDLocation location) {
		if (location == null) {
			return;
		}
		currentLocation = location;
		if (locationChanged) {
			return;
		}
		LocationInfo info = new LocationInfo();
		info.setCustom_latitude(String.valueOf(location.getLatitude()));
		info.setCustom_longitude(String.valueOf(location.getLongitude()));
		info.setStreet(location.getStreet());
		if (geoCoderInfo != null && geoCoderInfo.result != null) {
			if (geoCoderInfo.result.pois != null && !geoCoderInfo.result.pois.isEmpty()) {
				info.setStreet(geoCoderInfo.result.pois.get(0).name);
			}
			if (geoCoderInfo.result.addressComponent != null) {
				info.setProvince(geoCoderInfo.result.addressComponent.province);
				info.setCity(geoCoderInfo.result.addressComponent.city);
				info.setDistrict(geoCoderInfo.result.addressComponent.district);
			}
		}
		saveLocationInfo(info);
	}

	public LocationInfo getLocationInfo() {
		if (cachedLocation == null) {
			String json = getSharedPreferences(PREFS_LOCATION, MODE_PRIVATE).getString(PREFS_LOCATION, null);
			if (json != null) {
				cachedLocation = new Gson().fromJson(json, LocationInfo.class);
			}
		}
		return cachedLocation;
	}

	public void saveLocationInfo(LocationInfo info) {
		cachedLocation = info;
		getSharedPreferences(PREFS_LOCATION, MODE_PRIVATE).edit().putString(PREFS_LOCATION, new Gson().toJson(info)).commit();
	}

	public void setChangeLocation(LocationInfo info) {
		saveLocationInfo(info);
	}

	// ---- database ----

	public synchronized SQLiteOpenHelper getDatabase() {
		if (database == null) {
			database = new DataBase(this);
		}
		return database;
	}

	public SQLiteOpenHelper getDataBase() {
		return getDatabase();
	}

	// ---- device and package ----

	public int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public String getMetaData(String key) {
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return new PackageInfo();
		}
	}

	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mac = wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
		return mac == null ? "" : mac;
	}

	/**
	 * Asks the server whether a newer version is out. None (or no answer): onComplete. An optional one:
	 * with showDialog the user may download it or go on. A forced one: download, or cancel the start.
	 */
	public void requestUpdateInfo(final Activity activity, final boolean showDialog, final UpdateCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				Update update = null;
				try {
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					params.put("version_code", getPackageInfo().versionCode);
					params.put("version_name", getPackageInfo().versionName);
					Result result = ApiHelper.request(AppContext.this, params, ApiUrls.CHECK_UPDATE, null);
					if (result.getSuccess() == 1 && result.getObject() != null) {
						update = com.alibaba.fastjson.JSON.parseObject((String) result.getObject(), Update.class);
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
				final Update answer = update;
				main.post(new Runnable() {
					@Override
					public void run() {
						showUpdate(activity, showDialog, answer, callback);
					}
				});
			}
		}.start();
	}

	private void showUpdate(final Activity activity, boolean showDialog, final Update update, final UpdateCallback callback) {
		if (update == null || update.mUpdateType == 0 || activity.isFinishing()
				|| (update.mUpdateType == 1 && !showDialog)) {
			callback.onComplete();
			return;
		}
		final boolean forced = update.mUpdateType == 2;
		new AlertDialog.Builder(activity).setTitle(update.mNewAppVersion).setMessage(update.mUpdateMsg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.mDownloadUrl)));
						if (forced) {
							callback.onCancel();
						} else {
							callback.onComplete();
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (forced) {
							callback.onCancel();
						} else {
							callback.onComplete();
						}
					}
				}).show();
	}

	// ---- navigation ----

	public void startActivity(Activity activity, Class<?> cls) {
		startActivityWithExtras(activity, cls, null);
	}

	public void launchActivity(Activity activity, Class<?> cls) {
		startActivityWithExtras(activity, cls, null);
	}

	public void startActivityWithExtras(Activity activity, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
	}

	public void startActivityWithBundle(Activity activity, Class<?> cls, Bundle extras) {
		startActivityWithExtras(activity, cls, extras);
	}

	public void openActivity(Activity activity, Class<?> cls, Bundle extras) {
		startActivityWithExtras(activity, cls, extras);
	}
}
