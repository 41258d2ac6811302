/*
 * Tests each network adapter on its own by taking gdt and csj from AdnRegistry and driving splash,
 * interstitial, reward and banner ads against the stub. One listener appends every callback to
 * events, and expect checks and then clears that list. Each check therefore sees only the
 * callbacks since the previous one. The last test reads the win and loss notices collected in
 * AdStub.NOTICES, which setUp clears; tearDown resets the stub's answer delay.
 */
package com.zenreria.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.zenreria.AdError;
import com.zenreria.config.AdnSlot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import adstub.AdStub;
import testutil.Host;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Load failures record both the error code and the network type, so the no-fill check can tell
     * which adapter answered.
     */
    private final AdnAdListener listener = new AdnAdListener() {
        @Override public void onLoaded() { events.add("loaded"); }
        @Override public void onLoadFailed(AdError error) { events.add("failed:" + error.code + ":" + error.adnType); }
        @Override public void onShow() { events.add("show"); }
        @Override public void onClick() { events.add("click"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onReward() { events.add("reward"); }
        @Override public void onVideoComplete() { events.add("complete"); }
    };
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        AdStub.NOTICES.clear();
    }

    @After
    public void tearDown() {
        AdStub.answerDelayMs = 0;
    }

    /**
     * Init answers asynchronously, and 10 ms of app time is enough for the stub. The helper fails
     * unless onSuccess was called and isInited reports true.
     */
    private IAdnAdapter inited(String adn) {
        IAdnAdapter adapter = AdnRegistry.get(adn);
        boolean[] ok = new boolean[1];
        adapter.init(RuntimeEnvironment.getApplication(), "app-" + adn, true, new AdnInitListener() {
            @Override public void onSuccess() { ok[0] = true; }
            @Override public void onFail(AdError error) { }
        });
        Host.idle(10);
        assertTrue(ok[0]);
        assertTrue(adapter.isInited());
        return adapter;
    }

    private static AdnSlot slot(String adn, String id, boolean bidding, int price) {
        AdnSlot s = new AdnSlot();
        s.adnType = adn;
        s.slotId = id;
        s.bidding = bidding;
        s.price = price;
        return s;
    }

    /**
     * With the answer delay at zero, 10 ms of app time lets the load callback arrive before the
     * caller checks events.
     */
    private void load(IAdnAd ad, AdnSlot slot) {
        events.clear();
        ad.load(activity, slot, listener);
        Host.idle(10);
    }

    private void expect(String... expected) {
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void bothNetworksLoadShowAndCloseEveryAdType() throws Exception {
        for (String adn : new String[]{"gdt", "csj"}) {
            IAdnAdapter adapter = inited(adn);
            assertFalse(adapter.sdkVersion().isEmpty());

            IAdnSplashAd splash = adapter.createSplashAd();
            load(splash, slot(adn, "s", false, 100));
            expect("loaded");
            assertTrue(splash.isReady());
            // The splash draws into the container, showing the stub's ad text, and closes on its
            // own after the countdown.
            splash.show(container);
            Host.idle(10);
            expect("show");
            assertNotNull(Host.findText(container, AdStub.adText));
            Host.idle(AdStub.COUNTDOWN_MS);
            expect("close");

            IAdnFullScreenAd interstitial = adapter.createInterstitialAd();
            load(interstitial, slot(adn, "i", false, 100));
            expect("loaded");
            // The interstitial's show opens an ad page; close is reported only when that page
            // finishes.
            interstitial.show(activity);
            Activity page = Host.openStartedActivity();
            expect("show");
            page.finish();
            Host.idle(10);
            expect("close");

            IAdnRewardAd reward = adapter.createRewardAd();
            reward.setServerSideVerification("user1", "data");
            load(reward, slot(adn, "r", false, 100));
            expect("loaded");
            reward.show(activity);
            page = Host.openStartedActivity();
            expect("show");
            // The reward ad reports complete and then reward during play, before its page is
            // closed.
            Host.idle(AdStub.PLAY_MS);
            expect("complete", "reward");
            page.finish();
            Host.idle(10);
            expect("close");

            IAdnBannerAd banner = adapter.createBannerAd();
            load(banner, slot(adn, "b", false, 100));
            expect("loaded");
            banner.show(container);
            Host.idle(10);
            expect("show");
            // The banner closes when its close text is tapped.
            Host.findText(container, "关闭").performClick();
            expect("close");
            banner.destroy();
        }
    }

    @Test
    public void noFillAndDestroyBeforeTheAnswer() {
        for (String adn : new String[]{"gdt", "csj"}) {
            IAdnAdapter adapter = inited(adn);
            List<IAdnAd> ads = Arrays.asList(adapter.createSplashAd(), adapter.createInterstitialAd(),
                    adapter.createRewardAd(), adapter.createBannerAd());
            // An empty slot id makes the stub return no fill: code 5004 from gdt and 20001 from
            // csj, with each error carrying its network type.
            String noFill = "failed:" + ("gdt".equals(adn) ? 5004 : 20001) + ":" + adn;
            for (IAdnAd ad : ads) {
                load(ad, slot(adn, "", false, 100));
                expect(noFill);
                assertFalse(ad.isReady());
            }
            // With a 500 ms delay, each ad is destroyed before its answer arrives. A full second
            // later no callback has come and the ad is not ready.
            AdStub.answerDelayMs = 500;
            for (IAdnAd ad : Arrays.asList(adapter.createSplashAd(), adapter.createInterstitialAd(),
                    adapter.createRewardAd(), adapter.createBannerAd())) {
                ad.load(activity, slot(adn, "x", false, 100), listener);
                ad.destroy();
                Host.idle(1000);
                expect();
                assertFalse(ad.isReady());
            }
            AdStub.answerDelayMs = 0;
        }
    }

    @Test
    public void gdtBiddingNoticesOnlyForBiddingSlotsWithSlotPriceFallback() {
        IAdnAdapter gdt = inited("gdt");
        IAdnFullScreenAd bidding = gdt.createInterstitialAd();
        load(bidding, slot("gdt", "bid", true, 700));
        // getEcpm returns the slot's own price of 700 for this bidding slot.
        assertEquals(700, bidding.getEcpm());
        // sendWin(300) records a win with expectCostPrice 700 and highestLossPrice 300; sendWin(0)
        // records a win without highestLossPrice.
        bidding.sendWin(300);
        bidding.sendWin(0);
        // Loss notices depend on the winner. A CSJ slot with LOW_PRICE gives reason 1 and adnId 2,
        // and OTHER against a GDT bidding slot gives 10001 and adnId 4. A GDT waterfall slot gives
        // adnId 1, and a null winner leaves out both winPrice and adnId.
        bidding.sendLoss(900, "LOW_PRICE", slot("csj", "c", false, 900));
        bidding.sendLoss(900, "OTHER", slot("gdt", "g", true, 900));
        bidding.sendLoss(900, "LOW_PRICE", slot("gdt", "g", false, 900));
        bidding.sendLoss(900, "LOW_PRICE", null);

        // This banner slot is not bidding, so its win and loss calls add no notices; all six
        // recorded notices come from the bidding interstitial.
        IAdnBannerAd fixed = gdt.createBannerAd();
        load(fixed, slot("gdt", "fixed", false, 400));
        assertEquals(400, fixed.getEcpm());
        fixed.sendWin(300);
        fixed.sendLoss(900, "LOW_PRICE", null);

        List<Map<String, Object>> n = AdStub.NOTICES;
        assertEquals(6, n.size());
        assertEquals("win", n.get(0).get("notice"));
        assertEquals("bid", n.get(0).get("slot"));
        assertEquals(700, n.get(0).get("expectCostPrice"));
        assertEquals(300, n.get(0).get("highestLossPrice"));
        assertFalse(n.get(1).containsKey("highestLossPrice"));
        assertEquals(1, n.get(2).get("lossReason"));
        assertEquals(900, n.get(2).get("winPrice"));
        assertEquals("2", n.get(2).get("adnId"));
        assertEquals(10001, n.get(3).get("lossReason"));
        assertEquals("4", n.get(3).get("adnId"));
        assertEquals("1", n.get(4).get("adnId"));
        assertFalse(n.get(5).containsKey("winPrice"));
        assertFalse(n.get(5).containsKey("adnId"));
    }
}
