// Stand-in for the cocos2d-x plugin framework: this call reaches the game's script, which is not here; it logs what it got.
package org.cocos2dx.plugin;

import android.util.Log;

public class IAPWrapper {

	public static void onPayResult(InterfaceIAP adapter, int ret, String msg) {
		Log.i("IAPWrapper", "onPayResult " + ret + " " + msg);
	}
}
