/*
 * Tests IAPManager's billing flow through IabHelper, whose static owned map and paidPayload each
 * test sets and reads: with no paidPayload a purchase is canceled, with PAYLOAD it succeeds, with
 * another value it fails authenticity. Pay results are read as IAPWrapper log lines and script
 * calls as PluginHelper lines; checks before a purchase run in the order initialized, ready,
 * network.
 */
package org.cocos2dx.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belretor.supercat2.AppActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.plugin.IAPManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest {

    /**
     * The developer payload a purchase must carry to pass the authenticity check; any other value,
     * such as forged, fails it.
     */
    private static final String PAYLOAD = "examplestudiopayload";

    private ActivityController<AppActivity> controller;
    private IAPManager iap;

    @Before
    public void start() throws Exception {
        // Owned items and the paid payload are static too, so each test clears them.
        IabHelper.owned.clear();
        IabHelper.paidPayload = null;
        // billing readiness is process-wide in IAPManager: each test starts from a new process's state
        Field ready = IAPManager.class.getDeclaredField("purchaseReady");
        ready.setAccessible(true);
        // Null target because the field is static.
        ready.set(null, false);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        iap = new IAPManager(controller.get());
    }

    private static Hashtable<String, String> info(String... keysAndValues) {
        Hashtable<String, String> t = new Hashtable<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            t.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return t;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setUpBilling() {
        iap.configDeveloperInfo(info("IAPID", "base64-public-key"));
        // Setup finishes through work posted to the main looper, so it only completes once the
        // looper is drained.
        idle();
    }

    private String pay(String... keysAndValues) {
        iap.payForProduct(info(keysAndValues));
        idle();
        List<String> results = logs("IAPWrapper");
        return results.get(results.size() - 1);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void setUpAsksTheGameForItsPriceList() {
        setUpBilling();
        // Finishing setup makes the game script ask for its price list.
        assertEquals(List.of("doJScript vee.IAPMgr.getServicePriceList();"), logs("PluginHelper"));
    }

    @Test
    public void unpaidPurchaseFails() {
        setUpBilling();
        // No paidPayload means the purchase comes back as a user cancel, response 1.
        assertEquals("onPayResult 1 Error purchasing: IabResult: User canceled. (response: 1)", pay("ProductID", "coins_small"));
    }

    @Test
    public void checksAnswerBeforeAnyPurchase() {
        assertEquals("onPayResult 1 Purchase is not initialized or has been disposed.", pay("ProductID", "coins_small"));
        iap.configDeveloperInfo(info("IAPID", "base64-public-key"));
        // Running a single task starts setup without finishing it, so the next purchase finds the
        // plugin not ready.
        shadowOf(Looper.getMainLooper()).runOneTask();
        iap.payForProduct(info("ProductID", "coins_small"));
        assertEquals(List.of("onPayResult 1 Purchase is not initialized or has been disposed.",
                "onPayResult 1 Purchase plugin is not ready."), logs("IAPWrapper"));
        idle();
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a purchase fails as Network Unavailable, checked only once setup
        // is done.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("onPayResult 1 Network Unavailable.", pay("ProductID", "coins_small"));
    }

    @Test
    public void paidConsumableIsConsumed() {
        IabHelper.paidPayload = PAYLOAD;
        setUpBilling();
        assertEquals("onPayResult 0 coins_small", pay("ProductID", "coins_small"));
        // A consumable is consumed right after purchase, so nothing stays owned.
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void purchaseWithAnotherPayloadFailsAuthenticity() {
        IabHelper.paidPayload = "forged";
        setUpBilling();
        assertEquals("onPayResult 1 Error purchasing. Authenticity verification failed.", pay("ProductID", "coins_small"));
    }

    @Test
    public void itemAlreadyOwnedIsFoundInTheInventory() {
        IabHelper.paidPayload = PAYLOAD;
        setUpBilling();
        // The first purchase of a non-consumable leaves it owned; buying it again finds it in the
        // inventory and still reports success.
        pay("ProductID", "no_ads", "NonConsumable", "true");
        assertEquals("onPayResult 0 no_ads", pay("ProductID", "no_ads", "NonConsumable", "true"));
        assertTrue(IabHelper.owned.containsKey("no_ads"));
        // Buying it without the NonConsumable flag consumes the owned item.
        assertEquals("onPayResult 0 no_ads", pay("ProductID", "no_ads"));
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void restoreListsOwnedNonConsumables() {
        setUpBilling();
        // With nothing owned, Restore succeeds with an empty list.
        assertEquals("onPayResult 0 ", pay("ProductID", "Restore"));
        IabHelper.paidPayload = PAYLOAD;
        pay("ProductID", "no_ads", "NonConsumable", "true");
        pay("ProductID", "coins_small");
        pay("ProductID", "coins_big", "NonConsumable", "true");
        // Only owned non-consumables, comma separated in the order bought; the consumable was
        // consumed and is absent.
        assertEquals("onPayResult 0 no_ads,coins_big", pay("ProductID", "Restore"));
    }

    @Test
    public void priceListReachesTheScriptInBase64() throws InterruptedException {
        setUpBilling();
        iap.getPriceStr("coins_small;unknown;no_ads");
        // Unknown ids are dropped; the rest become a JSON object of prices, Base64 encoded inside
        // a setIapPriceList call.
        String expected = "doJScript vee.IAPMgr.setIapPriceList('" + java.util.Base64.getEncoder().encodeToString(
                "{\"coins_small\":\"$0.99\",\"no_ads\":\"$1.99\"}".getBytes(StandardCharsets.UTF_8)) + "');";
        // The price lookup finishes off the test thread, so this polls up to 200 times 10 ms, two
        // seconds in all.
        for (int i = 0; i < 200 && !logs("PluginHelper").contains(expected); i++) {
            Thread.sleep(10);
        }
        assertTrue(logs("PluginHelper").contains(expected));
    }

    @Test
    public void priceListBeforeSetUpResetsTheScript() {
        iap.getPriceStr("coins_small");
        // Before setup, asking prices clears the script's loading state and pending price fields
        // instead.
        assertEquals(List.of("doJScript vee.PopMgr.removeLoading(); vee.IAPMgr.priceId = null; vee.IAPMgr.priceLab = null;"),
                logs("PluginHelper"));
    }

    @Test
    public void activityResultsReachTheHelperAndDestroyDisposesIt() {
        setUpBilling();
        iap.setDebugMode(true);
        pay("ProductID", "coins_small");
        // Request code 1 is refused, while 10001 is handled and passed to the helper with its
        // result code, as the IabHelper log shows.
        assertFalse(iap.onActivityResult(1, 0, null));
        assertTrue(iap.onActivityResult(10001, -1, null));
        assertTrue(logs("IabHelper").containsAll(List.of("debug logging true", "handleActivityResult 10001 -1")));
        controller.pause().stop().destroy();
        // Destroying the activity disposes the helper, and later purchases report it as not
        // initialized.
        assertTrue(logs("IabHelper").contains("disposed"));
        assertEquals("onPayResult 1 Purchase is not initialized or has been disposed.", pay("ProductID", "coins_small"));
    }
}
