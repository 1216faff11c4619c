// Stand-in for the Baidu Map SDK's GeoCoder: forward and reverse geocoding answered over HTTP by the
// geocoder web service at http://api.map.baidu.com/geocoder/v2/ (output=json; reverse: pois=1 and
// location="lat,lng"; forward: address and city). When the system property "raltebex.server" is set
// (e.g. "http://127.0.0.1:8123") the request goes to that scheme and host instead. The JSON answer
// {status, result{location{lat,lng}, addressComponent{province,city,district}}} becomes the result
// object, delivered to the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GeoCoder {

	/** The system property naming the server that answers in place of the web service's host. */
	public static final String SERVER_PROPERTY = "raltebex.server";

	private static final String SERVICE_HOST = "http://api.map.baidu.com";
	private static final String SERVICE_PATH = "/geocoder/v2/";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** Looks up the coordinates of option's address (in its city); the answer goes to onGetGeoCodeResult. */
	public boolean geocode(final GeoCodeOption option) {
		final String query = "output=json&address=" + encode(option.address)
				+ (option.city != null ? "&city=" + encode(option.city) : "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GeoCodeResult result = toGeoCodeResult(query);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}

	/** Looks up the address at option's point; the answer goes to onGetReverseGeoCodeResult. */
	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		final String query = "output=json&pois=1&location="
				+ encode(option.location.latitude + "," + option.location.longitude);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = toReverseGeoCodeResult(query, option.location);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}

	private GeoCodeResult toGeoCodeResult(String query) {
		JSONObject answer;
		try {
			answer = new JSONObject(get(query));
		} catch (IOException e) {
			return new GeoCodeResult(ERRORNO.NETWORK_ERROR);
		} catch (JSONException e) {
			return new GeoCodeResult(ERRORNO.NETWORK_ERROR);
		}
		JSONObject result = answer.optJSONObject("result");
		JSONObject location = result != null ? result.optJSONObject("location") : null;
		if (answer.optInt("status", -1) != 0 || location == null) {
			return new GeoCodeResult(ERRORNO.RESULT_NOT_FOUND);
		}
		GeoCodeResult geoCodeResult = new GeoCodeResult(ERRORNO.NO_ERROR);
		geoCodeResult.location = new LatLng(location.optDouble("lat"), location.optDouble("lng"));
		return geoCodeResult;
	}

	private ReverseGeoCodeResult toReverseGeoCodeResult(String query, LatLng point) {
		JSONObject answer;
		try {
			answer = new JSONObject(get(query));
		} catch (IOException e) {
			return new ReverseGeoCodeResult(ERRORNO.NETWORK_ERROR);
		} catch (JSONException e) {
			return new ReverseGeoCodeResult(ERRORNO.NETWORK_ERROR);
		}
		JSONObject result = answer.optJSONObject("result");
		if (answer.optInt("status", -1) != 0 || result == null) {
			return new ReverseGeoCodeResult(ERRORNO.RESULT_NOT_FOUND);
		}
		ReverseGeoCodeResult reverseResult = new ReverseGeoCodeResult(ERRORNO.NO_ERROR);
		JSONObject location = result.optJSONObject("location");
		reverseResult.location = location != null
				? new LatLng(location.optDouble("lat"), location.optDouble("lng")) : point;
		JSONObject component = result.optJSONObject("addressComponent");
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.province = component != null ? component.optString("province", "") : "";
		detail.city = component != null ? component.optString("city", "") : "";
		detail.district = component != null ? component.optString("district", "") : "";
		reverseResult.addressDetail = detail;
		return reverseResult;
	}

	private static String get(String query) throws IOException {
		String server = System.getProperty(SERVER_PROPERTY);
		String host = server != null && server.trim().length() > 0
				? server.trim().replaceAll("/+$", "") : SERVICE_HOST;
		HttpURLConnection connection = (HttpURLConnection) new URL(host + SERVICE_PATH + "?" + query)
				.openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
