// Stand-in for the cocos2d-x plugin framework: runs a line of the game's script, which is not here; it logs the line.
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

public class PluginHelper {

	public static void doJScript(Context context, String script) {
		Log.i("PluginHelper", "doJScript " + script);
	}
}
