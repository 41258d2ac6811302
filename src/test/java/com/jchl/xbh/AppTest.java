/*
 * Robolectric tests that drive MainActivity through testutil.App by sending method calls on the ad
 * and settings channels, then checking the replies, the decor view and the started intents. Ad
 * tests first call Sdk.start with config(...), whose null result means the SDK started, and then
 * launch a fresh app. Host.idle moves app time forward so stub ads can answer, count down or play.
 * A reply is read either at once through value, or after idleFor, which fails when Dart's call is
 * still unanswered.
 */
package com.jchl.xbh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import adstub.AdStub;
import app.zenreria.AdContentGuard;
import app.zenreria.ZenreriaChannelState;
import io.flutter.embedding.engine.dart.DartExecutor;
import testutil.App;
import testutil.Host;
import testutil.Sdk;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** The shipped units over the stand-ins; the interstitial's slot id comes last so a run can empty it. */
    static String config(String interstitialSlot) {
        // Keys and strings are written unquoted and still accepted by Sdk.start. The splash and
        // reward units each mix a GDT bidding slot with a CSJ waterfall slot. An empty
        // interstitial slot id makes the CSJ load come back with no fill, which
        // interstitialShownOrNoFill sees as no_fill.
        return "{adns:[{adn:gdt,app_id:g1},{adn:csj,app_id:c1}],units:["
                + "{unit_id:splash_1,ad_type:splash,slots:[{adn:gdt,slot_id:s1,bidding:true,price:1500},{adn:csj,slot_id:s2,price:1200}]},"
                + "{unit_id:reward_1,ad_type:reward,slots:[{adn:gdt,slot_id:r1,bidding:true,price:3000},{adn:csj,slot_id:r2,price:2500}]},"
                + "{unit_id:banner_1,ad_type:banner,slots:[{adn:csj,slot_id:b1,price:400}]},"
                + "{unit_id:interstitial_1,ad_type:interstitial,slots:[{adn:csj,slot_id:'" + interstitialSlot + "',price:1800}]}]}";
    }

    @After
    public void tearDown() {
        // Restores the stub's ad text after each test; the sensitive-word checks rely on it
        // containing 示例.
        AdStub.adText = "示例广告 · 点击了解详情";
    }

    /**
     * Advances app time by ms and then requires the reply to be complete, so a call still pending
     * fails the test instead of yielding null.
     */
    private static Object idleFor(DartExecutor.Reply reply, long ms) {
        Host.idle(ms);
        assertTrue(reply.done);
        return reply.value;
    }

    @Test
    public void shippedCredentialsStartNoAdsAndOtherChannelsAnswer() {
        App app = App.launch();
        // With the shipped credentials, start answers false and unknown methods answer
        // notImplemented; showAd is not handled on the settings channel.
        assertEquals(false, app.call("start", null).value);
        assertTrue(app.call("noSuchMethod", null).notImplemented);
        assertTrue(app.dart.invokeMethod(MainActivity.SETTINGS_CHANNEL, "showAd", null).notImplemented);

        // openAppSettings replies at once and starts the system details screen for this app,
        // passing its package as a package: data URI.
        assertTrue(app.dart.invokeMethod(MainActivity.SETTINGS_CHANNEL, "openAppSettings", null).done);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.jchl.xbh", intent.getDataString());
    }

    @Test
    public void coverSplashCoversUntilTheWatchdogOrUncover() {
        App app = App.launch();
        ViewGroup decor = (ViewGroup) app.activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        // Covering adds exactly one child to the decor view; a second cover still answers true but
        // adds nothing.
        assertEquals(true, app.call("coverSplash", null).value);
        assertEquals(before + 1, decor.getChildCount());
        assertSame(decor, ZenreriaChannelState.splashContainer.getParent());
        assertEquals(true, app.call("coverSplash", null).value);
        assertEquals(before + 1, decor.getChildCount());
        // After 12 s of app time the watchdog has removed the cover, and any later cover answers
        // false.
        Host.idle(12_000);
        assertEquals(before, decor.getChildCount());
        assertEquals(false, app.call("coverSplash", null).value);

        app = App.launch();
        decor = (ViewGroup) app.activity.getWindow().getDecorView();
        before = decor.getChildCount();
        app.call("coverSplash", null);
        // uncoverSplash removes the cover and clears splashContainer; from then on, cover is
        // refused for this launch as well.
        app.call("uncoverSplash", null);
        assertEquals(before, decor.getChildCount());
        assertNull(ZenreriaChannelState.splashContainer);
        assertEquals(false, app.call("coverSplash", null).value);
    }

    @Test
    public void splashAdShownSkippedBlockedOrFailed() throws Exception {
        assertNull(Sdk.start(config("i1")));
        App app = App.launch();
        app.call("coverSplash", null);
        DartExecutor.Reply reply = app.call("showSplashAd", null);
        Host.idle(1000);
        // Within 1000 ms Dart is told that the splash was covered and then that it was shown, in
        // that order. The reply itself waits for the stub's countdown, and the cover is gone by
        // the time it arrives.
        assertEquals(Arrays.asList("splashCovered", "splashShown"), app.received());
        assertEquals("shown", idleFor(reply, AdStub.COUNTDOWN_MS));
        assertNull(ZenreriaChannelState.splashContainer);

        app = App.launch();
        app.call("coverSplash", null);
        // Asking for the splash more than 6 s after covering answers skipped at once, with no idle
        // needed.
        Host.idle(6001);
        assertEquals("skipped", app.call("showSplashAd", null).value);

        app = App.launch();
        // 示例 appears in the ad text that tearDown restores, so the guard answers blocked and drops
        // the cover.
        app.call("setAdSensitiveWords", Collections.singletonMap("words", "示例"));
        app.call("coverSplash", null);
        assertEquals("blocked", idleFor(app.call("showSplashAd", null), 1000));
        assertNull(ZenreriaChannelState.splashContainer);

        // A config with no units fails with -1002, and a splash request after it answers failed at
        // once.
        assertEquals(-1002, Sdk.start("{units:[]}").code);
        app = App.launch();
        app.call("coverSplash", null);
        assertEquals("failed", app.call("showSplashAd", null).value);
    }

    @Test
    public void sensitiveWordsAreStoredNormalized() {
        App app = App.launch();
        // Full-width letters become ASCII lowercase and inner spaces are dropped. Blank lines, and
        // lines holding only a zero-width or ideographic space, are left out. Each call replaces
        // the whole list, and null arguments empty it.
        app.call("setAdSensitiveWords", Collections.singletonMap("words", "ＡＢＣ\n\n  Foo Bar \r\n\u200B\n\u3000\n"));
        assertEquals(Arrays.asList("abc", "foobar"), AdContentGuard.sensitiveWords);
        app.call("setAdSensitiveWords", Collections.singletonMap("words", " 单词 "));
        assertEquals(Collections.singletonList("单词"), AdContentGuard.sensitiveWords);
        app.call("setAdSensitiveWords", null);
        assertTrue(AdContentGuard.sensitiveWords.isEmpty());
    }

    @Test
    public void rewardAdPreloadsShowsOnceAndIsBlockedBySensitiveText() throws Exception {
        assertNull(Sdk.start(config("i1")));
        App app = App.launch();
        // Preload answers true within 100 ms and marks the ad ready.
        assertEquals(true, idleFor(app.call("preloadRewardAd", null), 100));
        assertEquals(true, app.call("isRewardAdReady", null).value);

        DartExecutor.Reply reply = app.call("showRewardAd", null);
        // While the first show is still open, a second show answers failed at once.
        assertEquals("failed", app.call("showRewardAd", null).value);
        Host.idle(100);
        Activity page = Host.openStartedActivity();
        // The reply is rewarded after the stub's play time, before the ad page has been finished.
        assertEquals("rewarded", idleFor(reply, AdStub.PLAY_MS));
        page.finish();
        Host.idle(10);

        // With a sensitive word in the ad text, a new show still opens a page, but the reply is
        // blocked and the page is already finishing.
        app.call("setAdSensitiveWords", Collections.singletonMap("words", "示例"));
        reply = app.call("showRewardAd", null);
        Host.idle(100);
        page = Host.openStartedActivity();
        assertEquals("blocked", idleFor(reply, 1000));
        assertTrue(page.isFinishing());
    }

    @Test
    public void interstitialShownOrNoFill() throws Exception {
        assertNull(Sdk.start(config("i1")));
        App app = App.launch();
        DartExecutor.Reply reply = app.call("showInterstitialAd", null);
        Host.idle(100);
        Activity page = Host.openStartedActivity();
        Host.idle(2000);
        // The interstitial reply stays pending while its page is open and completes with shown
        // only after the page finishes.
        assertFalse(reply.done);
        page.finish();
        assertEquals("shown", idleFor(reply, 10));

        // Restarting with an empty interstitial slot id makes the next show answer no_fill.
        assertNull(Sdk.start(config("")));
        app = App.launch();
        assertEquals("no_fill", idleFor(app.call("showInterstitialAd", null), 100));
    }
}
