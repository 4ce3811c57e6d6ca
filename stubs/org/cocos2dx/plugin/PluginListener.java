// Stand-in for the cocos2d-x plugin framework (the game engine, not rebuilt here).
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

public interface PluginListener {
	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onStop(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onDestroy(Activity activity);

	void onRestart(Activity activity);

	void onNewIntent(Activity activity, Intent intent);

	boolean onKeyUp(int keyCode, KeyEvent event);

	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
