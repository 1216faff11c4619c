package com.raltebex.client.view.JsBridgeWebView;

import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Runs a script from the app's assets in a page (the bridge's page side).
 */
public class JsBridgeScripts {

	private JsBridgeScripts() {
	}

	public static void loadLocalJs(WebView view, String path) {
		String js = assetText(view, path);
		if (js != null) {
			view.loadUrl("javascript:" + js);
		}
	}

	private static String assetText(WebView view, String path) {
		InputStream in = null;
		try {
			in = view.getContext().getAssets().open(path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// One line: the script has no line comments.
			while ((line = reader.readLine()) != null) {
				sb.append(line.trim()).append(' ');
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
