// Stand-in for the cocos2d-x plugin framework (the game engine, not rebuilt here).
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Relays each lifecycle call to every added listener in the order they were added, passing the
 * init context cast to Activity.
 */
public class PluginWrapper {

	private static final List<PluginListener> sListeners = new ArrayList<PluginListener>();
	private static Context sContext;

	public static void init(Context context) {
		sContext = context;
	}

	public static void addListener(PluginListener listener) {
		sListeners.add(listener);
	}

	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void onResume() {
		for (PluginListener l : sListeners) {
			l.onResume((Activity) sContext);
		}
	}

	public static void onPause() {
		for (PluginListener l : sListeners) {
			l.onPause((Activity) sContext);
		}
	}

	public static void onDestroy() {
		for (PluginListener l : sListeners) {
			l.onDestroy((Activity) sContext);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (PluginListener l : sListeners) {
			l.onActivityResult(requestCode, resultCode, data);
		}
	}
}
