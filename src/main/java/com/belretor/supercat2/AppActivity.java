/*
 * Base game activity: each lifecycle step it overrides, and each activity result, is passed to
 * PluginWrapper right after the framework's own handling, so the engine's plugins follow this
 * activity's life.
 */
package com.belretor.supercat2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.plugin.PluginWrapper;

public class AppActivity extends Activity {

    // set by TvActivity before onCreate when the game runs on a TV
    protected boolean isTvController = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginWrapper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginWrapper.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the plugins only through this forward; StartTest expects request
        // code 10001 to arrive as their onActivityResult.
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
