package com.raltebex.client.view.JsBridgeWebView;

/**
 * Native handler a page calls by name through the bridge.
 */
public interface JsHandler {

	/** data: what the page sent; callback: sends the answer back to the page. */
	void handle(String data, JsCallback callback);
}
