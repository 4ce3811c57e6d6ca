/*
 * Fragment base for a web pay page. A subclass assigns fyWebView and supplies getUrl, and
 * onViewCreated loads that URL; setWebSeting enables JavaScript and registers FYPayBridge under
 * BRIDGE_NAME. The bridge turns each call's JSON arguments into a map on the calling thread, then
 * posts loadMethod to the main thread, where subclasses override it to act on named actions.
 */
package com.obdavex.youli.platform.web.pay;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A web page hosted in the caller's activity. The page's script calls
 * window.FYPayBridge.callMethod(functionName, argsJson); each call reaches loadMethod on the main thread.
 */
public abstract class FYPayBasePage extends Fragment {

	public static final String BRIDGE_NAME = "FYPayBridge";

	protected WebView fyWebView;

	public FYPayBasePage(Context context) {
		super();
	}

	/** The JavaScript bridge the page's script calls. */
	public class FYPayBridge {

		@JavascriptInterface
		public void callMethod(final String functionName, String argsJson) {
			final Map<String, Object> args = new HashMap<String, Object>();
			try {
				// Null or empty arguments count as an empty object, so loadMethod still runs, with
				// an empty map.
				JSONObject json = new JSONObject(argsJson == null || argsJson.isEmpty() ? "{}" : argsJson);
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					args.put(key, json.get(key));
				}
			} catch (JSONException e) {
				Log.e("FYPlatform", "bad arguments for " + functionName + ": " + argsJson, e);
				// Malformed JSON drops the call after logging; loadMethod never sees it.
				return;
			}
			// JavaScript interface methods run on a WebView thread, not the main one, so the post
			// lets loadMethod touch views and the activity.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					loadMethod(functionName, args);
				}
			});
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	protected void setWebSeting(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new FYPayBridge(), BRIDGE_NAME);
	}

	public void loadMethod(String functionName, Map args) {
		Log.d("FYPlatform", "loadMethod " + functionName + " " + args);
	}

	public abstract String getUrl();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// fyWebView must already be assigned by this point, or this throws NullPointerException.
		fyWebView.loadUrl(getUrl());
	}
}
