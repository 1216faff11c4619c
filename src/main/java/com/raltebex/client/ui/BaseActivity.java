/*
 * Base for the app's activities: onCreate stores the application as AppContext and registers the
 * activity with AppManager, and onDestroy removes it again. Pause and resume are forwarded to two
 * analytics SDKs, and result callbacks are forwarded to UMShareAPI. The navigation helpers pair
 * each startActivity or finish with a DialogHelper page transition. requestGeocode runs one
 * reverse-geocoding request on a background thread and posts the outcome to the caller's Handler.
 */
package com.raltebex.client.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltebex.client.bean.GeoCoderInfo;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.network.NetUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.TreeMap;

public abstract class BaseActivity extends Activity{
	 public static final String TAG="BaseActivity";
	 /**
	  * Null until onCreate runs. Subclasses that declare their own appContext field hide this one.
	  */
	 public AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext=(AppContext) getApplication();
		// Registration lets other screens find this activity by class through AppManager; the
		// matching removal is in onDestroy.
		AppManager.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);	
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The MobclickAgent and StatService pause calls pair with the resume calls in onResume.
		MobclickAgent.onPause(this);
		StatService.onPause(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
    /**
     * The Intent and the animation use the passed context, but startActivity is called on this
     * activity.
     */
    public void startActivityAnimated(Activity context,Class<?> activity){
		Intent intent=new Intent(context,activity);
		startActivity(intent);
		DialogHelper.animateNextPage(context);
	}
	
	
	public void startActivityWithBundle(Activity context,Class<?> activity,Bundle bundle){
		Intent intent=new Intent(context,activity);
		intent.putExtras(bundle);
		startActivity(intent);
		DialogHelper.animateNextPage(context);
	}
	
	public void finishActivity(Activity context){
		context.finish();
		// The back transition is applied after finish so it replaces the default exit animation.
		DialogHelper.animateLastPage(context);
	}
	
	public void hideSoftInput(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus is null when no view has focus, and then there is no window token to
		// hide the keyboard from.
		if(imm!=null&&getCurrentFocus()!=null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super handles the default back behaviour; finishActivity then calls finish and plays
		// DialogHelper.animateLastPage.
		finishActivity(this);
	}
	/**
	 * 页面跳转封装
	 * @param activity
	 */
	public void startActivityAnimated(Class<?> activity){
		Intent intent=new Intent(this,activity);
		startActivity(intent);
		DialogHelper.animateNextPage(this);
	}
	
	/**
	 * The handler receives what=300 with the GeoCoderInfo when it parsed and status is 0, and 400
	 * otherwise (obj may be null). It receives 500 with the exception for AppException or
	 * JsonSyntaxException. Any other exception ends the thread without a message.
	 */
	public void requestGeocode(final Handler handler,final double Latitude,final double Longitude){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				StringBuffer location=new StringBuffer();
				// For latitude 39.9 and longitude 116.4, location becomes "39.9,116.4".
				location.append(Latitude).append(",").append(Longitude);
				String geoCoderUrl="http://api.map.baidu.com/geocoder/v2/";
				// TreeMap hands the parameters to buildSignedUrl in sorted key order: ak,
				// location, output, pois.
				TreeMap<String, Object>params=new TreeMap<String, Object>();
				params.put("ak", "YOUR_BAIDU_MAP_AK");
				params.put("output", "json");
				params.put("pois", "1");
				params.put("location", location);
				Message msg=Message.obtain();
				try {
					String urlParam=NetUtil.buildSignedUrl(BaseActivity.this, geoCoderUrl, params);
					String resultStr=NetUtil.doGet(urlParam);
					Gson gson=new Gson();
					GeoCoderInfo geoCoderInfo=gson.fromJson(resultStr, GeoCoderInfo.class);
					if (geoCoderInfo != null && geoCoderInfo.status ==0) {
						msg.what = 300;
						msg.obj = geoCoderInfo;
					}else {
						msg.what = 400;
						msg.obj = geoCoderInfo;
					}
				} catch (AppException e) {
					msg.what = 500;
					msg.obj = e;
				}catch (JsonSyntaxException e) {
					msg.what = 500;
					msg.obj = e;
				}
				// Sent on every handled path; the Handler then delivers it on its own looper
				// thread.
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** attention to this below ,must add this**/
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
