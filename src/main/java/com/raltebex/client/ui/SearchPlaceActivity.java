/*
 * Looks up the caller's place text on a background thread and shows it as a tappable row once it
 * is found. The worker builds the geocoder request, parses the JSON with Gson and posts a Message
 * to the handler, which runs on the main thread and updates the views. The code is 300 for a hit,
 * 400 when the service status is not 0 or nothing was parsed, and 500 on a network or parse
 * failure. placeLocation is written only by the handler on a hit and read by onClick, and the
 * place row is made visible only on that path.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltebex.client.bean.GeoCoderInfo;
import com.raltebex.client.bean.LocationInfo;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

/**
 * 搜索地点: opened by ChangePositionActivity with extra "query". The place is looked up with the
 * Baidu geocoder (address=query); tapping it sends the same CHANGE_LOCATON_INFO broadcast
 * (name, latitude, longitude) as ChangePositionActivity, stores it as the app's location and
 * closes both screens.
 */
public class SearchPlaceActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Text from the caller's "query" extra; it serves as the title, the geocoder address, the
	 * shown place name and the broadcast name.
	 */
	private String query;
	private TextView placeText;
	private TextView tipText;
	private GeoCoderInfo.GeoCoderLocation placeLocation;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// For code 500 msg.obj is null, so the what test must come first; && stops before
		// info.result is read. A 400 or 500 reply only rewrites the tip text.
		public void handleMessage(Message msg) {
			GeoCoderInfo info = (GeoCoderInfo) msg.obj;
			if (msg.what == 300 && info.result != null && info.result.location != null) {
				placeLocation = info.result.location;
				placeText.setText(query);
				placeText.setVisibility(View.VISIBLE);
				tipText.setVisibility(View.GONE);
			} else {
				tipText.setText("没有找到“" + query + "”，请换个地址试试");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_place);
		query = getIntent().getStringExtra("query");
		((TextView) findViewById(R.id.titile_text)).setText(query);
		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		placeText = (TextView) findViewById(R.id.tv_place);
		placeText.setOnClickListener(this);
		tipText = (TextView) findViewById(R.id.tv_place_tip);
		// The lookup starts after the views are bound because the handler writes to placeText and
		// tipText.
		searchPlace();
	}

	private void searchPlace() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A TreeMap hands the parameters to buildSignedUrl sorted by key.
				TreeMap<String, Object> params = new TreeMap<String, Object>();
				params.put("ak", "YOUR_BAIDU_MAP_AK");
				params.put("output", "json");
				params.put("address", query);
				Message msg = Message.obtain();
				try {
					String url = NetUtil.buildSignedUrl(SearchPlaceActivity.this, "http://api.map.baidu.com/geocoder/v2/", params);
					GeoCoderInfo info = new Gson().fromJson(NetUtil.doGet(url), GeoCoderInfo.class);
					// Gson returns null for an empty body, and that case maps to 400 like a
					// non-zero status.
					msg.what = info != null && info.status == 0 ? 300 : 400;
					msg.obj = info;
				} catch (AppException e) {
					// obj stays null for 500.
					msg.what = 500;
				} catch (JsonSyntaxException e) {
					msg.what = 500;
				}
				// The handler was created on the main thread, so its views are touched there and
				// not on this worker.
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_place) {
			Intent intent = new Intent();
			intent.setAction("CHANGE_LOCATON_INFO");
			// setPackage limits the broadcast to receivers inside this app.
			intent.setPackage(getPackageName());
			intent.putExtra("name", query);
			intent.putExtra("longitude", placeLocation.lng);
			intent.putExtra("latitude", placeLocation.lat);
			sendBroadcast(intent);
			// the place becomes the app's location, as a picked address does (AddressListAdapter)
			LocationInfo location = new LocationInfo();
			location.setCustom_latitude(placeLocation.lat);
			location.setCustom_longitude(placeLocation.lng);
			location.setStreet(query);
			appContext.locationReady = true;
			appContext.setChangeLocation(location);
			// ChangePositionActivity sits below this screen; finishing it through AppManager
			// returns the user past both screens.
			if (AppManager.getInstance().getActivity(ChangePositionActivity.class) != null) {
				AppManager.getInstance().getActivity(ChangePositionActivity.class).finish();
			}
			finish();
		} else if (v.getId() == R.id.titile_left_imageview) {
			finishActivity(this);
		}
	}
}
