package com.raltebex.client.view.JsBridgeWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One bridge message. From the page: handlerName, data and (when it waits for an answer)
 * callbackId. To the page: responseId (the call's callbackId) and responseData.
 */
public class JsMessage {

	public String callbackId;
	public String responseId;
	public String responseData;
	public String data;
	public String handlerName;

	public String toJson() {
		JSONObject object = new JSONObject();
		try {
			object.putOpt("callbackId", callbackId);
			object.putOpt("responseId", responseId);
			object.putOpt("responseData", responseData);
			object.putOpt("data", data);
			object.putOpt("handlerName", handlerName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/** The page's message queue: a JSON array of messages. */
	public static List<JsMessage> parseList(String json) throws JSONException {
		List<JsMessage> list = new ArrayList<JsMessage>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			JsMessage m = new JsMessage();
			m.callbackId = object.optString("callbackId", null);
			m.responseId = object.optString("responseId", null);
			m.responseData = object.optString("responseData", null);
			m.data = object.optString("data", null);
			m.handlerName = object.optString("handlerName", null);
			list.add(m);
		}
		return list;
	}
}
