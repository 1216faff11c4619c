package com.a.a;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Map;

/**
 * The static block below hands both base URLs to TrackCore when this class is initialized, so they
 * are in place before any method here forwards a call.
 */
public class AppTrack {
	static String viewUrl = "http://tracker.example/acnt;A1;APP_ID;*;VIEW_TOKEN_PLACEHOLDER;";
	static String clickUrl = "http://tracker.example/ajcnt;A1;APP_ID;*;CLICK_TOKEN_PLACEHOLDER;";

	static {
		// TrackCore's base URLs stay empty until this runs, so its methods called without ever
		// touching AppTrack build URLs with no host.
		TrackCore.setViewUrl(viewUrl);
		TrackCore.setClickUrl(clickUrl);
	}

	/**
	 * Set whether show log printed in LogCat, default is false
	 * 
	 * @param isLogShow
	 */
	public static void setLogShow(boolean isLogShow) {
		TrackCore.setLogShow(isLogShow);
	}

	/**
	 * Set app version
	 * 
	 * @param version not NULL, default is "-"
	 */
	public static void setVersion(String version) {
		// Version, channel and system parameters are copied into the report only by countAppOpen,
		// so set them before that call.
		TrackCore.setVersion(version);
	}

	/**
	 * Set app distribution channel
	 * 
	 * @param channel not NULL, default is "-"
	 */
	public static void setChannel(String channel) {
		TrackCore.setChannel(channel);
	}

	/**
	 * Set special system parameters,
	 * for example,firstlogintime-4&strategy-22&producer-7&testtype-7&userlevel-1&isvip-3&fb-1&favorite_brand-1&favorite_cate-3&wised-1&newuser-6&oadstlist_v-53
	 * 
	 * @param syspara not NULL, default is "-"
	 */
	public static void setSysPara(String syspara) {
		TrackCore.setSysPara(syspara);
	}
	/**
	 * add parameters for SKU
	 * @param skuAttrMap key-value
	 */
	public static void addSkuAttrs(Map<String, String> skuAttrMap) {
		TrackCore.addSkuAttrs(skuAttrMap);
	}

	/**
	 * add parameters for Order,must be called after addSkuAttrs(Map)
	 * @param orderAttrMap key-value
	 */
	public static void addOrderAttrs(Map<String, String> orderAttrMap) {
		// An order takes every SKU added since the previous order as its skulist and then clears
		// the SKU list. SKUs added after it belong to the next order.
		TrackCore.addOrderAttrs(orderAttrMap);
	}

	/**
	 * Bind MCMonitor with WebView
	 * @param webView
	 * exposes the JavaScript object window.oa_AppTrack with
	 * countView(pageTopic,pageTitle,pageOzprm,webViewTopic) and
	 * countClick(pageTopic,pageTitle,clkObjName,pageOzprm,webViewTopic);
	 * webViewTopic is reported as "oawt" in front of pageOzprm.
	 */
	public static void bindWebView(WebView webView) {

		TrackCore.bindWebView(webView);
	}

	/**
	 * App onCreate
	 * call on onCreate() method in the main Activity
	 * @param activity must not be null, otherwise nothing is reported
	 */
	public static void countAppOpen(Activity activity) {
		// Only the first call that gets a non-null activity reports anything. Views and clicks are
		// dropped until this call has loaded or created the user record.
		TrackCore.countAppOpen(activity);
	}

	/**
	 * Page view
	 * call on MainActivity.onCreate or other Activity.onCreate
	 * @param pageTopic page name, "-" if null or empty
	 */
	public static void countView(String pageTopic) {
		// An empty title is sent as "oatitle=-". The only other extras are any pending order
		// attributes.
		TrackCore.countView(pageTopic, "", "");
	}
	/**
	 * Page view with other monitor info
	 * @param pageTopic
	 * @param pageOzprm for example: user_group=100&cate-123&brand-456&oatitle-abc
	 */
	public static void countViewWithOzprm(String pageTopic, String pageOzprm) {
		TrackCore.countView(pageTopic, "", pageOzprm);
	}

	/**
	 * Page view with pageTopic,pageTitle,and other monitor info
	 * 
	 * @param pageTopic
	 * @param pageTitle class name of the Activity
	 * @param pageOzprm for example: user_group=100&cate-123&brand-456&oatitle-abc
	 */
	public static void countViewWithTitle(String pageTopic, String pageTitle, String pageOzprm) {
		TrackCore.countView(pageTopic, pageTitle, pageOzprm);
	}

	/**
	 * Click event tracked
	 * add the method in onClick or other comparable method
	 * 
	 * @param pageTopic should be same as Page view
	 * @param clkObjName format is like:"ctrlcode*app_tag*value*rank*node*objcode*undefined"
	 *            Params are separated by character "*", null or empty gives:"-*app_tag*0*0*-*-"
	 */
	public static void countClick(String pageTopic, String clkObjName) {
		// A click is reported only while no more than 50 clicks have been counted since the last
		// page view.
		TrackCore.countClick(pageTopic, "", clkObjName, "");
	}

	/**
	 * Click event tracked with other monitor info
	 * @param pageTopic
	 * @param clkObjName
	 * @param pageOzprm for example: user_group=100&cate-123&brand-456&oatitle-abc
	 */
	public static void countClickWithOzprm(String pageTopic, String clkObjName, String pageOzprm) {
		TrackCore.countClick(pageTopic, "", clkObjName, pageOzprm);
	}

	/**
	 * Click event tracked with pageTopic, pageTitle and other monitor info
	 * 
	 * @param pageTopic
	 * @param pageTitle class name of the Activity
	 * @param clkObjName
	 * @param pageOzprm for example: user_group=100&cate-123&brand-456&oatitle-abc
	 */
	public static void countClickWithTitle(String pageTopic, String pageTitle, String clkObjName, String pageOzprm) {
		TrackCore.countClick(pageTopic, pageTitle, clkObjName, pageOzprm);
	}
}
