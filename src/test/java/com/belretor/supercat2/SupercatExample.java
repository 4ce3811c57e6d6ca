/*
 * Drives the app end to end as the game and page scripts would: the activity the TV launcher
 * intent resolves to, then the ads plugin, the IAP plugin and the web pay page. step first drains
 * the main looper, so work posted by the previous step, such as bridge calls, runs and logs above
 * the next heading.
 */
package com.belretor.supercat2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.obdavex.youli.platform.control.FYListenerHolder;
import com.obdavex.youli.platform.model.FYOrderInfo;
import com.obdavex.youli.platform.model.FYPayInfo;
import com.obdavex.youli.platform.web.pay.FYPayBasePage;
import com.obdavex.youli.platform.web.pay.FYPayPage;

import java.util.HashMap;
import java.util.Hashtable;

import org.cocos2dx.plugin.AdsAdapter;
import org.cocos2dx.plugin.IAPManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: a short run of the app on a TV under Robolectric, kept out of the plain test run.
 * It plays the game script's part and prints the log. Run it with: mvn -q test -Dtest=SupercatExample
 */
@RunWith(RobolectricTestRunner.class)
public class SupercatExample {

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Hashtable<String, String> info(String... keysAndValues) {
        Hashtable<String, String> t = new Hashtable<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            t.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return t;
    }

    private static void step(String what) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("--- " + what);
    }

    @Test
    public void run() throws Exception {
        // Routes android.util.Log output to standard out so the run prints the whole log.
        ShadowLog.stream = System.out;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Picks the manifest activity declared for the leanback launcher category; with none, tv
        // is null and the next line throws.
        ResolveInfo tv = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        step("the TV launcher starts " + tv.activityInfo.name);
        // The class is known only by name at run time, hence Class.forName; setup runs create,
        // start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(tv.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();

        step("the engine loads the ads plugin; the script shows each ad type and hides the banner");
        AdsAdapter ads = new AdsAdapter(activity);
        for (String type : new String[] {"0", "1", "2", "3"}) {
            // Types 0 to 3 are banner, interstitial, rewarded video and native, as AdsAdapterTest
            // checks.
            ads.showAds(info("type", type, "info", "pos_level_end"), 0);
        }
        ads.hideAds(info("type", "0"));

        step("the engine loads the IAP plugin; the script sets it up");
        IAPManager iap = new IAPManager(activity);
        // IAPID carries the billing public key.
        iap.configDeveloperInfo(info("IAPID", "base64-public-key"));
        step("the script asks the prices");
        iap.getPriceStr("coins_small;coins_big;no_ads");
        // The price reply can arrive from another thread, as IAPManagerTest's polling shows, so
        // the run waits before moving on.
        Thread.sleep(500);
        step("the player buys coins");
        iap.payForProduct(info("ProductID", "coins_small"));
        step("the player restores");
        // Restore as product id asks for the owned non-consumables instead of a purchase.
        iap.payForProduct(info("ProductID", "Restore"));
        step("the app hosts the web pay page");

        // The listener is set before the page exists so that its callbacks print.
        FYListenerHolder.getInstence().setListener(new FYListenerHolder.FYPayListener() {
            public void paySuccess() { System.out.println("listener: paySuccess"); }
            public void payCancel() { System.out.println("listener: payCancel"); }
            public void payFailure() { System.out.println("listener: payFailure"); }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", "100 coins");
        params.put("amount", "6.00");
        FYPayPage page = new FYPayPage(activity, new FYPayInfo(params));
        // commitNow attaches the fragment at once, so its view and WebView exist on the next line.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView web = page.getView().findViewById(R.id.fyPayInfoWebView);
        System.out.println("page loads " + shadowOf(web).getLastLoadedUrl());
        // The bridge object setWebSeting registered, fetched so the run can call it as the page's
        // script would.
        FYPayBasePage.FYPayBridge bridge = (FYPayBasePage.FYPayBridge) shadowOf(web).getJavascriptInterface(FYPayBasePage.BRIDGE_NAME);
        step("the page's script sends the order id");
        // callMethod only posts; the next step's idle runs the action.
        bridge.callMethod("getOrderIdAction", "{\"orderId\":\"ORD-1001\"}");
        step("the page's script reports success");
        bridge.callMethod("paySuccessAction", "{}");
        step("order id " + FYOrderInfo.getInstance().getOrderId() + "; the page's script closes the page");
        bridge.callMethod("payCloseAction", "{}");
        step("the end");
        // payCloseAction is expected to finish the host activity, which FYPayPageTest checks.
        System.out.println("activity finishing: " + activity.isFinishing());
    }
}
