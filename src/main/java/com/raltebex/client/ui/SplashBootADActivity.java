/*
 * Shows a cached boot ad full screen for four seconds, then opens MainActivity, and in the same
 * launch refreshes which ad to show next time. onCreate reads the last ad URL from the IMG_URL
 * preferences. If external storage is mounted and a file named by the URL's hashCode exists under
 * the user's ImageLoaderCach directory, it decodes that file into the ImageView; otherwise it
 * opens MainActivity at once. loadAdData meanwhile requests ad info for the screen size on an
 * AsyncTask, which stores the new URL (or an empty one on failure) and loads the image when it
 * isn't cached.
 */
package com.raltebex.client.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.IntentUtils;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashBootADActivity extends BaseActivity {

	private ImageView adImageView;
	private TreeMap<String, Object> requestParams;
	private SharedPreferences prefs;
	private String localImagePath;
	private AppContext appContext;

	/**
	 * The callback handles no messages; the handler only carries the delayed start of MainActivity
	 * and is cleared in onDestroy.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();
		adImageView = new ImageView(SplashBootADActivity.this);
		adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		setContentView(adImageView);
		Boolean isHaveSD = "mounted".equals(Environment
				.getExternalStorageState());

		prefs = getSharedPreferences("IMG_URL", MODE_PRIVATE);
		String img_url = prefs.getString("img_url", "");
		// img_url was read above, so a URL fetched by this call takes effect only on a later
		// launch.
		loadAdData();
		if (!StringUtils.isEmpty(img_url)) {
			if (isHaveSD) {
				// Must match the path built in fetchAdInfo: app directory, user id,
				// "/ImageLoaderCach/", then the URL's hashCode, which can be negative, so the file
				// name may start with a minus sign.
				localImagePath = ApiUrls.APP_DIR
						+ appContext.getUserInfo().user_id
						+ "/ImageLoaderCach/" + img_url.hashCode();

				File file = new File(localImagePath);
				if (file.exists()) {
					try {
						adImageView
								.setImageBitmap(BitmapFactory
										.decodeFile(localImagePath));
						// 延迟四秒
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								openMainActivity();
							}
						}, 4000);
					} catch (Exception e) {
						e.printStackTrace();
						openMainActivity();
					}

				} else {
					openMainActivity();
				}
			} else {
				// 没有sd卡
				openMainActivity();
			}
		} else {
			openMainActivity();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending four-second runnable so it cannot start MainActivity after this
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	private void openMainActivity() {
		Intent intent = new Intent(SplashBootADActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing keeps the ad screen out of the back stack.
		finish();
	}

	/**
	 * 获取广告信息
	 */
	private void loadAdData() {

		// 无网络时由onCreate负责跳转主页
		if (NetUtil.isNetworkAvailable(SplashBootADActivity.this)) {
			// The map is reused across calls and cleared, so each request carries just width and
			// height.
			if (requestParams == null) {
				requestParams = new TreeMap<String, Object>();
			} else {
				requestParams.clear();
			}
			requestParams.put("width", IntentUtils.getDisplayMetrics(SplashBootADActivity.this).widthPixels);
			requestParams.put("height", IntentUtils.getDisplayMetrics(SplashBootADActivity.this).heightPixels);
			new AdFetchTask().execute(NetUtil.buildUrl(SplashBootADActivity.this, ApiUrls.BOOT_AD,
					requestParams));
		}

	}

	// 从json里获取广告数据
	protected String fetchAdInfo(String... params) {
		String jsonStr = null;
		SharedPreferences.Editor editor = prefs
				.edit();
		try {
			// Runs on the AsyncTask's background thread. The response is expected to hold a
			// "result" object with "img_url" and a top-level "success" integer.
			jsonStr = NetUtil.httpGet(params[0]);
			JSONObject jObject = new JSONObject(jsonStr);

			JSONObject jo1 = jObject.getJSONObject("result");
			if (jo1.has("img_url")) {
				String img_url = jObject.getJSONObject("result").get("img_url")
						.toString();
				// 读取返回结果
				int success = jObject.getInt("success");

				// A URL is stored only when success is 1 and it is non-empty. Every other outcome,
				// including the caught network and JSON errors, stores an empty string, so the
				// next onCreate goes straight to MainActivity.
				if (success == 1) {

					if (!StringUtils.isEmpty(img_url)) {

						editor.putString("img_url", img_url);
						editor.commit();

						String imagepath = ApiUrls.APP_DIR + appContext.getUserInfo().user_id
								+ "/ImageLoaderCach/" + img_url.hashCode();

						File file = new File(imagepath);
						// The image is fetched only when no file exists at the same path that
						// onCreate checks.
						if (file.exists() == false) {
							ImageLoaderHelper.display(img_url, adImageView,
									ImageLoaderHelper.buildOptions(0, true));
						}

					} else {
						editor.putString("img_url", "");
						editor.commit();
					}
				} else {

					editor.putString("img_url", "");
					editor.commit();
				}
			} else {
				editor.putString("img_url", "");
				editor.commit();
			}

		} catch (AppException e) {

			e.printStackTrace();
			editor.putString("img_url", "");
			editor.commit();
		} catch (JSONException e) {

			e.printStackTrace();
			editor.putString("img_url", "");
			editor.commit();
		}
		// Always returns null, and the task defines no onPostExecute, so nothing consumes the
		// result.
		return null;
	}

	class AdFetchTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchAdInfo(params);
		}

	}
}
