package com.raltebex.client.view.JsBridgeWebView;

/**
 * Sends a handler's answer back to the page call that started it.
 */
public interface JsCallback {

	void onCallback(String data);
}
