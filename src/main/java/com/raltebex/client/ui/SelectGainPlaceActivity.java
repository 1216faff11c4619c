/*
 * Asks for reverse geocoding around one coordinate and lists the returned points of interest for
 * picking. loadPlaces chooses the coordinate, and requestGeocode answers through geocodeHandler.
 * The handler rebuilds two parallel lists: places holds the points and names holds the
 * "name\naddress" labels the ArrayAdapter shows. The item listener indexes places by list
 * position, so both lists must keep the same length and order.
 */
package com.raltebex.client.ui;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.raltebex.client.bean.GeoCoderInfo;
import com.raltebex.client.bean.LocationInfo;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.StringUtils;
import com.lordebex.raltebex.R;

/**
 * Picks the delivery place for AddAddressInfoActivity: the places near the current location
 * (reverse geocoding through BaseActivity.requestGeocode). A tap returns result code 1 with
 * the extras "name", "latitude" and "longitude".
 */
public class SelectGainPlaceActivity extends BaseActivity implements View.OnClickListener {

	/** The result code AddAddressInfoActivity reads. */
	public static final int RESULT_PLACE_SELECTED = 1;

	private TextView hintText;
	private ListView placeList;
	private final List<GeoCoderInfo.Pois> places = new ArrayList<GeoCoderInfo.Pois>();
	/**
	 * Backing list of the ArrayAdapter, filled in step with places.
	 */
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_gain_place);
		findViewById(R.id.titile_left_imageview).setOnClickListener(this);
		((TextView) findViewById(R.id.titile_text)).setText(R.string.select_place_title);
		hintText = (TextView) findViewById(R.id.tv_place_hint);
		placeList = (ListView) findViewById(R.id.lv_places);
		// The adapter shows names itself, so refilling names and calling notifyDataSetChanged
		// redraws the list.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		placeList.setAdapter(adapter);
		placeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GeoCoderInfo.Pois poi = places.get(position);
				Intent data = new Intent();
				data.putExtra("name", poi.name);
				// point.y is read as latitude and point.x as longitude.
				data.putExtra("latitude", poi.point.y);
				data.putExtra("longitude", poi.point.x);
				// The result is set before finishing so the caller receives it.
				setResult(RESULT_PLACE_SELECTED, data);
				finishActivity(SelectGainPlaceActivity.this);
			}
		});
		loadPlaces();
	}

	/** Near the current fix, else near the saved location; nothing when neither is known. */
	private void loadPlaces() {
		AppContext appContext = (AppContext) getApplication();
		BDLocation location = appContext.getCurrentLocation();
		LocationInfo info = appContext.getLocationInfo();
		if (location != null) {
			// A live fix takes precedence over the saved custom location.
			requestGeocode(geocodeHandler, location.getLatitude(), location.getLongitude());
		} else if (info != null && !StringUtils.isEmpty(info.getCustom_latitude())
				&& !StringUtils.isEmpty(info.getCustom_longitude())) {
			// The saved coordinates are strings and are parsed only after both were found
			// non-empty.
			requestGeocode(geocodeHandler, Double.parseDouble(info.getCustom_latitude()),
					Double.parseDouble(info.getCustom_longitude()));
		} else {
			hintText.setText(R.string.select_place_no_location);
		}
	}

	/** requestGeocode answers 300 (obj GeoCoderInfo), 400 (no result) or 500 (error in obj). */
	private Handler geocodeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Both lists are cleared on every reply, so a 400 or 500 leaves the list empty.
			places.clear();
			names.clear();
			if (msg.what == 300) {
				GeoCoderInfo info = (GeoCoderInfo) msg.obj;
				if (info.result != null && info.result.pois != null) {
					for (GeoCoderInfo.Pois poi : info.result.pois) {
						// Points without coordinates are skipped because the tap handler reads
						// point.x and point.y.
						if (poi.point != null) {
							places.add(poi);
							names.add(poi.name + "\n" + poi.addr);
						}
					}
				}
			} else if (msg.what == 500 && msg.obj instanceof AppException) {
				((AppException) msg.obj).makeToast(SelectGainPlaceActivity.this);
			}
			// Any reply that adds no point, such as 400, shows the empty text.
			hintText.setText(places.isEmpty() ? R.string.select_place_empty : R.string.select_place_hint);
			adapter.notifyDataSetChanged();
			return true;
		}
	});

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titile_left_imageview) {
			finishActivity(this);
		}
	}
}
