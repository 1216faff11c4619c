package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.TestServer;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.observer.ObserverHub;
import com.raltebex.client.observer.bean.PayResultObserverBean;
import com.raltebex.client.view.JsBridgeWebView.BridgeWebView;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web page container: the page loads through the redirect, and the bridge calls the page makes do their work. */
@RunWith(TestRunner.class)
public class WebViewActivityTest {

	/**
	 * The screen is opened with this page, which reaches the view wrapped in the redirect URL as
	 * back_url.
	 */
	private static final String PAGE = "http://m.store.example/act/index.htm";

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@After
	public void settings() {
		// Cleared after every test, so a location or platform set by one test does not reach the
		// next.
		System.clearProperty("raltebex.location");
		System.clearProperty("raltebex.social.installed");
	}

	private ActivityController<WebViewActivity> controller;
	private WebViewActivity activity;
	private BridgeWebView webView;
	/**
	 * The URL the view loaded when opened: the redirect URL, not PAGE.
	 */
	private String pageUrl;

	/** Opens the page as MainHomeFragment does, and lets it finish loading. */
	private void open() {
		Intent intent = new Intent().putExtra("web_url", PAGE).putExtra("isShowBottom", true);
		controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		activity = controller.get();
		webView = (BridgeWebView) activity.findViewById(R.id.webView);
		pageUrl = shadowOf(webView).getLastLoadedUrl();
		// The shadow web view loads nothing, so the page-finished callback is fired by hand with
		// the URL actually loaded.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, pageUrl);
	}

	/** The page calls a bridge handler: it navigates to yy://return/_fetchQueue/[message]. */
	private void call(String handler, String data) throws Exception {
		// The callbackId lets answer() match the reply; every call uses cb_1, so only the latest
		// reply can be read.
		JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_1");
		String url = "yy://return/_fetchQueue/" + URLEncoder.encode(new JSONArray().put(message).toString(), "UTF-8");
		// true means the client took the URL as a bridge message instead of letting the view load
		// it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
	}

	/** The answer the page got for cb_1 (the last script run in the page), or null. */
	private JSONObject answer() throws Exception {
		// The reply is the last javascript: URL loaded; any other last URL means no reply yet, so
		// null is returned.
		String js = shadowOf(webView).getLastLoadedUrl();
		String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
		if (js == null || !js.startsWith(prefix)) {
			return null;
		}
		// Drops the prefix and the two characters that end the call, leaving the quoted string
		// argument; wrapping it in [ ] lets JSONArray undo the quoting. The result is a message
		// whose responseData is itself JSON text, so it is parsed once more.
		String quoted = js.substring(prefix.length(), js.length() - 2);
		JSONObject message = new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
		assertEquals("cb_1", message.getString("responseId"));
		return new JSONObject(message.getString("responseData"));
	}

	private String nextStarted() {
		Intent next = shadowOf(activity).peekNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void aStorePageLoadsThroughTheRedirect() {
		open();
		Uri loaded = Uri.parse(pageUrl);
		assertTrue(pageUrl.startsWith(ApiUrls.REDIRECT_URL + "?"));
		// The launch URL comes back intact as the back_url query parameter.
		assertEquals(PAGE, loaded.getQueryParameter("back_url"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.webviewbottom).getVisibility());
	}

	@Test
	public void thePaidOrderIsToldToThePage() throws Exception {
		open();
		call("PAY_PAGE", "{\"orderId\":\"5001\"}");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5001", next.getStringExtra("order_id"));

		// what PayOrderActivity announces once the order is paid by WeChat
		ObserverHub.notifyObservers(new PayResultObserverBean("5001", 1));
		// The notice is answered to the page under the pending cb_1 with status 1, the order id
		// and the pay method; no result travels back through the pay screen.
		JSONObject answer = answer();
		assertEquals(1, answer.getInt("status"));
		assertEquals("5001", answer.getJSONObject("results").getString("orderId"));
		assertEquals("weChat", answer.getJSONObject("results").getString("payMethod"));
	}

	@Test
	public void theSwitchedLocationIsToldToThePage() throws Exception {
		open();
		call("SWITCH_LOCATION_PAGE", "");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChangePositionActivity.class.getName(), next.getComponent().getClassName());

		// The page gets back this property's latitude, city and district, but a street that is not
		// among the property's fields.
		System.setProperty("raltebex.location", "39.9099,116.4603,北京市,北京市,朝阳区,建国门外大街");
		final ChangePositionActivity change = Robolectric.buildActivity(ChangePositionActivity.class, next).setup().get();
		change.findViewById(R.id.location_layout).performClick();
		// The reply reaches the web screen without any result being handed back, so the test polls
		// answer() until it appears.
		Places.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return answer() != null;
			}
		});
		JSONObject location = answer().getJSONObject("results");
		assertEquals("国贸大厦", location.getString("street"));
		assertEquals("北京市", location.getString("city"));
		assertEquals("朝阳区", location.getString("district"));
		assertEquals("39.9099", location.getString("latitude"));
	}

	@Test
	public void aSharedPageGoesToTheChosenPlatform() throws Exception {
		// Set before open(), with WeChat as the installed platform the share goes to.
		System.setProperty("raltebex.social.installed", "WEIXIN");
		open();
		call("SHARE", "{\"title\":\"周末特惠\",\"content\":\"满100减20\",\"link\":\"http://m.store.example/act/1.htm\",\"thumbnail\":\"\"}");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.ll_share1).performClick();
		Places.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertFalse(dialog.isShowing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLoginLinkLogsInAgainThenReloadsThePage() throws Exception {
		Places.login();
		open();
		// the user has gone on to the "mine" page of the site, which asks for a login
		String mine = "http://m.store.example/user/mine.htm";
		webView.loadUrl(ApiUrls.REDIRECT_URL + "?back_url=" + URLEncoder.encode(mine, "UTF-8"));
		// The login URL is consumed: the stored user is logged out, and the login screen is
		// started instead of the site's login page.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://m.store.example/user/login.htm"));
		assertFalse(Places.app().isLoggedIn());
		assertEquals(UserLoginActivity.class.getName(), nextStarted());

		Places.login();
		// Resuming reloads through the redirect for the page before the login link, mine rather
		// than PAGE, now with the user's id 1.
		controller.pause().resume();
		Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		assertTrue(loaded.toString().startsWith(ApiUrls.REDIRECT_URL + "?"));
		assertEquals(mine, loaded.getQueryParameter("back_url"));
		assertEquals("1", loaded.getQueryParameter("user_id"));
	}

	@Test
	public void aPageOfAnotherSiteGetsNoAnswerFromTheBridge() throws Exception {
		open();
		// the user follows a link on the page to another site, whose page then calls the bridge
		String other = "http://news.other.test/page.htm";
		// false means the view loads the other site itself; the start and finish callbacks then
		// tell the client that this page is showing.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, other));
		shadowOf(webView).getWebViewClient().onPageStarted(webView, other, null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, other);
		call("PAY_PAGE", "{\"orderId\":\"5001\"}");
		// The same PAY_PAGE call that opens the pay screen on PAGE starts nothing here.
		assertNull(nextStarted());
	}

	@Test
	public void bindPhoneAsksALoggedInUserForTheNumber() throws Exception {
		User user = new User();
		user.user_id = 1;
		// A stored user with only id 1 set; the handler then shows the bind dialog.
		Places.app().saveUser(user);
		open();
		call("BIND_PHONE_PAGE", "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("绑定手机号", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
	}

	@Test
	public void thePickedAddressIsToldToThePage() throws Exception {
		Places.login();
		open();
		call("ADDRESS_LIST_PAGE", "{\"addressId\":\"1\"}");
		// Unlike the pay and location screens, this one is started for a result, because the pick
		// comes back through receiveResult.
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(UserGetGoodAddressInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("address_id"));

		final UserGetGoodAddressInfoActivity addresses = Robolectric.buildActivity(UserGetGoodAddressInfoActivity.class, next).setup().get();
		final ListView list = (ListView) addresses.findViewById(R.id.history_address_info);
		Places.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list holds more rows than its header and footer, that is, until
				// the addresses have loaded.
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		// a tap on the first address (the row after the pull header)
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts visible rows only: with one header and first visible position 0, the
		// first address is child 1.
		View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and then an up at the same point 50 ms later make a tap, so the list's own touch
		// handling selects the row.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(addresses.isFinishing());
		// The picked address is handed to the web screen by hand, as Robolectric does not pass
		// results between the two.
		shadowOf(activity).receiveResult(next, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());

		JSONObject address = answer();
		assertEquals("1", address.getString("addressId"));
		assertEquals("建国路88号", address.getString("street"));
		assertEquals("3号楼1201", address.getString("address"));
		assertEquals("张三", address.getString("consignee"));
		assertEquals("13800000001", address.getString("mobile"));
	}

	@Test
	public void aNavButtonShowsThatMainTab() throws Exception {
		final int[] tab = { -1 };
		// The handler set on the app records the what of each message the web screen sends it.
		Places.app().setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				tab[0] = msg.what;
			}
		});
		open();
		// NAV_4 arrives as what 3, and the web screen closes.
		call("NAV_4", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, tab[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void goodsAndShopLinksOpenThoseScreens() throws Exception {
		open();
		call("GOODS_DETAIL_PAGE", "{\"shopId\":1,\"goodsId\":1001}");
		Intent goods = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
		// The page's numbers become int extras here, while the older interface below passes the
		// shop id as the string "2".
		assertEquals(1, goods.getIntExtra("shop_id", 0));
		assertEquals(1001, goods.getIntExtra("goods_id", 0));

		// the older pages call window.android.getStringOnAndroid(json)
		WebViewActivity.JsBridgeInterface android = (WebViewActivity.JsBridgeInterface) shadowOf(webView).getJavascriptInterface("android");
		// The object registered under the name android is called directly, as the page would call
		// it.
		android.getStringOnAndroid("{\"tag\":\"shopDetail\",\"params\":\"2\"}");
		// Polled, since the start need not be seen as soon as the call returns.
		Places.until(new Callable<Boolean>() {
			public Boolean call() {
				return nextStarted() != null;
			}
		});
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra("shop_id"));
	}
}
