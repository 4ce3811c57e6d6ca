/*
 * Checks that TvActivity, once started, is marked as a TV controller and passes its lifecycle and
 * an activity result to registered plugin listeners in order.
 */
package com.belretor.supercat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.plugin.PluginListener;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void tvActivityStartsAndHandsItsLifeToThePlugins() {
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of every PluginListener method called on it.
        PluginWrapper.addListener((PluginListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PluginListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    // A handler returning null for a primitive boolean method would throw
                    // NullPointerException, so those answer false.
                    return method.getReturnType() == boolean.class ? false : null;
                }));

        ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class).setup();
        TvActivity activity = controller.get();
        assertTrue(activity.isTvController);
        activity.onActivityResult(10001, 0, null);
        controller.pause().stop().destroy();

        // Expected order: setup's resume, the forwarded result, then pause and destroy; stop
        // forwards nothing.
        assertEquals(List.of("onResume", "onActivityResult", "onPause", "onDestroy"), calls);
    }
}
