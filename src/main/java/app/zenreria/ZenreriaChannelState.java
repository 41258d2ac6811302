/*
 * Holds process-wide static state for splash, interstitial and rewarded ads, plus the routines
 * that end each flow. The callbacks set and read these fields. Each close routine cancels its
 * pending timers on mainHandler, destroys the ad, clears the fields, and replies to the stored
 * MethodChannel.Result through replySafely, nulling it so a repeated close sends nothing more.
 * Splash closing is guarded by splashIdle and reward closing by a non-null rewardResult, while a
 * second closeInterstitial finds a null result and replies nothing.
 */
package app.zenreria;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenreria.api.InterstitialAd;
import com.zenreria.api.RewardAd;
import com.zenreria.api.SplashAd;
import com.jchl.xbh.MainActivity;

import io.flutter.plugin.common.MethodChannel;
import runnables.DelayedRunnable;

/**
 * 开屏、插屏、激励广告的共享状态与通用辅助方法。
 */
public abstract class ZenreriaChannelState {
    public static boolean initialized;
    public static MethodChannel channel;

    // 开屏
    public static FrameLayout splashContainer;
    public static FrameLayout hiddenContainer;
    public static SplashAd splashAd;
    /**
     * The pending splash request; closeSplash replies to it once and then sets it to null.
     */
    public static MethodChannel.Result splashResult;
    public static TimeoutRunnable splashTimeout;
    public static TimeoutRunnable splashShownTimeout;
    public static TimeoutRunnable splashHideTimeout;
    public static TimeoutRunnable splashRevealTimeout;
    // coverSplash 挂遮罩后的 12s 兜底，showSplashAd 接管时取消
    public static TimeoutRunnable splashWatchdog;
    /**
     * Set to true by both closeSplash and detachSplashContainer.
     */
    public static boolean splashDismissed;
    /**
     * An elapsedRealtime timestamp read by SplashAdCallback.onAdLoaded; zero turns off its
     * 6-second check.
     */
    public static long splashStartTime;

    // 激励
    public static RewardAd rewardAd;
    /**
     * Non-null only while a reward request is waiting for its reply, and closeReward uses it as
     * its guard.
     */
    public static MethodChannel.Result rewardResult;
    public static DelayedRunnable rewardTimeout;

    // 插屏
    public static InterstitialAd interstitialAd;
    /**
     * Non-null while an interstitial request is waiting; InterstitialAdCallback skips showing when
     * it is null.
     */
    public static MethodChannel.Result interstitialResult;
    public static TimeoutRunnable interstitialTimeout;
    public static TimeoutRunnable interstitialShownTimeout;
    public static boolean interstitialShown;

    // 主线程 Handler，所有超时与延迟任务都投递到这里。
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static final Object lock = new Object();

    // 为 true 时没有进行中的开屏流程
    public static boolean splashIdle = true;

    /** 回传结果；引擎已销毁等导致的异常只记录日志。 */
    public static void replySafely(MethodChannel.Result result, Object value) {
        // A null result means the request was already answered, so nothing is sent.
        if (result == null) return;
        try { result.success(value); } catch (Throwable e) {
            Log.w("ZenreriaChannel", "result 回传失败（引擎已销毁？）", e);
        }
    }

    /** 取得挂在 parent 下的隐藏容器，没有则新建（全屏、INVISIBLE）。 */
    public static FrameLayout obtainHiddenContainer(MainActivity activity, FrameLayout parent) {
        FrameLayout existing = hiddenContainer;
        // The existing container is reused as is only when it is already attached to this parent;
        // otherwise the same view is moved rather than recreated.
        if (existing != null && existing.getParent() == parent) return existing;
        FrameLayout container = existing;
        if (container == null) {
            container = new FrameLayout(activity);
            container.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.setVisibility(FrameLayout.INVISIBLE);
        }
        // A container under another parent is taken out of it first, since addView throws for a
        // view that already has a parent.
        if (container.getParent() instanceof ViewGroup) ((ViewGroup) container.getParent()).removeView(container);
        parent.addView(container);
        hiddenContainer = container;
        return container;
    }

    /** 插屏结束：取消超时、销毁广告并回传状态。 */
    public static void closeInterstitial(String status) {
        AdActivityGuard.cancelChecks();
        if (interstitialTimeout != null) {
            mainHandler.removeCallbacks(interstitialTimeout);
            interstitialTimeout = null;
        }
        if (interstitialShownTimeout != null) {
            mainHandler.removeCallbacks(interstitialShownTimeout);
            interstitialShownTimeout = null;
        }
        InterstitialAd ad = interstitialAd;
        // The ad is read into a local and the field cleared, so a repeated close does not destroy
        // the same ad twice.
        if (ad != null) ad.destroy();
        interstitialAd = null;
        interstitialShown = false;
        // The result is cleared before replying, so a close reached again during success finds
        // null and does not reply twice.
        MethodChannel.Result r = interstitialResult;
        interstitialResult = null;
        replySafely(r, status);
    }

    /** 开屏结束（只执行一次）：取消全部定时任务、摘除容器、销毁广告并回传状态。 */
    public static void closeSplash(String status) {
        if (splashIdle) return;
        // The flag is set first, so any re-entry during teardown, for example from destroy,
        // returns at the guard above.
        splashIdle = true;
        if (splashTimeout != null) { mainHandler.removeCallbacks(splashTimeout); }
        if (splashShownTimeout != null) { mainHandler.removeCallbacks(splashShownTimeout); }
        if (splashHideTimeout != null) { mainHandler.removeCallbacks(splashHideTimeout); }
        if (splashRevealTimeout != null) { mainHandler.removeCallbacks(splashRevealTimeout); }
        splashTimeout = null;
        splashShownTimeout = null;
        splashHideTimeout = null;
        splashRevealTimeout = null;
        FrameLayout container = splashContainer;
        if (container != null) {
            Object p = container.getParent();
            ViewGroup vg = p instanceof ViewGroup ? (ViewGroup) p : null;
            if (vg != null) vg.removeView(container);
        }
        splashContainer = null;
        // Only the reference is dropped; the view that gets detached here is splashContainer.
        hiddenContainer = null;
        splashDismissed = true;
        SplashAd ad = splashAd;
        if (ad != null) ad.destroy();
        splashAd = null;
        replySafely(splashResult, status); splashResult = null;
    }

    /** 只摘除开屏容器并取消揭示任务，不回传结果。 */
    public static void detachSplashContainer() {
        // Unlike closeSplash, this leaves splashIdle, splashAd, splashResult and the other timers
        // untouched, so the flow stays open and a later closeSplash still replies.
        if (splashRevealTimeout != null) { mainHandler.removeCallbacks(splashRevealTimeout); }
        splashRevealTimeout = null;
        FrameLayout container = splashContainer;
        if (container != null) {
            Object p = container.getParent();
            ViewGroup vg = p instanceof ViewGroup ? (ViewGroup) p : null;
            if (vg != null) vg.removeView(container);
        }
        splashContainer = null;
        splashDismissed = true;
    }

    /** 列表为空时立即显示容器，否则延迟（首次 250ms，之后 600ms）再尝试。 */
    public static void revealLayout(FrameLayout layout, int attempt) {
        if (splashIdle) return;
        if (AdContentGuard.sensitiveWords.isEmpty()) {
            layout.setVisibility(FrameLayout.VISIBLE);
            return;
        }
        // The delay depends only on attempt: 0 waits 250 ms, and 1 or higher waits 600 ms.
        mainHandler.postDelayed(new SplashRevealTask(layout, attempt),
            attempt == 0 ? 250L : 600L);
    }

    /** 激励广告结束：仅在有待回传的 result 时执行。 */
    public static final void closeReward(RewardAd rewardAd, String status) {
        // The first terminal event wins; for example, onReward followed by onAdClose replies only
        // "rewarded".
        if (rewardResult == null) return;
        AdActivityGuard.cancelChecks();
        if (rewardTimeout != null) {
            mainHandler.removeCallbacks(rewardTimeout);
        }
        rewardTimeout = null;
        // This destroys the ad passed in by the caller, while the static field is cleared whether
        // or not it refers to the same ad.
        rewardAd.destroy();
        ZenreriaChannelState.rewardAd = null;
        replySafely(rewardResult, status);
        // Unlike the other close routines, the result is cleared only after replying.
        rewardResult = null;
    }
}
