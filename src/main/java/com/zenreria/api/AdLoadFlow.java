/*
 * Shared load state machine for one ad unit, subclassed per ad type for creation and listener
 * forwarding. startLoad drops a call while another is running and checks SDK readiness and unit
 * config. It then tries the cache, then waits on an in-flight preload with a total timeout, and
 * otherwise initializes the unit's ADNs and runs a MediationEngine round. Each async path compares
 * its captured round with mRound, so results arriving after destroy are dropped and late winners
 * destroyed. bind owns the single winner, and takeForShow releases it for one show.
 */
package com.zenreria.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenreria.AdError;
import com.zenreria.ZenreRia;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.AdnInitializer;
import com.zenreria.adapter.IAdnAd;
import com.zenreria.adapter.IAdnAdapter;
import com.zenreria.cache.AdCachePool;
import com.zenreria.cache.AdPreloader;
import com.zenreria.config.AdUnit;
import com.zenreria.config.ConfigManager;
import com.zenreria.mediation.Candidate;
import com.zenreria.mediation.MediationEngine;
import com.zenreria.util.AdLog;

/**
 * 开屏与激励共用的加载流程（与 {@link InterstitialAd} 相同）：SDK 就绪、广告位有配置、先查缓存、
 * 有在飞预加载则等它，否则初始化 ADN 并调度一轮；一次 load 只能展示一次，destroy 释放胜出者。
 */
abstract class AdLoadFlow<T extends IAdnAd> {

    final String mUnitId;
    Candidate<T> mWinner;
    boolean mShown;
    /**
     * True while a preload wait or an init and mediation round is pending; set back to false when
     * that result is delivered or destroy runs. A cache hit never sets it.
     */
    private boolean mLoading;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdPreloader.Waiter mWaiter;
    private Runnable mWaitTimeout;
    /** 调度轮次：destroy 时递增，之前发起的初始化 / 调度结果到达时丢弃。 */
    private int mRound;

    AdLoadFlow(String unitId) {
        mUnitId = unitId;
    }

    /** 用适配器创建本类型的广告。 */
    abstract T create(IAdnAdapter adapter);

    /** 展示期间的事件转给调用方的监听。 */
    abstract AdnAdListener showTarget();

    abstract void onLoaded(String adnType);

    abstract void onLoadFailed(AdError error);

    void startLoad(Activity activity) {
        // A repeated load while one is running gets no callback at all, so the caller hears only
        // from the first.
        if (mLoading) {
            AdLog.w("上一次 load 尚未结束，忽略本次重复请求: " + mUnitId);
            return;
        }
        if (!ZenreRia.isReady()) {
            onLoadFailed(new AdError(-1001,
                    "SDK 未就绪，请先完成 ZenreRia.init() 并在隐私授权后调用 ZenreRia.start()"));
            return;
        }
        AdUnit unit = ConfigManager.getUnit(mUnitId);
        if (unit == null || unit.slots.isEmpty()) {
            onLoadFailed(new AdError(-1002, "广告位无配置: " + mUnitId));
            return;
        }
        // The cache is tried before mLoading is set, so a hit binds at once and leaves the flow
        // idle.
        if (bindFromCache(activity, unit, true)) return;
        mLoading = true;
        if (waitInFlightPreload(activity, unit)) return;
        int round = mRound;
        AdnInitializer.ensureReady(unit, new AdnInitializer.Callback() {
            @Override public void onReady() {
                if (round != mRound) return;
                new MediationEngine<T>().load(activity, unit, AdLoadFlow.this::create, new MediationEngine.Callback<T>() {
                    @Override public void onLoaded(Candidate<T> candidate) {
                        if (round != mRound) {
                            // A winner arriving after destroy is destroyed here, since nothing
                            // else holds it.
                            candidate.ad.destroy();
                            return;
                        }
                        mLoading = false;
                        bind(candidate);
                    }

                    @Override public void onFailed(AdError error) {
                        if (round != mRound) return;
                        mLoading = false;
                        AdLoadFlow.this.onLoadFailed(error);
                    }
                });
            }

            @Override public void onFail(AdError error) {
                if (round != mRound) return;
                mLoading = false;
                onLoadFailed(error);
            }
        });
    }

    private boolean bindFromCache(Activity activity, AdUnit unit, boolean logMiss) {
        Candidate<T> hit = AdCachePool.take(mUnitId, logMiss);
        if (hit == null) return false;
        AdPreloader.onTaken(activity, unit);
        bind(hit);
        return true;
    }

    private boolean waitInFlightPreload(Activity activity, AdUnit unit) {
        AdPreloader.Waiter waiter = new AdPreloader.Waiter() {
            @Override public void onSettled(AdError error) {
                // Only the currently registered waiter may act; a waiter from a cancelled or
                // timed-out wait returns.
                if (mWaiter != this) return;
                clearWait();
                mLoading = false;
                // Passing false suppresses the cache-miss log, because the miss is reported
                // through onLoadFailed with the preload's error or a generic one.
                if (!bindFromCache(activity, unit, false)) {
                    onLoadFailed(error != null ? error : new AdError(-1003, "预加载结束但没有可用广告"));
                }
            }
        };
        // false means no preload is running for this unit, so startLoad goes on to its own round
        // with mLoading already set.
        if (!AdPreloader.awaitInFlight(mUnitId, waiter)) return false;
        AdLog.i("未命中缓存，已有一轮预加载在飞，等待它的结果: " + mUnitId);
        mWaiter = waiter;
        mWaitTimeout = () -> {
            if (mWaiter != waiter) return;
            // Unregistering from the preloader keeps a late settle from reaching this waiter after
            // the timeout.
            AdPreloader.cancelWait(mUnitId, waiter);
            clearWait();
            mLoading = false;
            onLoadFailed(new AdError(-1004, "整体超时（等待预加载结果）"));
        };
        // The wait is bounded by the unit's total timeout: with totalTimeoutMs of 3000, the load
        // fails with -1004 three seconds later unless the preload settles first.
        mHandler.postDelayed(mWaitTimeout, unit.totalTimeoutMs);
        return true;
    }

    private void clearWait() {
        if (mWaitTimeout != null) mHandler.removeCallbacks(mWaitTimeout);
        mWaitTimeout = null;
        mWaiter = null;
    }

    private void bind(Candidate<T> candidate) {
        // Rebinding the same candidate keeps it alive, while a different previous winner is
        // destroyed, because the flow owns only one.
        if (mWinner != null && mWinner != candidate) mWinner.ad.destroy();
        mShown = false;
        mWinner = candidate;
        // From here on, the candidate's show-time events reach this flow's caller-facing listener.
        candidate.listener.setShowTarget(showTarget());
        onLoaded(candidate.slot.adnType);
    }

    /** 可展示时标记已展示并返回胜出者，否则 null。 */
    Candidate<T> takeForShow() {
        // isReady also rejects an ad that expired after loading.
        if (mWinner == null || mShown || !mWinner.ad.isReady()) {
            AdLog.w("广告未加载、已展示过或已过期，请重新 load: " + mUnitId);
            return null;
        }
        mShown = true;
        return mWinner;
    }

    public void destroy() {
        // Bumping the round invalidates every pending init, mediation and wait callback from
        // earlier loads.
        mRound++;
        mLoading = false;
        if (mWaiter != null) {
            AdPreloader.cancelWait(mUnitId, mWaiter);
            clearWait();
        }
        if (mWinner != null) {
            mWinner.ad.destroy();
            mWinner = null;
        }
    }
}
