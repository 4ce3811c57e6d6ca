/*
 * Checks AdsAdapter against SDKAgent's static record of what is on screen and the logs of
 * SDKAgent, AdsWrapper and AdsAdapter: type 0 is a banner at align 16, 1 an interstitial at the
 * info position, 2 a rewarded video reported to the game, 3 a native ad; the host's lifecycle
 * reaches SDKAgent; bad types are logged, not thrown.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belretor.qxad.SDKAgent;
import com.belretor.supercat2.AppActivity;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsAdapterTest {

    private ActivityController<AppActivity> controller;
    private AdsAdapter adapter;

    @Before
    public void start() {
        // SDKAgent.shown is static, so ads from an earlier test would otherwise still count as
        // shown.
        SDKAgent.shown.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        adapter = new AdsAdapter(controller.get());
    }

    private static Hashtable<String, String> ad(String type, String info) {
        Hashtable<String, String> t = new Hashtable<>();
        t.put("type", type);
        t.put("info", info);
        return t;
    }

    /**
     * Messages logged under the tag, oldest first.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void bannerShowsAtAlign16AndHides() {
        adapter.showAds(ad("0", ""), 0);
        assertEquals("align 16", SDKAgent.shown.get("banner"));
        adapter.hideAds(ad("0", ""));
        // Hiding removes the banner entry, leaving nothing shown.
        assertEquals(Map.of(), SDKAgent.shown);
    }

    @Test
    public void interstitialShowsAtItsPositionId() {
        adapter.showAds(ad("1", "pos_pause"), 0);
        assertEquals("at pos_pause", SDKAgent.shown.get("interstitial"));
    }

    @Test
    public void rewardedVideoReachesTheGame() {
        // SDKAgent.hasVideo always answers true.
        assertTrue(adapter.checkCacheVideoAd());
        adapter.showAds(ad("2", ""), 0);
        // SDKAgent.showVideo fires show, reward and close in that order; each becomes an
        // AdsWrapper call, the reward as 15 points.
        assertEquals(List.of("onAdsResult 1 adShown 1", "onPlayerGetPoints 15 ad Video closed 1", "onAdsResult 1 adClose 1"),
                logs("AdsWrapper"));
    }

    @Test
    public void nativeAdShows() {
        adapter.showAds(ad("3", ""), 0);
        // The adapter asks for a 320 by 250 native ad at -1,-1.
        assertEquals("320x250 at -1,-1", SDKAgent.shown.get("native"));
    }

    @Test
    public void activityLifeReachesTheSdk() {
        controller.pause();
        assertEquals("onPause", last(logs("SDKAgent")));
        controller.resume();
        assertEquals("onResume", last(logs("SDKAgent")));
        controller.pause().stop().destroy();
        assertEquals("onDestroy", last(logs("SDKAgent")));
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void badTypeIsCaughtAndLogged() {
        // A non-numeric type and an empty one must neither show nor hide anything.
        adapter.showAds(ad("banner", ""), 0);
        adapter.hideAds(ad("", ""));
        assertEquals(Map.of(), SDKAgent.shown);
        List<String> log = logs("AdsAdapter");
        assertTrue(log.get(1).startsWith("Error when show Ads:"));
        assertTrue(log.get(2).startsWith("Error when hide Ads:"));
    }
}
