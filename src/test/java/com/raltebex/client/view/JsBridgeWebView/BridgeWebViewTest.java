package com.raltebex.client.view.JsBridgeWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.raltebex.client.TestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(TestRunner.class)
public class BridgeWebViewTest {

	@Test
	public void pageMessageRunsTheNamedHandlerAndItsAnswerGoesBackToThePage() {
		BridgeWebView webView = new BridgeWebView(RuntimeEnvironment.getApplication());
		webView.setStartupMessage(null); // page loaded, as WebViewActivity does in onPageFinished
		// Anonymous handlers can only capture final variables, so they write into this array: slot
		// 0 for THIRD_PARTY_APPS, slot 1 for NAV_1.
		final String[] received = new String[2];
		webView.registerHandler("THIRD_PARTY_APPS", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				received[0] = data;
				callback.onCallback("{\"is_have_qq\":\"false\"}");
			}
		});
		// This handler is a control: the message does not name it, so its slot must stay null.
		webView.registerHandler("NAV_1", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				received[1] = data;
			}
		});

		// handlerName picks the handler, data "{}" is passed through unchanged, and callbackId
		// cb_7 ties the answer to this request.
		webView.handleReturnData("yy://return/_fetchQueue/[{\"handlerName\":\"THIRD_PARTY_APPS\",\"data\":\"{}\",\"callbackId\":\"cb_7\"}]");

		assertEquals("{}", received[0]);
		assertEquals(null, received[1]);
		String js = shadowOf(webView).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative("));
		// The reply is embedded in a JavaScript string literal, so its quotes arrive escaped; the
		// Java literal here stands for \"responseId\":\"cb_7\".
		assertTrue(js, js.contains("\\\"responseId\\\":\\\"cb_7\\\""));
		assertTrue(js, js.contains("is_have_qq"));
	}
}
