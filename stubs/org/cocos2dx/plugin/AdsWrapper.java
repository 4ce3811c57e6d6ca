// Stand-in for the cocos2d-x plugin framework: these calls reach the game's script, which is not here; each logs what it got.
package org.cocos2dx.plugin;

import android.util.Log;

public class AdsWrapper {

	public static void onAdsResult(InterfaceAds adapter, int code, String msg, int extra) {
		Log.i("AdsWrapper", "onAdsResult " + code + " " + msg + " " + extra);
	}

	public static void onPlayerGetPoints(InterfaceAds adapter, int points, String msg, int extra) {
		Log.i("AdsWrapper", "onPlayerGetPoints " + points + " " + msg + " " + extra);
	}
}
