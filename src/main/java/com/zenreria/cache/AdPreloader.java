/*
 * Fills a unit's ad cache by running mediation rounds back to back: each won candidate goes into
 * AdCachePool and triggers another round, until the pool reaches the target count or a round
 * fails. LISTENERS and WAITERS together mark a unit as in flight, so a second preload for the same
 * unit only joins the running one. settle removes both entries before it calls anyone back, which
 * lets a callback start a fresh preload. A run succeeds when the pool is non-empty at the end,
 * even if its last round failed.
 */
package com.zenreria.cache;

import android.app.Activity;
import android.os.SystemClock;

import com.zenreria.AdError;
import com.zenreria.ZenreRia;
import com.zenreria.adapter.AdnInitializer;
import com.zenreria.adapter.IAdnAd;
import com.zenreria.adapter.IAdnAdapter;
import com.zenreria.config.AdUnit;
import com.zenreria.config.ConfigManager;
import com.zenreria.mediation.Candidate;
import com.zenreria.mediation.MediationEngine;
import com.zenreria.util.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预加载：按广告类型一轮轮调度，把广告位缓存补到 cacheSize（每轮以 preloadTimeoutMs 为界），
 * 同一广告位同时只有一轮在飞。结束时回调全部 PreloadListener 与等待中的 Waiter。主线程使用。
 */
public final class AdPreloader {

    public interface PreloadListener {
        void onSuccess(String placementId, String adId);

        void onFail(String placementId, AdError error);
    }

    /** 等待在飞预加载结束；error 为 null 表示成功。 */
    public interface Waiter {
        void onSettled(AdError error);
    }

    /** 在飞中的广告位 → 等待其结果的监听与 Waiter。 */
    private static final Map<String, List<PreloadListener>> LISTENERS = new HashMap<>();
    private static final Map<String, List<Waiter>> WAITERS = new HashMap<>();
    /**
     * Maps a unit id to the elapsedRealtime of its last auto refill; entries are kept across runs
     * and are not cleared here.
     */
    private static final Map<String, Long> LAST_REFILL = new HashMap<>();

    private AdPreloader() {
    }

    /** 预加载到缓存：补到 cacheSize 条（至少 1 条）。listener 可为 null。 */
    public static void preload(Activity activity, String unitId, PreloadListener listener) {
        AdUnit unit = ConfigManager.getUnit(unitId);
        // A missing unit passes target 0 but never reaches round, because fill rejects a null unit
        // first with -1002.
        fill(activity, unitId, unit, unit == null ? 0 : Math.max(1, unit.cacheSize), listener);
    }

    /** 缓存被取走后：开启 autoRefill 时补充，同一广告位间隔不少于 refillMinIntervalSec。 */
    public static void onTaken(Activity activity, AdUnit unit) {
        if (!unit.autoRefill || unit.cacheSize <= 0) return;
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_REFILL.get(unit.unitId);
        // Example: refillMinIntervalSec 30 and a refill 20 000 ms ago give 20 000 < 30 000, so
        // this take is ignored.
        if (last != null && now - last < unit.refillMinIntervalSec * 1000L) return;
        // The time is recorded before fill, so the interval also counts from an attempt that fill
        // rejects or joins to a running preload.
        LAST_REFILL.put(unit.unitId, now);
        AdLog.d("缓存已取走，自动补充: " + unit.unitId);
        fill(activity, unit.unitId, unit, unit.cacheSize, null);
    }

    /** 有在飞预加载时登记 waiter 并返回 true。 */
    public static boolean awaitInFlight(String unitId, Waiter waiter) {
        List<Waiter> list = WAITERS.get(unitId);
        // A null list means nothing is in flight, so the caller must load on its own instead of
        // waiting.
        if (list == null) return false;
        list.add(waiter);
        return true;
    }

    public static void cancelWait(String unitId, Waiter waiter) {
        List<Waiter> list = WAITERS.get(unitId);
        if (list != null) list.remove(waiter);
    }

    private static void fill(Activity activity, String unitId, AdUnit unit, int target, PreloadListener listener) {
        if (!ZenreRia.isReady()) {
            if (listener != null) listener.onFail(unitId, new AdError(-1001, "SDK 未就绪"));
            return;
        }
        if (unit == null || unit.slots.isEmpty()) {
            if (listener != null) listener.onFail(unitId, new AdError(-1002, "广告位无配置: " + unitId));
            return;
        }
        List<PreloadListener> inFlight = LISTENERS.get(unitId);
        // Joining only adds the listener; the running preload keeps the target it started with, so
        // a different target passed here is not applied.
        if (inFlight != null) {
            if (listener != null) inFlight.add(listener);
            return;
        }
        List<PreloadListener> listeners = new ArrayList<>();
        if (listener != null) listeners.add(listener);
        LISTENERS.put(unitId, listeners);
        // The waiter list starts empty here, which is what makes awaitInFlight return true until
        // settle removes it.
        WAITERS.put(unitId, new ArrayList<>());
        round(activity, unit, target, null);
    }

    private static void round(Activity activity, AdUnit unit, int target, String lastAdId) {
        // This check runs before every round, so a pool already at target settles at once with
        // lastAdId null, and onSuccess then gets a null adId.
        if (AdCachePool.count(unit.unitId) >= target) {
            settle(unit.unitId, lastAdId, null);
            return;
        }
        AdnInitializer.ensureReady(unit, new AdnInitializer.Callback() {
            @Override public void onReady() {
                // Each round gets a new engine because an engine keeps per-round state and stays
                // finished. The preload budget preloadTimeoutMs replaces the unit's
                // totalTimeoutMs.
                new MediationEngine<IAdnAd>().load(activity, unit, adapter -> create(adapter, unit.adType),
                        new MediationEngine.Callback<IAdnAd>() {
                            @Override public void onLoaded(Candidate<IAdnAd> candidate) {
                                AdCachePool.put(unit.unitId, candidate);
                                // The id passed on is "adnType:slotId" of this winner, so the
                                // final onSuccess reports the last ad that was cached.
                                round(activity, unit, target, candidate.slot.adnType + ":" + candidate.slot.slotId);
                            }

                            @Override public void onFailed(AdError error) {
                                // A failed round ends the whole run, yet the run still counts as a
                                // success if earlier rounds or earlier preloads left ads in the
                                // pool.
                                settle(unit.unitId, lastAdId, error);
                            }
                        }, unit.preloadTimeoutMs);
            }

            @Override public void onFail(AdError error) {
                settle(unit.unitId, lastAdId, error);
            }
        });
    }

    private static IAdnAd create(IAdnAdapter adapter, String adType) {
        switch (adType) {
            case "splash": return adapter.createSplashAd();
            case "interstitial": return adapter.createInterstitialAd();
            case "reward": return adapter.createRewardAd();
            case "banner": return adapter.createBannerAd();
            // Any adType other than the four names lands here; the exception is thrown from inside
            // the engine's creator call.
            default: throw new IllegalArgumentException("未知广告类型: " + adType);
        }
    }

    /** 一次预加载结束：缓存中有广告即成功，否则以 error 失败。 */
    private static void settle(String unitId, String adId, AdError error) {
        List<PreloadListener> listeners = LISTENERS.remove(unitId);
        List<Waiter> waiters = WAITERS.remove(unitId);
        // Example: cacheSize 3, the first round caches one ad and the second fails. The count is
        // 1, so listeners get onSuccess with the first ad's id and waiters get null.
        boolean ok = AdCachePool.count(unitId) > 0;
        AdError result = ok ? null : (error != null ? error : new AdError(-1003, "预加载无填充: " + unitId));
        AdLog.i("预加载结束 " + unitId + (ok ? " 缓存=" + AdCachePool.count(unitId) : " 失败 code=" + result.code));
        for (PreloadListener l : listeners) {
            if (ok) l.onSuccess(unitId, adId);
            else l.onFail(unitId, result);
        }
        for (Waiter w : waiters) w.onSettled(result);
    }
}
