// Stand-in for the QX ad SDK (an ad service, not rebuilt here): it keeps and logs what is shown,
// and always holds one cached rewarded video, which it plays through the listener.
package com.belretor.qxad;

import android.app.Activity;
import android.util.Log;

import com.belretor.qxad.ads.AdListener;
import com.belretor.qxad.data.AdBase;

import java.util.HashMap;
import java.util.Map;

public class SDKAgent {

	private static final String TAG = "SDKAgent";

	/** What is on screen now, by kind: banner, interstitial, native. */
	public static final Map<String, String> shown = new HashMap<String, String>();

	private static void show(String kind, String what) {
		shown.put(kind, what);
		Log.i(TAG, "show " + kind + " " + what);
	}

	public static void showBanner(Activity activity, int align) {
		show("banner", "align " + align);
	}

	public static void hideBanner(Activity activity) {
		shown.remove("banner");
		Log.i(TAG, "hide banner");
	}

	public static void showInterstitial(Activity activity, String posId) {
		show("interstitial", "at " + posId);
	}

	public static void showNative(Activity activity, int width, int height, int x, int y) {
		show("native", width + "x" + height + " at " + x + "," + y);
	}

	public static boolean hasVideo() {
		return true;
	}

	public static void showVideo(Activity activity, AdListener listener) {
		AdBase ad = new AdBase();
		Log.i(TAG, "play video");
		listener.onAdShow(ad);
		listener.onRewarded(ad);
		listener.onAdClosed(ad);
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}
}
