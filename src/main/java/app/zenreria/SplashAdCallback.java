/*
 * Handles one splash-ad load. On load it cancels the load timeout, drops the ad as "skipped" if
 * readiness took over 6 seconds from splashStartTime, and otherwise posts a PostedAction to the
 * container's message queue. On show it sends splashShown to Dart and swaps the shown timeout for
 * a 12-second fallback kept in splashHideTimeout. Close and load failure end through closeSplash,
 * and the load and show callbacks return early once splashIdle is true.
 */
package app.zenreria;

import android.os.SystemClock;
import android.util.Log;
import android.widget.FrameLayout;

import com.zenreria.AdError;
import com.zenreria.api.SplashAd;
import com.zenreria.api.SplashAdListener;

import actions.PostedAction;
import io.flutter.plugin.common.MethodChannel;

/**
 * 一次开屏广告加载的 [SplashAdListener]：加载完成后在容器中展示，
 * 展示时通知 Dart（splashShown），关闭或失败时经 closeSplash 收尾。
 */
public final class SplashAdCallback implements SplashAdListener {
    public final FrameLayout container;
    public final SplashAd splashAd;

    public SplashAdCallback(FrameLayout container, SplashAd splashAd) {
        this.container = container;
        this.splashAd = splashAd;
    }

    @Override public void onAdLoaded(String adnType) {
        if (ZenreriaChannelState.splashIdle) return; // 开屏流程已结束，丢弃回调
        TimeoutRunnable timeout = ZenreriaChannelState.splashTimeout;
        if (timeout != null) ZenreriaChannelState.mainHandler.removeCallbacks(timeout);
        ZenreriaChannelState.splashTimeout = null;
        // 从开始加载到素材就绪超过 6s：放弃曝光
        long loadMs = SystemClock.elapsedRealtime() - ZenreriaChannelState.splashStartTime;
        // A splashStartTime of zero means no start was recorded, so the time limit is not applied.
        if (ZenreriaChannelState.splashStartTime > 0 && loadMs > 6_000) {
            Log.i("ZenreriaChannel", "splash 素材就绪时已 " + loadMs + "ms，超过启动窗口，放弃曝光");
            ZenreriaChannelState.closeSplash("skipped");
            return;
        }
        container.post(new PostedAction(splashAd, container, adnType, 4));
    }

    @Override
    public void onAdShow() {
        if (ZenreriaChannelState.splashIdle) return;
        MethodChannel ch = ZenreriaChannelState.channel;
        // Dart is notified only while a channel is set.
        if (ch != null) ch.invokeMethod("splashShown", null);
        TimeoutRunnable shownTimeout = ZenreriaChannelState.splashShownTimeout;
        if (shownTimeout != null) ZenreriaChannelState.mainHandler.removeCallbacks(shownTimeout);
        // The shown timeout is cleared rather than replaced; the new timer goes into
        // splashHideTimeout so closeSplash can cancel it.
        ZenreriaChannelState.splashShownTimeout = null;
        // 展示后 12s 仍未关闭时的兜底
        TimeoutRunnable r = new TimeoutRunnable(6);
        ZenreriaChannelState.mainHandler.postDelayed(r, 12_000);
        ZenreriaChannelState.splashHideTimeout = r;
    }

    @Override public void onAdClick() { /* no-op */ }

    @Override public void onAdClose() { ZenreriaChannelState.closeSplash("shown"); }

    @Override
    public void onAdLoadFailed(AdError error) {
        Log.w("ZenreriaChannel", "splash 无填充 code=" + error.code + " msg=" + error.message);
        ZenreriaChannelState.closeSplash("no_fill");
    }

}
