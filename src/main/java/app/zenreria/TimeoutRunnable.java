/*
 * Runs one delayed action, chosen by code. Codes 0 and 1 both run the ad page check, 2 fails a
 * pending interstitial load, and 3, 6 and 7 close the splash with different reasons. Code 4
 * removes the splash container only when no splash ad exists, 5 releases a shown interstitial that
 * never reported closing, and any other code exits the process.
 */
package app.zenreria;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

public final class TimeoutRunnable implements Runnable {
    // Selects which timeout or check this runnable performs.
    public final int code;

    public TimeoutRunnable(int code) {
        this.code = code;
    }

    @Override
    public final void run() {
        switch (this.code) {
            case 0:
                AdActivityGuard.checkCurrentAd();
                return;
            case 1:
                AdActivityGuard.checkCurrentAd();
                return;
            case 2:
                Log.w("ZenreriaChannel", "interstitial 加载超时，回 failed");
                ZenreriaChannelState.closeInterstitial("failed");
                return;
            case 3:
                Log.w("ZenreriaChannel", "splash 加载超时，放行");
                ZenreriaChannelState.closeSplash("load_timeout");
                return;
            case 4:
                // While a splash ad exists the cover stays.
                if (ZenreriaChannelState.splashAd == null) {
                    Log.w("ZenreriaChannel", "cover 遮罩超时，自动撤罩");
                    ZenreriaChannelState.detachSplashContainer();
                    return;
                }
                return;
            case 5:
                Log.w("ZenreriaChannel", "interstitial 展示超时未回调关闭，释放 pending");
                // The guard is reset, and the stored shown-timeout is cancelled and cleared. A
                // pending result is then answered once, with "shown" if the interstitial was shown
                // and "failed" otherwise; interstitialResult is nulled first so the result is not
                // answered twice.
                AdActivityGuard.reset();
                TimeoutRunnable runnable = ZenreriaChannelState.interstitialShownTimeout;
                if (runnable != null) {
                    ZenreriaChannelState.mainHandler.removeCallbacks(runnable);
                }
                ZenreriaChannelState.interstitialShownTimeout = null;
                MethodChannel.Result result = ZenreriaChannelState.interstitialResult;
                if (result != null) {
                    ZenreriaChannelState.interstitialResult = null;
                    ZenreriaChannelState.replySafely(result, ZenreriaChannelState.interstitialShown ? "shown" : "failed");
                    return;
                }
                return;
            case 6:
                Log.w("ZenreriaChannel", "splash 展示后未关闭，强制撤层");
                ZenreriaChannelState.closeSplash("shown_timeout");
                return;
            case 7:
                Log.w("ZenreriaChannel", "splash show 后无 onAdShow，放行");
                ZenreriaChannelState.closeSplash("show_timeout");
                return;
            default:
                Runtime.getRuntime().exit(0);
                return;
        }
    }
}
