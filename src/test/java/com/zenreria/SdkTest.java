/*
 * Tests the SDK's public ad types and the ZenreRia facade against the stub networks, with each
 * unit in CONFIG serving one scenario. Listeners write every callback into events as a short
 * string, and tests compare that list after Host.idle advances app time. AdStub.NOTICES collects
 * the win and loss notices the stub receives. setUp starts the SDK with CONFIG and clears the
 * notices before each test. tearDown puts the stub's answer delay back to zero, so a delay set by
 * one test does not carry into the next.
 */
package com.zenreria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.zenreria.api.BannerAd;
import com.zenreria.api.BannerAdListener;
import com.zenreria.api.InterstitialAd;
import com.zenreria.api.InterstitialAdListener;
import com.zenreria.api.RewardAd;
import com.zenreria.api.RewardAdListener;
import com.zenreria.cache.AdPreloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adstub.AdStub;
import testutil.Host;
import testutil.Sdk;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /**
     * round pits a GDT bid at 500 against a CSJ waterfall at 800. round2 has bids at 900 and 500
     * and a waterfall at 700, and both of these units set cache_size 0. late_bid, total_use and
     * total_no carry the bidding and total timeouts that are tested with a delayed stub. The
     * remaining units serve preload, banner refresh and single-network shows.
     */
    static final String CONFIG = "{adns:[{adn:gdt,app_id:g1},{adn:csj,app_id:c1}],units:["
            + "{unit_id:round,ad_type:interstitial,cache_size:0,slots:[{adn:gdt,slot_id:g,bidding:true,price:500},"
            + "{adn:csj,slot_id:c,price:800}]},"
            + "{unit_id:round2,ad_type:interstitial,cache_size:0,slots:[{adn:gdt,slot_id:g2,bidding:true,price:900},"
            + "{adn:csj,slot_id:c2,bidding:true,price:500},{adn:csj,slot_id:c3,price:700}]},"
            + "{unit_id:late_bid,ad_type:interstitial,bidding_timeout_ms:1000,slots:[{adn:gdt,slot_id:g,bidding:true,price:900},"
            + "{adn:csj,slot_id:c,price:100}]},"
            + "{unit_id:total_use,ad_type:interstitial,total_timeout_ms:2000,slots:[{adn:gdt,slot_id:g,bidding:true,price:100},"
            + "{adn:csj,slot_id:c,price:800}]},"
            + "{unit_id:total_no,ad_type:interstitial,total_timeout_ms:2000,use_ad_on_timeout:false,"
            + "slots:[{adn:gdt,slot_id:g,bidding:true,price:100},{adn:csj,slot_id:c,price:800}]},"
            + "{unit_id:pre,ad_type:reward,slots:[{adn:gdt,slot_id:p,price:300}]},"
            + "{unit_id:banner,ad_type:banner,refresh_interval_sec:30,slots:[{adn:csj,slot_id:b,price:300}]},"
            + "{unit_id:inter,ad_type:interstitial,slots:[{adn:csj,slot_id:i,price:300}]},"
            + "{unit_id:reward,ad_type:reward,slots:[{adn:csj,slot_id:r,price:300}]}]}";

    /**
     * Callback names in arrival order, shared by every listener below; tests clear it before each
     * step they check.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private final InterstitialAdListener interstitialListener = new InterstitialAdListener() {
        @Override public void onAdLoaded(String adnType) { events.add("loaded:" + adnType); }
        @Override public void onAdLoadFailed(AdError error) { events.add("failed:" + error.code); }
        @Override public void onAdShow() { events.add("show"); }
        @Override public void onAdClick() { events.add("click"); }
        @Override public void onAdClose() { events.add("close"); }
    };

    private final RewardAdListener rewardListener = new RewardAdListener() {
        @Override public void onAdLoaded(String adnType) { events.add("loaded:" + adnType); }
        @Override public void onAdLoadFailed(AdError error) { events.add("failed:" + error.code); }
        @Override public void onAdShow() { events.add("show"); }
        @Override public void onAdClick() { events.add("click"); }
        @Override public void onAdClose() { events.add("close"); }
        @Override public void onReward() { events.add("reward"); }
        @Override public void onVideoComplete() { events.add("complete"); }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(Sdk.start(CONFIG));
        AdStub.NOTICES.clear();
    }

    @After
    public void tearDown() {
        AdStub.answerDelayMs = 0;
    }

    /**
     * Loads unitId, idles for waitMs and requires exactly one callback, the loaded or failed
     * result, which it returns.
     */
    private String loadInterstitial(String unitId, long waitMs) {
        events.clear();
        new InterstitialAd(unitId).load(activity, interstitialListener);
        Host.idle(waitMs);
        assertEquals(1, events.size());
        return events.get(0);
    }

    @Test
    public void startNeedsUnitsAndLoadsNeedStartAndConfig() throws Exception {
        // A config with no units is refused with -1002 and leaves the SDK not ready, so loads fail
        // with -1001. After a good start, an unknown unit fails with -1002.
        assertEquals(-1002, Sdk.start("{adns:[],units:[]}").code);
        assertFalse(ZenreRia.isReady());
        assertEquals("failed:-1001", loadInterstitial("round", 10));

        assertNull(Sdk.start(CONFIG));
        assertTrue(ZenreRia.isReady());
        assertEquals("failed:-1002", loadInterstitial("nope", 10));
    }

    @Test
    public void aRoundPicksTheHighestPriceAndNotifiesGdt() {
        // The CSJ waterfall at 800 beats the GDT bid at 500, so GDT gets a loss notice with win
        // price 800, loss reason 1 and adnId 2. These are the same values AdaptersTest shows for a
        // CSJ winner with LOW_PRICE.
        assertEquals("loaded:csj", loadInterstitial("round", 100));
        Map<String, Object> loss = AdStub.NOTICES.get(0);
        assertEquals("loss", loss.get("notice"));
        assertEquals(800, loss.get("winPrice"));
        assertEquals(1, loss.get("lossReason"));
        assertEquals("2", loss.get("adnId"));

        AdStub.NOTICES.clear();
        // the waterfall at 700 is not tried: a bid already pays 900
        assertEquals("loaded:gdt", loadInterstitial("round2", 100));
        // Only one notice is recorded: a win for the GDT bid at 900, whose highestLossPrice is the
        // 500 of the losing CSJ bid.
        assertEquals(1, AdStub.NOTICES.size());
        assertEquals("win", AdStub.NOTICES.get(0).get("notice"));
        assertEquals(500, AdStub.NOTICES.get(0).get("highestLossPrice"));
    }

    @Test
    public void latecomersAreLeftOutAndTheTotalTimeoutBoundsTheRound() {
        // Each stub answer now arrives 1500 ms after its request. That is past late_bid's 1000 ms
        // bidding window but inside the 2000 ms total of the last two units.
        AdStub.answerDelayMs = 1500;
        // the 900 bid misses its 1 s window: the waterfall's 100 wins
        assertEquals("loaded:csj", loadInterstitial("late_bid", 4000));
        // the 800 waterfall misses the 2 s total: the bid already loaded is used, or the round fails
        assertEquals("loaded:gdt", loadInterstitial("total_use", 2100));
        // With use_ad_on_timeout false, the same timed-out round reports error -1004 instead of
        // the loaded bid.
        assertEquals("failed:-1004", loadInterstitial("total_no", 2100));
    }

    @Test
    public void destroyDropsARoundStillInFlight() {
        // With a 500 ms answer delay, destroy comes before either answer. After 1000 ms no
        // callback has been delivered, the interstitial is not ready and the reward ad refuses to
        // show.
        AdStub.answerDelayMs = 500;
        events.clear();
        InterstitialAd interstitial = new InterstitialAd("inter");
        interstitial.load(activity, interstitialListener);
        interstitial.destroy();
        RewardAd reward = new RewardAd("reward");
        reward.load(activity, rewardListener);
        reward.destroy();
        Host.idle(1000);
        assertTrue(events.isEmpty());
        assertFalse(interstitial.isReady());
        assertFalse(reward.show(activity));
    }

    @Test
    public void preloadFillsTheCacheAndLoadsTakeOrWaitForIt() {
        String[] answer = new String[1];
        AdPreloader.PreloadListener listener = new AdPreloader.PreloadListener() {
            @Override public void onSuccess(String placementId, String adId) { answer[0] = "ok:" + placementId; }
            @Override public void onFail(String placementId, AdError error) { answer[0] = "fail:" + error.code; }
        };
        // Within 100 ms, preload puts one ad in the pre unit's cache and reports success with the
        // unit id.
        ZenreRia.preload(activity, "pre", listener);
        Host.idle(100);
        assertEquals("ok:pre", answer[0]);
        assertEquals(1, ZenreRia.getCachedCount("pre"));
        events.clear();
        // A load that finds a cached ad reports loaded synchronously, with no idle, and takes that
        // ad out of the cache.
        new RewardAd("pre").load(activity, rewardListener);
        assertEquals("[loaded:gdt]", events.toString());
        assertEquals(0, ZenreRia.getCachedCount("pre"));

        AdStub.answerDelayMs = 500;
        ZenreRia.preload(activity, "pre", null);
        events.clear();
        // This preload is still in flight, so the load reports nothing yet. When the preloaded ad
        // arrives it goes to the waiting load, and the cache stays empty.
        new RewardAd("pre").load(activity, rewardListener);
        assertTrue(events.isEmpty());
        Host.idle(600);
        assertEquals("[loaded:gdt]", events.toString());
        assertEquals(0, ZenreRia.getCachedCount("pre"));

        // An unknown unit fails the preload synchronously with -1002.
        ZenreRia.preload(activity, "nope", listener);
        assertEquals("fail:-1002", answer[0]);
    }

    @Test
    public void bannerRefreshesUntilClosed() {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        BannerAdListener listener = new BannerAdListener() {
            @Override public void onAdLoaded(String adnType) { events.add("loaded"); }
            @Override public void onAdLoadFailed(AdError error) { events.add("failed"); }
            @Override public void onAdShow() { events.add("show"); }
            @Override public void onAdClick() { }
            @Override public void onAdClose() { events.add("close"); }
        };
        BannerAd banner = new BannerAd("banner");
        banner.load(activity, container, listener);
        Host.idle(100);
        // A banner reports show before loaded; after the unit's 30 s refresh interval, the same
        // pair arrives again.
        assertEquals("[show, loaded]", events.toString());
        events.clear();
        Host.idle(30_000);
        assertEquals("[show, loaded]", events.toString());
        events.clear();
        // Tapping the close text reports close and empties the container, and no refresh follows
        // in the next 60 s.
        Host.findText(container, "关闭").performClick();
        assertEquals("[close]", events.toString());
        assertEquals(0, container.getChildCount());
        Host.idle(60_000);
        assertEquals("[close]", events.toString());
        banner.destroy();
    }

    @Test
    public void fullScreenAdsShowOnceAndRewardEventsArrive() throws Exception {
        InterstitialAd interstitial = new InterstitialAd("inter");
        events.clear();
        interstitial.load(activity, interstitialListener);
        Host.idle(100);
        // show succeeds once per loaded ad; the second call returns false.
        assertTrue(interstitial.show(activity));
        assertFalse(interstitial.show(activity));
        Activity page = Host.openStartedActivity();
        page.finish();
        Host.idle(10);
        // close is reported only after the ad page finishes.
        assertEquals("[loaded:csj, show, close]", events.toString());

        RewardAd reward = new RewardAd("reward");
        events.clear();
        reward.load(activity, rewardListener);
        Host.idle(100);
        assertTrue(reward.show(activity));
        assertFalse(reward.show(activity));
        page = Host.openStartedActivity();
        // During the stub's play time the reward ad reports complete and then reward; close
        // follows when the page finishes.
        Host.idle(AdStub.PLAY_MS);
        page.finish();
        Host.idle(10);
        assertEquals("[loaded:csj, show, complete, reward, close]", events.toString());
        reward.destroy();
    }
}
