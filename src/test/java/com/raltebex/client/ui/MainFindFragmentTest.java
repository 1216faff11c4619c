/*
 * Hosts the discover fragment in a bare FragmentActivity and checks its WebView. The first load
 * goes to the redirect URL, carrying the find page as back_url. The WebViewClient turns app links
 * into activity starts, and the page's JavaScript interface named android opens the shake screen.
 * Each test must call open() first, because open() sets host and webView.
 */
package com.raltebex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.lordebex.raltebex.R;
import com.raltebex.client.TestRunner;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.fragment.MainFindFragment;
import com.raltebex.client.zxing.CaptureActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The "discover" tab (hosted by no screen yet): the find page through the redirect; its links and calls open app screens. */
@RunWith(TestRunner.class)
public class MainFindFragmentTest {

	/**
	 * Set by open(). next() reads the started intents from it.
	 */
	private FragmentActivity host;
	private WebView webView;

	private void open() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		MainFindFragment fragment = new MainFindFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Idling the main looper runs the committed transaction, so getView() is non-null on the
		// next line.
		shadowOf(Looper.getMainLooper()).idle();
		webView = (WebView) fragment.getView().findViewById(R.id.webView);
	}

	private Intent next() {
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void theFindPageLoadsAndItsLinksOpenAppScreens() {
		open();
		Uri loaded = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		// Checking for the '?' makes sure the redirect carries a query, which is where back_url is
		// read from.
		assertTrue(loaded.toString().startsWith(ApiUrls.REDIRECT_URL + "?"));
		assertEquals(ApiUrls.FIND_PAGE_URL, loaded.getQueryParameter("back_url"));

		// true means the client handled the link itself, so the WebView does not load it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ApiUrls.BASE_URL + "/find/shake.htm"));
		assertEquals(ShakeActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ApiUrls.BASE_URL + "/find/discern?k=counterfeit"));
		Intent scan = next();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The counterfeit link opens the scanner and tells it through fromActivity which kind of
		// scan to do.
		assertEquals("防伪码", scan.getStringExtra("fromActivity"));
	}

	@Test
	public void thePagesShakeCallOpensShake() throws Exception {
		open();
		MainFindFragment.JsBridge android = (MainFindFragment.JsBridge) shadowOf(webView).getJavascriptInterface("android");
		// The bridge takes a JSON string whose tag picks the action.
		android.getStringOnAndroid("{\"tag\":\"shake\"}");
		final Intent[] started = new Intent[1];
		// The started intent is not read at once. It is polled until one appears, and the poll
		// keeps it in started[0].
		Places.until(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = next();
				return started[0] != null;
			}
		});
		assertEquals(ShakeActivity.class.getName(), started[0].getComponent().getClassName());
	}
}
