// Stand-in for the Baidu Location SDK's LocationClient: a device stand-in. The fix it reports comes from
// the Java system property "raltebex.location" = "lat,lng[,province[,city[,district[,street]]]]"
// (e.g. "39.98,116.31,北京市,北京市,海淀区,中关村大街"). While the property is unset there is no fix and
// nothing is reported. Fixes are delivered to the registered listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** The system property that holds the device's position. */
	public static final String LOCATION_PROPERTY = "raltebex.location";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			report();
			if (started && option.scanSpan >= 1000) {
				mainHandler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/** Starts locating: the first fix is posted at once, then one every scan span (when it is 1000 ms or more). */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		mainHandler.post(scan);
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(scan);
	}

	/** Asks a started client for one more fix. */
	public void requestLocation() {
		if (!started) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					report();
				}
			}
		});
	}

	private void report() {
		BDLocation location = readFix();
		if (location == null) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	/** Reads the fix from the setting, or null when it is unset or not "lat,lng[,...]". */
	private BDLocation readFix() {
		String value = System.getProperty(LOCATION_PROPERTY);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String[] parts = value.split(",", 6);
		if (parts.length < 2) {
			return null;
		}
		BDLocation location = new BDLocation();
		try {
			location.latitude = Double.parseDouble(parts[0].trim());
			location.longitude = Double.parseDouble(parts[1].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (option.needAddress) {
			location.province = part(parts, 2);
			location.city = part(parts, 3);
			location.district = part(parts, 4);
			location.street = part(parts, 5);
		}
		return location;
	}

	private static String part(String[] parts, int index) {
		return index < parts.length ? parts[index].trim() : null;
	}
}
