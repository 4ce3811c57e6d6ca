/*
 * Hosts FYPayPage in AppActivity and checks the signed gateway URL it loads, the sign on its own,
 * the empty URL without pay info, how each script action reaches FYOrderInfo or the
 * FYListenerHolder listener, and the back key. call reaches the page through its registered bridge
 * and then drains the main looper, because the bridge only posts its work.
 */
package com.obdavex.youli.platform.web.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.belretor.supercat2.AppActivity;
import com.obdavex.youli.platform.control.FYListenerHolder;
import com.obdavex.youli.platform.help.FYPlatformUtils;
import com.obdavex.youli.platform.model.FYOrderInfo;
import com.obdavex.youli.platform.model.FYPayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
public class FYPayPageTest {

    /**
     * Listener calls in the order they arrive.
     */
    private final List<String> heard = new ArrayList<>();
    private AppActivity activity;

    @Before
    public void host() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The holder is process-wide, so each test installs a listener writing to its own list.
        FYListenerHolder.getInstence().setListener(new FYListenerHolder.FYPayListener() {
            public void paySuccess() { heard.add("paySuccess"); }
            public void payCancel() { heard.add("payCancel"); }
            public void payFailure() { heard.add("payFailure"); }
        });
    }

    private FYPayPage show(FYPayInfo info) {
        // Null picks the constructor that takes no pay info.
        FYPayPage page = info == null ? new FYPayPage(activity) : new FYPayPage(activity, info);
        // commitNow runs the fragment to its view at once, so fyWebView exists and has loaded its
        // URL when this returns.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private static void call(FYPayPage page, String function, String args) {
        ((FYPayBasePage.FYPayBridge) shadowOf(page.fyWebView).getJavascriptInterface("FYPayBridge")).callMethod(function, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> p = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            p.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return p;
    }

    @Test
    public void pageLoadsTheSignedGatewayUrl() {
        FYPayPage page = show(new FYPayInfo(params("subject", "100 coins", "amount", "6.00")));
        assertEquals(View.GONE, page.getView().findViewById(com.belretor.supercat2.R.id.fyPayInfoBarClose).getVisibility());
        // Keys come sorted, "100 coins" is encoded as 100%20coins, and sign, the MD5 checked
        // below, is appended last and is not part of the signed text.
        assertEquals("https://pay.example/pay?amount=6.00&subject=100%20coins&sign=716d23e0fd09d742663e31c142137beb",
                shadowOf(page.fyWebView).getLastLoadedUrl());
        // Sorted as amount, orderNo, subject whatever order the map was filled in.
        assertEquals("https://pay.example/pay?amount=1.00&orderNo=A7&subject=Cat&sign=7dd07ffa8336e83024da7ae1a2a492a2",
                shadowOf(show(new FYPayInfo(params("orderNo", "A7", "subject", "Cat", "amount", "1.00"))).fyWebView).getLastLoadedUrl());
    }

    @Test
    public void signIsTheMd5OfTheSortedParametersAndKey() {
        // md5("amount=6.00&subject=100 coins&key=demo-app-key"), worked out with md5sum
        assertEquals("716d23e0fd09d742663e31c142137beb",
                FYPlatformUtils.generateSign(params("subject", "100 coins", "amount", "6.00"), "demo-app-key"));
    }

    @Test
    public void pageWithoutPayInfoLoadsAnEmptyUrl() {
        // With no pay info the loaded URL is empty, not even the gateway address.
        assertEquals("", shadowOf(show(null).fyWebView).getLastLoadedUrl());
    }

    @Test
    public void scriptActionsReachTheCaller() {
        FYPayPage page = show(new FYPayInfo(params("amount", "6.00")));
        call(page, "getOrderIdAction", "{\"orderId\":\"ORD-42\"}");
        // getOrderIdAction stores its orderId argument in the shared FYOrderInfo.
        assertEquals("ORD-42", FYOrderInfo.getInstance().getOrderId());
        call(page, "payCancelAction", "{}");
        call(page, "payFailureAction", "{}");
        call(page, "paySuccessAction", "{}");
        // Cancel, failure and success actions map one to one onto the listener, in call order.
        assertEquals(List.of("payCancel", "payFailure", "paySuccess"), heard);
        call(page, "payCloseAction", "{}");
        // payCloseAction finishes the host activity.
        assertTrue(activity.isFinishing());
    }

    /** View's own key dispatch, which calls the key listener; Robolectric's WebView has no engine behind its own. */
    @ForType(View.class)
    interface ViewKeys {
        /**
         * Direct runs View's real dispatchKeyEvent rather than the shadow's, so the page's key
         * listener is reached.
         */
        @Direct
        boolean dispatchKeyEvent(KeyEvent event);
    }

    @Test
    public void backKeyReportsFailureUnlessPaid() {
        FYPayPage page = show(new FYPayInfo(params("amount", "6.00")));
        ViewKeys keys = reflector(ViewKeys.class, page.fyWebView);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        keys.dispatchKeyEvent(back);
        // Back before any success reports a failure.
        assertEquals(List.of("payFailure"), heard);
        call(page, "paySuccessAction", "{}");
        keys.dispatchKeyEvent(back);
        // After paySuccessAction, back reports nothing more.
        assertEquals(List.of("payFailure", "paySuccess"), heard);
    }
}
