package com.raltebex.client.view.JsBridgeWebView;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with the yy:// bridge. The page (assets/WebViewJavascriptBridge.js) queues its calls and
 * navigates to yy://__QUEUE_MESSAGE__/; the activity then calls flushMessageQueue, the page answers
 * with yy://return/_fetchQueue/[messages], and handleReturnData runs the handler each message
 * names. A handler's answer goes back to the page as a message with responseId. Messages sent
 * before the page has loaded wait in the startup list.
 */
public class BridgeWebView extends WebView {

	static final String RETURN_PREFIX = "yy://return/";
	static final String FETCH_QUEUE = "_fetchQueue";

	private final Map<String, JsHandler> handlers = new HashMap<String, JsHandler>();
	private List<JsMessage> startupMessage = new ArrayList<JsMessage>();

	public BridgeWebView(Context context) {
		super(context);
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void registerHandler(String handlerName, JsHandler handler) {
		handlers.put(handlerName, handler);
	}

	public List<JsMessage> getStartupMessage() {
		return startupMessage;
	}

	public void setStartupMessage(List<JsMessage> startupMessage) {
		this.startupMessage = startupMessage;
	}

	/** Asks the page for its queued calls; it answers with a yy://return/_fetchQueue/ URL. */
	public void flushMessageQueue() {
		loadUrl("javascript:WebViewJavascriptBridge." + FETCH_QUEUE + "();");
	}

	/** url: yy://return/{function}/{data}, already URL-decoded. */
	public void handleReturnData(String url) {
		String rest = url.substring(RETURN_PREFIX.length());
		int slash = rest.indexOf('/');
		String function = slash < 0 ? rest : rest.substring(0, slash);
		String data = slash < 0 ? "" : rest.substring(slash + 1);
		if (!FETCH_QUEUE.equals(function) || data.length() == 0) {
			return;
		}
		List<JsMessage> messages;
		try {
			messages = JsMessage.parseList(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		for (JsMessage m : messages) {
			JsHandler handler = m.handlerName == null ? null : handlers.get(m.handlerName);
			if (handler != null) {
				handler.handle(m.data, callbackFor(m.callbackId));
			}
		}
	}

	private JsCallback callbackFor(final String callbackId) {
		return new JsCallback() {
			@Override
			public void onCallback(String data) {
				if (callbackId == null) {
					return;
				}
				JsMessage response = new JsMessage();
				response.responseId = callbackId;
				response.responseData = data;
				queueMessage(response);
			}
		};
	}

	private void queueMessage(JsMessage m) {
		if (startupMessage != null) {
			startupMessage.add(m);
		} else {
			dispatchMessage(m);
		}
	}

	/** Hands one message to the page. */
	public void dispatchMessage(JsMessage m) {
		final String js = "javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(m.toJson()) + ");";
		if (Looper.myLooper() == Looper.getMainLooper()) {
			loadUrl(js);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					loadUrl(js);
				}
			});
		}
	}
}
