/*
 * Builds positional tracking URLs for app opens, page views and clicks, and sends each one on its
 * own background thread. countAppOpen has to run first: through initSession it loads or creates
 * the stored user id, sets appOpenTime and caches the device and extra info strings, and countView
 * and countClick refuse to report while appOpenTime is still 0. Views and clicks share userId, the
 * timestamps and clickSeq under the class lock. SKU entries from addSkuAttrs are folded into an
 * order by addOrderAttrs, and the pending orders ride on the next view. bindWebView gives page
 * scripts the same two counters.
 */
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

/**
 * Builds tracking URLs for app opens, page views and clicks and sends them in the background.
 */
public class TrackCore {

	/**
	 * AppTrack's static initializer fills these through setViewUrl and setClickUrl; each request
	 * begins with one of them followed by "?".
	 */
	private static String viewUrlBase = "";
	private static String clickUrlBase = "";

	private static boolean logEnabled = false;
	/**
	 * Cleared inside the lock once the open URL is built, so only the first successful
	 * countAppOpen in a process reports an open.
	 */
	private static boolean openPending = true;

	/**
	 * 1-based click number within the current page view. Each view resets it and countClick stops
	 * reporting after 50.
	 */
	private static int clickSeq = 1;

	/**
	 * Every request carries these values as positional '&'-separated fields, not key=value pairs;
	 * all times are Unix seconds.
	 */
	private static String userId = "-";
	private static String deviceInfo = "-";
	private static String extraInfo = "-";
	/**
	 * appOpenTime also acts as the session flag: it stays 0 until initUserId stores a session.
	 * lastOpenTime holds the time of the previous view or click report.
	 */
	private static long firstOpenTime = 0;
	private static long appOpenTime = 0;
	private static long lastOpenTime = 0;
	private static long currentTime = 0;

	/**
	 * These are copied into extraInfo only once, during countAppOpen, so they must be set before
	 * that call to be reported.
	 */
	private static String version = "-";
	private static String channel = "-";
	private static String sysPara = "-";

	/**
	 * skuIndex and orderIndex number the next entry as sp_sku1, sp_sku2 or sp_order1, sp_order2;
	 * both restart at 1 on reset.
	 */
	private static int skuIndex = 1;
	private static int orderIndex = 1;
	private static StringBuffer skuBuffer = new StringBuffer("");
	private static StringBuffer orderBuffer = new StringBuffer("");
	/**
	 * Set from the activity in initUserId; collectDeviceInfo, getNetworkType and sendRequest read
	 * it, so they rely on countAppOpen having been given an activity.
	 */
	private static Context context = null;
	private static TelephonyManager telephonyManager = null;
	private static DisplayMetrics displayMetrics = null;

	/**
	 * Set whether show log printed in LogCat
	 * 
	 * @param isLogShow
	 */
	public static void setLogShow(boolean isLogShow) {
		logEnabled = isLogShow;
	}

	/**
	 * Set app version
	 * 
	 * @param version not NULL, default is "-"
	 */
	public static void setVersion(String version) {
		// An empty value keeps the current one. Example: "1.2 beta" is stored as "1.2%20beta".
		if (!"".equals(version)) {
			TrackCore.version = urlEncode(version).replaceAll("\\+", "%20");
		}
	}

	/**
	 * Set app distribution channel
	 * 
	 * @param channel not NULL, default is "-"
	 */
	public static void setChannel(String channel) {
		if (!"".equals(channel)) {
			TrackCore.channel = urlEncode(channel).replaceAll("\\+", "%20");
		}
	}

	/**
	 * Set special system parameters
	 * 
	 * @param syspara not NULL, default is "-"
	 */
	public static void setSysPara(String syspara) {
		if (!"".equals(syspara)) {
			TrackCore.sysPara = syspara;
		}
	}

	/**
	 * add parameters for SKU
	 * @param skuAttrMap
	 */
	public static synchronized void addSkuAttrs(Map<String, String> skuAttrMap) {
		StringBuffer skuStrBuffer = new StringBuffer("");
		// Keys are added as given and only values are encoded here. Example: {id: "7 a"} gives
		// "&id=7%20a".
		for (Map.Entry<String, String> entry : skuAttrMap.entrySet()) {
			skuStrBuffer.append("&").append(entry.getKey()).append("=").append(urlEncode(entry.getValue()));
		}
		// The whole entry is encoded again as one value, so {id: "7 a"} becomes
		// "&sp_sku1=%26id%3D7%2520a".
		skuBuffer.append("&sp_sku").append(skuIndex).append("=").append(urlEncode(skuStrBuffer.toString()));
		skuIndex++;
	}

	/**
	 * add parameters for Order,
	 * must be called after addSkuAttrs(Map)
	 * @param orderAttrMap
	 */
	public static synchronized void addOrderAttrs(Map<String, String> orderAttrMap) {
		StringBuffer orderStrBuffer = new StringBuffer("");
		for (Map.Entry<String, String> entry : orderAttrMap.entrySet()) {
			orderStrBuffer.append("&").append(entry.getKey()).append("=").append(urlEncode(entry.getValue()));
		}
		// The order takes every SKU added since the previous order as its skulist. The SKU buffer
		// is then reset, so the next order starts again at sp_sku1.
		orderStrBuffer.append("&skulist=").append(urlEncode(skuBuffer.toString()));
		orderBuffer.append("&sp_order").append(orderIndex).append("=").append(urlEncode(orderStrBuffer.toString()));
		orderIndex++;
		resetSkuAttrs();
	}

	/**
	 * Bind MCMonitor with WebView
	 * 
	 * @param webView
	 * 			exposes the JavaScript object window.oa_AppTrack with
	 * 			countView(pageTopic,pageTitle,pageOzprm,webViewTopic) and
	 * 			countClick(pageTopic,pageTitle,clkObjName,pageOzprm,webViewTopic);
	 * 			webViewTopic is reported as "oawt" in front of pageOzprm.
	 */
	public static void bindWebView(WebView webView) {
		// Scripts reach this object as window.oa_AppTrack; the @JavascriptInterface annotation is
		// what exposes each method to page scripts on current Android versions.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void countView(String pageTopic, String pageTitle, String pageOzprm, String webViewTopic) {
				// Example: webViewTopic "home" with pageOzprm "cate-1" gives "oawt=home&cate-1".
				// If pageOzprm already starts with '&', no second separator is added.
				TrackCore.countView(pageTopic, pageTitle, "oawt=" + webViewTopic + (pageOzprm.startsWith("&") ? "" : "&") + pageOzprm);
			}

			@JavascriptInterface
			public void countClick(String pageTopic, String pageTitle, String clkObjName, String pageOzprm, String webViewTopic) {
				TrackCore.countClick(pageTopic, pageTitle, clkObjName, "oawt=" + webViewTopic + (pageOzprm.startsWith("&") ? "" : "&") + pageOzprm);
			}
		}, "oa_AppTrack");
	}

	/**
	 * App onCreate
	 * @param activity must not be null, otherwise nothing is reported
	 */
	public static void countAppOpen(Activity activity) {
		try {
			if (openPending) {
				// The throw goes to the catch below before openPending is cleared, so a later call
				// with a real activity can still report the open.
				if (null == activity) {
					Log.e("SZ_AppMonitor", "Please init SZ_AppMonitor with the param \"Activity\"");
					throw new RuntimeException();
				}
				initSession(activity);
				String monitorUrl;
				synchronized (TrackCore.class) {
					StringBuffer urlBuffer = new StringBuffer(viewUrlBase + "?");
					urlBuffer.append(userId);
					urlBuffer.append("&" + currentTime);
					urlBuffer.append("&" + lastOpenTime);
					urlBuffer.append("&" + appOpenTime);
					urlBuffer.append("&" + firstOpenTime);
					// An open has no page: the topic is "-" and buildOzprm("", "") yields
					// "ozprm=%26oatitle%3D-".
					urlBuffer.append("&" + encodeTopic("-"));
					urlBuffer.append("&" + deviceInfo);
					urlBuffer.append("&" + extraInfo);
					urlBuffer.append("&" + buildOzprm("", ""));
					monitorUrl = urlBuffer.toString();
					openPending = false;
				}
				sendRequest(monitorUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page view
	 * 
	 * @param pageTopic equal with countView
	 * @param pageTitle class name of the Activity
	 * @param pageOzprm for example: user_group=100&cate-123&brand-456&oatitle-abc
	 */
	public static void countView(String pageTopic, String pageTitle, String pageOzprm) {
		try {
			// Without a session the throw lands in the catch, which only prints the trace, so no
			// view is sent.
			if (0 == appOpenTime) {
				Log.e("SZ_AppMonitor", "Please init SZ_AppMonitor with the method \"countAppOpen\"");
				// Orders are cleared even when the view was refused.
				synchronized (TrackCore.class) {
					resetOrderAttrs();
				}
				throw new RuntimeException();
			}
			String monitorUrl;
			synchronized (TrackCore.class) {
				currentTime = System.currentTimeMillis() / 1000;
				// Pending orders are appended to pageOzprm, or replace it when it is null or
				// empty. They are cleared right after, so a later view does not repeat them.
				if (null != pageOzprm && !pageOzprm.equals("")) {
					pageOzprm += "&" + orderBuffer.toString();
				} else {
					pageOzprm = orderBuffer.toString();
				}
				resetOrderAttrs();
				StringBuffer urlBuffer = new StringBuffer(viewUrlBase + "?");
				urlBuffer.append(userId);
				urlBuffer.append("&" + currentTime);
				urlBuffer.append("&" + lastOpenTime);
				urlBuffer.append("&" + appOpenTime);
				urlBuffer.append("&" + firstOpenTime);
				urlBuffer.append("&" + encodeTopic(pageTopic));
				urlBuffer.append("&" + deviceInfo);
				urlBuffer.append("&" + extraInfo);
				urlBuffer.append("&" + buildOzprm(pageOzprm, pageTitle));
				monitorUrl = urlBuffer.toString();
				// The next request measures from this view, and clicks on the new page are
				// numbered from 1 again.
				lastOpenTime = currentTime;
				clickSeq = 1;
			}
			sendRequest(monitorUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Click event tracked
	 * 
	 * @param pageTopic should equal to other interfaces
	 * @param pageTitle class name of the Activity
	 * @param clkObjName format is like:"ctrlcode*app_tag*value*rank*node*objcode*undefined"
	 *            Params are separated by character "*", null or empty gives:"-*app_tag*0*0*-*-"
	 * @param pageOzprm eg:user_group=100&cate-123&brand-456&oatitle-abc
	 */
	public static void countClick(String pageTopic, String pageTitle, String clkObjName, String pageOzprm) {
		try {
			if (0 == appOpenTime) {
				Log.e("SZ_AppMonitor", "Please init SZ_AppMonitor with the method \"countAppOpen\"");
				throw new RuntimeException();
			}
			String monitorUrl = "";
			synchronized (TrackCore.class) {
				currentTime = System.currentTimeMillis() / 1000;
				StringBuffer urlBuffer = new StringBuffer(clickUrlBase + "?");
				// at most 50 clicks are reported per page view
				if (clickSeq <= 50) {
					// Post-increment: the first click after a view is sent with number 1, and the
					// counter then stands at 2.
					urlBuffer.append(clickSeq++);
					urlBuffer.append("&" + userId);
					urlBuffer.append("&" + currentTime);
					urlBuffer.append("&" + lastOpenTime);
					urlBuffer.append("&" + appOpenTime);
					urlBuffer.append("&" + firstOpenTime);
					urlBuffer.append("&" + encodeTopic(pageTopic));
					urlBuffer.append("&" + encodeClickName(clkObjName));
					urlBuffer.append("&" + deviceInfo);
					urlBuffer.append("&" + extraInfo);
					urlBuffer.append("&" + buildOzprm(pageOzprm, pageTitle));
					monitorUrl = urlBuffer.toString();
					lastOpenTime = currentTime;
				}
			}
			sendRequest(monitorUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected static void setViewUrl(String viewUrl) {
		// sendRequest later turns every '+' in the URL into %20; escaping the base first keeps a
		// literal plus in it.
		viewUrlBase = viewUrl.replaceAll("\\+", "%2B");
	}

	protected static void setClickUrl(String clickUrl) {
		clickUrlBase = clickUrl.replaceAll("\\+", "%2B");
	}

	/* Common methods*/
	/**
	 * init the user parameters
	 * @param activity
	 */
	private static void initSession(Activity activity) {
		// The order matters: initUserId sets context, which collectDeviceInfo needs, and
		// collectExtraInfo copies version, channel and sysPara as they stand now.
		initUserId(activity);
		collectDeviceInfo(activity);
		collectExtraInfo();
	}

	/**
	 * create a new userID when first time use the app
	 * @param activity
	 */
	private static void initUserId(Activity activity) {
		try {
			context = activity.getApplicationContext();
			// The check on appOpenTime means only the first successful call sets up a session.
			// currentTime is set one second before now and becomes appOpenTime.
			if (null != context && 0 == appOpenTime) {
				currentTime = System.currentTimeMillis() / 1000 - 1;
				// The file in the app's private files directory holds one line,
				// "userId&firstOpenTime". If it cannot be created, appOpenTime stays 0 and later
				// views and clicks are refused.
				File activateFile = context.getFileStreamPath("monitor_SZ.txt");
				if (!activateFile.exists()) {
					if (activateFile.createNewFile()) {
						firstOpenTime = currentTime;
						appOpenTime = currentTime;
						Random random = new Random();
						// The id is "u", the hex of firstOpenTime multiplied by 1000000, a dot,
						// and a random number from 0 to 999.
						userId = "u" + Long.toHexString(firstOpenTime * 1000000) + "." + random.nextInt(1000);
						BufferedWriter bw = new BufferedWriter(new FileWriter(activateFile));
						bw.write(userId + "&" + firstOpenTime + "\n");
						bw.flush();
						bw.close();
					}
				} else {
					BufferedReader br = new BufferedReader(new FileReader(activateFile));
					String fileContent = br.readLine();
					// An empty first line leaves appOpenTime at 0. A line with no '&' makes
					// array[1] throw, and the outer catch leaves the session unset.
					if (fileContent != null && !"".equals(fileContent)) {
						String[] array = fileContent.split("&");
						userId = array[0];
						firstOpenTime = Long.parseLong(array[1]);
						appOpenTime = currentTime;
					}
					br.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void collectDeviceInfo(Activity activity) {
		//get mobile default information
		String ozmt = android.os.Build.BRAND + " " + android.os.Build.MODEL;// Product
		String ozos = "Android " + android.os.Build.VERSION.RELEASE;//OS and OS Version
		displayMetrics = activity.getResources().getDisplayMetrics();
		// Height comes before width, e.g. "1920*1080".
		String ozscr = displayMetrics.heightPixels + "*" + displayMetrics.widthPixels;//Screen
		String oznt = getNetworkType();//Network type
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String ozno = telephonyManager.getNetworkOperator();//Network operator

		deviceInfo = "&ozos=" + ozos + "&ozscr=" + ozscr + "&oznt=" + oznt + "&ozno=" + ozno + "&ozmt=" + ozmt;
		// The key=value list is encoded as a whole so it fills a single positional slot of the
		// URL.
		deviceInfo = urlEncode(deviceInfo);
	}

	private static void collectExtraInfo() {
		// Like deviceInfo, this is one encoded slot; sysPara is encoded here for the first time.
		extraInfo = "&ozav=" + version + "&ozch=" + channel + "&" + sysPara;
		extraInfo = urlEncode(extraInfo);
	}

	/**
	 * send the HTTP request in a background thread when a network is connected
	 * @param urlStr
	 */
	private static void sendRequest(final String urlStr) {
		// Each request gets its own thread. openConnection only prepares the connection; the
		// network is contacted at getInputStream, and only when a connected active network exists.
		// Errors are dropped silently, and the URL is logged only after the response has been
		// read.
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlStr.replaceAll("\\+", "%20"));
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(3000);
					ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = connManager.getActiveNetworkInfo();
					if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
						try {
							InputStream is = connection.getInputStream();
							try {
								// At most 1024 bytes of the response are read, and they are
								// discarded.
								is.read(new byte[1024]);
							} finally {
								is.close();
							}
						} finally {
							connection.disconnect();
						}
						if (logEnabled) {
							Log.i("SZ_AppMonitor", urlStr);
						}
					}
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				}
			}
		}.start();
	}

	/**
	 * get network type
	 * @return the active network type name, or "-"
	 */
	private static String getNetworkType() {
		String result = "";
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		if (null != netInfo) {
			// Gives the active network's type name, for example "WIFI" or "MOBILE", and "-" when
			// there is no active network.
			result = netInfo.getTypeName();
		}
		if (null == result || "".equals(result)) {
			result = "-";
		}
		return result;
	}

	public static String buildOzprm(String pageOzprm, String pageTitle) {
		String ozprm;
		if (null == pageTitle || "".equals(pageTitle)) {
			pageTitle = "-";
		}
		if (null == pageOzprm || "".equals(pageOzprm)) {
			pageOzprm = "";
		}
		// Example: ("cate-1", "Main") becomes "cate-1&oatitle=Main". It does not start with '&',
		// so one is prefixed, giving "ozprm=%26cate-1%26oatitle%3DMain".
		pageOzprm += "&oatitle=" + pageTitle;
		if (pageOzprm.startsWith("&") || "".equals(pageOzprm)) {
			ozprm = "ozprm=" + urlEncode(pageOzprm);
		}
		else {
			ozprm = "ozprm=" + urlEncode("&" + pageOzprm);
		}
		return ozprm;
	}

	public static String encodeTopic(String pageTopic) {
		if (null == pageTopic || "".equals(pageTopic)) {
			pageTopic = "-";
		}
		return urlEncode(pageTopic);
	}

	public static String encodeClickName(String clkNameOrDesc) {
		if (null == clkNameOrDesc || "".equals(clkNameOrDesc)) {
			clkNameOrDesc = "-*app_tag*0*0*-*-";
		}
		else {
			// When there are fewer than six '*'-separated fields, the default tail is appended.
			// Example: "btn" becomes "btn*app_tag*0*0*-*-".
			String[] eltArray = clkNameOrDesc.split("\\*");
			if (6 > eltArray.length) {
				clkNameOrDesc += "*app_tag*0*0*-*-";
			}
		}
		return urlEncode(clkNameOrDesc);
	}

	private static void resetSkuAttrs() {
		skuBuffer = new StringBuffer("");
		skuIndex = 1;
	}

	private static void resetOrderAttrs() {
		// Clearing orders also clears any unassigned SKUs. Both public callers hold the class lock
		// while doing so.
		resetSkuAttrs();
		orderBuffer = new StringBuffer("");
		orderIndex = 1;
	}

	private static String urlEncode(String value) {
		try {
			// Encodes as UTF-8 with spaces as %20. If UTF-8 is reported as unsupported, the input
			// is returned unchanged.
			value = URLEncoder.encode(value, "utf8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
}
