/*
 * Runs one interstitial load from ready to closed. Once the SDK reports a loaded ad, it cancels
 * the pending load timeout, shows the ad on the activity, and then arms a 90-second fallback timer
 * and the activity guard. A show failure, a close or a load failure each end in
 * ZenreriaChannelState.closeInterstitial with "failed", "shown" or "no_fill". All state is shared
 * through static fields, so the callback acts only while interstitialResult is still non-null.
 */
package app.zenreria;

import android.util.Log;

import com.zenreria.AdError;
import com.zenreria.api.InterstitialAd;
import com.zenreria.api.InterstitialAdListener;
import com.jchl.xbh.MainActivity;

import tasks.ReportTask;

/**
 * 插屏广告的 [InterstitialAdListener]：加载完成后立即展示，结果经 closeInterstitial 回传。
 */
public final class InterstitialAdCallback implements InterstitialAdListener {
    public final InterstitialAd interstitialAd;
    public final MainActivity activity;

    public InterstitialAdCallback(InterstitialAd interstitialAd, MainActivity activity) {
        this.interstitialAd = interstitialAd;
        this.activity = activity;
    }

    @Override public void onAdLoaded(String adnType) {
        // A null result means the request was already answered, since closeInterstitial clears it,
        // so a late load is dropped without showing the ad.
        if (ZenreriaChannelState.interstitialResult == null) return;
        TimeoutRunnable timeout = ZenreriaChannelState.interstitialTimeout;
        // The load timeout is cancelled before showing so it cannot call closeInterstitial while
        // the ad is on screen.
        if (timeout != null) ZenreriaChannelState.mainHandler.removeCallbacks(timeout);
        ZenreriaChannelState.interstitialTimeout = null;
        boolean ok = false;
        try {
            // An exception from show leaves ok false, so it is reported as "failed" just like a
            // false return.
            ok = interstitialAd.show(activity);
        } catch (Throwable e) {
            Log.e("ZenreriaChannel", "interstitial show 异常", e);
        }
        Log.i("ZenreriaChannel", "interstitial 加载完成 adn=" + adnType + " show=" + ok);
        if (!ok) {
            ZenreriaChannelState.closeInterstitial("failed");
        } else {
            // 展示后 90s 仍未关闭时的兜底
            TimeoutRunnable r = new TimeoutRunnable(5);
            ZenreriaChannelState.mainHandler.postDelayed(r, 90_000);
            // Stored in the shared field so closeInterstitial can cancel it when the ad closes or
            // fails first.
            ZenreriaChannelState.interstitialShownTimeout = r;
            AdActivityGuard.arm("interstitial", new ReportTask(3));
        }
    }

    @Override public void onAdClick() { }

    @Override
    public void onAdShow() {
        // Only raises the flag; closeInterstitial resets it to false.
        ZenreriaChannelState.interstitialShown = true;
        Log.i("ZenreriaChannel", "interstitial 已展示");
    }

    @Override public void onAdClose() {
        Log.i("ZenreriaChannel", "interstitial 已关闭");
        ZenreriaChannelState.closeInterstitial("shown");
    }

    @Override
    public void onAdLoadFailed(AdError error) {
        Log.w("ZenreriaChannel", "interstitial 无填充 code=" + error.code + " msg=" + error.message);
        ZenreriaChannelState.closeInterstitial("no_fill");
    }
}
