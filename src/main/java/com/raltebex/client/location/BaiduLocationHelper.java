/*
 * Wraps a Baidu LocationClient that is configured and started in start(). Each valid fix is passed
 * on to whichever sink the constructor supplied: a Handler message and/or the BaiduMap location
 * layer and camera. The inner listener asks again when it gets no usable fix and stops the client
 * after the first valid one. stop, stopAndUnregister and restart act on the client that start()
 * created, so they do nothing useful before start() is called.
 */
package com.raltebex.client.location;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

/**
 * 百度定位提供方
 */
public class BaiduLocationHelper {

	public static final String TAG = "BmapLocationClient";
	public LocationClient locationClient;
	public MyLocationListener locationListener;
	
	public Vibrator vibrator;
	/**
	 * 地图实例，提供地图基本操作接口
	 */
	public BaiduMap baiduMap;
	
	// 接收定位结果的Handler
	private Handler handler;
	/**
	 * 地理编码检索的实例
	 */
	GeoCoder geoCoder = null;
	private Context context;

	/**
	 * This constructor sets neither a handler nor a map, so fixes are received but passed nowhere.
	 */
	public BaiduLocationHelper(Context context) {
		this.context = context;
	}

	/**
	 * 获取位置后更新地图的构造器
	 */
	public BaiduLocationHelper(Context context, BaiduMap baiduMap) {
		this.context = context;
		this.baiduMap = baiduMap;
	}

	public BaiduLocationHelper(Context context, Handler msgHandler) {
		this.context = context;
		this.handler = msgHandler;
	}

	/**
	 * Every call builds a new client and listener and replaces the fields; it uses bd09ll
	 * coordinates, a 2000 ms request interval, address details and high-accuracy mode.
	 */
	public void start(Context context) {
		this.locationClient = new LocationClient(context); // 实例化LocationClient类
		// 观察百度定位SDK的运行状态
		this.locationListener = new MyLocationListener();
		locationClient.registerLocationListener(this.locationListener);

		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");// 返回国测局经纬度坐标系：gcj02百度墨卡托坐标系：bd09经纬度坐标系：bd09ll
		option.setScanSpan(2000);// 设置发起定位请求的时间间隔为2000ms
		option.setProdName("优选商城"); // setProdName：产品名称，该设置用于设置该api唯一标识
		option.setIsNeedAddress(true); // 返回当前位置详细信息
		option.setAddrType("all");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式

		locationClient.setLocOption(option);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		locationClient.start();
	}
	public class MyLocationListener implements BDLocationListener {
		private static final String TAG = "MyLocationListener";

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result, or a latitude equal to Double.MIN_VALUE, counts as no fix, and a new
			// request is made instead of a result being delivered.
			if (location == null || location.getLatitude() == Double.MIN_VALUE) {
				// 没有定位到有效位置，重新请求
				locationClient.requestLocation();
			} else {
				if (handler != null) {
					Message msg = Message.obtain();
					// Receivers must check what == 100 and cast obj to BDLocation.
					msg.what = 100;
					msg.obj = location;
					handler.sendMessage(msg);
				}
				// 设置定位数据
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				if (baiduMap != null) {
					baiduMap.setMyLocationData(locData);
					// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
					baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
							MyLocationConfiguration.LocationMode.NORMAL, true, null));
					LatLng center = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
							.newLatLng(center);
					if (mapStatusUpdate != null) {
						baiduMap.animateMapStatus(mapStatusUpdate);
					}
				}
				// After a valid fix, updates stop; restart() is needed to get another one.
				locationClient.stop();
			}
		}
	}

	public void stop() {
		if (locationClient != null) {
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
		}
	}

	/**
	 * Unlike stop(), this also requires the listener to be set before it stops and unregisters.
	 */
	public void stopAndUnregister() {
		if (locationClient != null && locationListener != null) {
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationListener);
		}
	}

	/**
	 * Starts the existing client again, keeping its options and listener.
	 */
	public void restart() {
		if (locationClient != null) {
			locationClient.start();
		} else {
			Log.v("LocSDK5", "locClient is null or not started");
		}
	}
}
