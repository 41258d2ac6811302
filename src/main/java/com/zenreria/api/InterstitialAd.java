/*
 * Loads one full-screen ad per load call and allows it to be shown once. After the readiness and
 * config checks, load tries three sources in order: a cached candidate, a wait on a preload that
 * is already in flight, or adapter init followed by a mediation round. Every success path goes
 * through bindWinner, which replaces the previous winner and wires ad events to the listener
 * before onAdLoaded fires. destroy increments mRound and cancels the current waiter, so init,
 * mediation or preload results that arrive later are dropped. Unlike BannerAd, the instance can
 * load again after destroy.
 */
package com.zenreria.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zenreria.AdError;
import com.zenreria.ZenreRia;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.AdnInitializer;
import com.zenreria.adapter.IAdnAdapter;
import com.zenreria.adapter.IAdnFullScreenAd;
import com.zenreria.cache.AdCachePool;
import com.zenreria.cache.AdPreloader;
import com.zenreria.config.AdUnit;
import com.zenreria.config.ConfigManager;
import com.zenreria.mediation.Candidate;
import com.zenreria.mediation.MediationEngine;
import com.zenreria.util.AdLog;

/**
 * 插屏（全屏）广告。
 * 用法：{@code load(activity, listener)} → 收到 onAdLoaded 后调用 {@code show(activity)}。
 * 一次 load 只能 show 一次，show 后请重新 load。
 */
public class InterstitialAd {

    private final String mUnitId;
    private InterstitialAdListener mListener;
    /**
     * Held until destroy or until a later bind replaces it.
     */
    private Candidate<IAdnFullScreenAd> mWinner;
    /**
     * True from a cache miss until the wait, init or mediation settles. A cache hit never sets it.
     */
    private boolean mLoading;
    private boolean mShown;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** 等待预加载结果时的 waiter，destroy 时取消，避免回调野指针。 */
    private AdPreloader.Waiter mWaiter;
    /** 等预加载期间的整体超时。 */
    private Runnable mWaitTimeout;
    /** 调度轮次：destroy 时递增，之前发起的初始化 / 调度结果到达时丢弃。 */
    private int mRound;

    public InterstitialAd(String unitId) {
        mUnitId = unitId;
    }

    /**
     * 预加载一条插屏到缓存。
     * 之后该广告位的 {@link #load} 会优先命中缓存。
     */
    public static void preload(Activity activity, String unitId) {
        AdPreloader.preload(activity, unitId, null);
    }

    /**
     * 加载插屏广告。
     *
     * @param activity 上下文（插屏必须 Activity）
     * @param listener 广告监听
     */
    public void load(final Activity activity, final InterstitialAdListener listener) {
        // An in-flight round keeps reporting to the listener captured when that round started, not
        // to this one.
        mListener = listener;
        if (mLoading) {
            AdLog.w("上一次 load 尚未结束，忽略本次重复请求: " + mUnitId);
            return;
        }
        if (!ZenreRia.isReady()) {
            listener.onAdLoadFailed(new AdError(-1001,
                    "SDK 未就绪，请先完成 ZenreRia.init() 并在隐私授权后调用 ZenreRia.start()"));
            return;
        }
        final AdUnit unit = ConfigManager.getUnit(mUnitId);
        if (unit == null || unit.slots.isEmpty()) {
            listener.onAdLoadFailed(new AdError(-1002, "广告位无配置: " + mUnitId));
            return;
        }
        // 命中预缓存：直接绑定
        Candidate<IAdnFullScreenAd> hit = AdCachePool.take(mUnitId);
        if (hit != null) {
            // The winner is bound before onAdLoaded, so isReady and show already work inside that
            // callback.
            bindWinner(hit, listener);
            // 消费后通知预加载器
            AdPreloader.onTaken(activity, unit);
            listener.onAdLoaded(hit.slot.adnType);
            return;
        }
        // Set before the wait starts, so repeated load calls during the wait are rejected.
        mLoading = true;

        // 未命中缓存但已有一轮预加载在飞？等它的结果，别并发
        if (waitInFlightPreload(activity, unit, listener)) {
            return;
        }

        // Snapshot of the round. If destroy increments mRound before init finishes, both callbacks
        // do nothing.
        final int round = mRound;
        AdnInitializer.ensureReady(unit, new AdnInitializer.Callback() {
            @Override
            public void onReady() {
                // mLoading stays true here, and the mediation result clears it.
                if (round == mRound) startMediation(activity, unit, listener);
            }

            @Override
            public void onFail(AdError error) {
                if (round != mRound) return;
                mLoading = false;
                listener.onAdLoadFailed(error);
            }
        });
    }

    // ---------------------------------------------------------------
    // 预加载等待
    // ---------------------------------------------------------------

    /**
     * 未命中缓存时，若该位已有预加载在飞，挂起等结果。
     * @return true=已挂起等待（调用方 return）；false=当前无在飞，调用方自己起调度。
     */
    private boolean waitInFlightPreload(final Activity activity, final AdUnit unit,
                                        final InterstitialAdListener listener) {
        // Built before registration. awaitInFlight decides whether the waiter is used at all.
        final AdPreloader.Waiter waiter = new AdPreloader.Waiter() {
            @Override
            public void onSettled(AdError error) {
                // 已被 destroy 取消 / 已被更新一轮覆盖，丢弃
                if (mWaiter != this) return;
                // Cancels the timeout so the same wait cannot also report -1004.
                clearWait();
                mLoading = false;
                // 预加载回流成功？从缓存捡；没有就报失败
                Candidate<IAdnFullScreenAd> hit = AdCachePool.take(mUnitId, false);
                if (hit != null) {
                    bindWinner(hit, listener);
                    AdPreloader.onTaken(activity, unit);
                    listener.onAdLoaded(hit.slot.adnType);
                } else {
                    // A settled preload can leave nothing in the cache while reporting no error.
                    // The -1003 error covers that case.
                    listener.onAdLoadFailed(error != null ? error
                            : new AdError(-1003, "预加载结束但没有可用广告"));
                }
            }
        };
        if (!AdPreloader.awaitInFlight(mUnitId, waiter)) {
            return false; // 无在飞预加载
        }
        AdLog.i("未命中缓存，已有一轮预加载在飞，等待它的结果: " + mUnitId);
        mWaiter = waiter;
        // 兜底整体超时
        mWaitTimeout = new Runnable() {
            @Override
            public void run() {
                // onSettled and this timeout both check the waiter's identity and then clear it.
                // Whichever runs first reports, and the other returns without reporting.
                if (mWaiter != waiter) return;
                // Unregisters the waiter so the preloader no longer calls it after the timeout.
                AdPreloader.cancelWait(mUnitId, waiter);
                clearWait();
                mLoading = false;
                listener.onAdLoadFailed(new AdError(-1004, "整体超时（等待预加载结果）"));
            }
        };
        // For example, a totalTimeoutMs of 5000 fails the wait after 5 s unless the preload
        // settles sooner.
        mHandler.postDelayed(mWaitTimeout, unit.totalTimeoutMs);
        return true;
    }

    private void clearWait() {
        // Calling this a second time has no further effect.
        if (mWaitTimeout != null) mHandler.removeCallbacks(mWaitTimeout);
        mWaitTimeout = null;
        mWaiter = null;
    }

    /** 当前胜出的广告是否可展示。 */
    public boolean isReady() {
        // Also checks the ad's own readiness, which can become false after a successful load.
        return mWinner != null && !mShown && mWinner.ad.isReady();
    }

    /**
     * 展示广告（必须在 onAdLoaded 之后调用）。
     *
     * @return 是否成功发起展示
     */
    public boolean show(Activity activity) {
        if (mWinner == null) {
            AdLog.w("广告尚未加载完成");
            return false;
        }
        if (mShown) {
            AdLog.w("该广告已展示过，请重新 load");
            return false;
        }
        if (!mWinner.ad.isReady()) {
            AdLog.w("广告已过期或不可用，请重新 load");
            return false;
        }
        // Set before calling show, so a second show returns false even if displaying the ad does
        // not succeed.
        mShown = true;
        mWinner.ad.show(activity);
        return true;
    }

    public String getAdnType() {
        return mWinner == null ? null : mWinner.slot.adnType;
    }

    public String getAdnSourceName() {
        return mWinner == null ? null : mWinner.ad.getAdnSourceName();
    }

    /** 释放当前加载的广告资源。 */
    public void destroy() {
        // Cancelling the wait means a later onSettled does nothing on this instance; a new round
        // number means a later init or mediation result does nothing either.
        mRound++;
        // With no destroyed flag, clearing this lets a later load start a new round.
        mLoading = false;
        if (mWaiter != null) {           // 取消等待预加载的挂起，防野指针
            AdPreloader.cancelWait(mUnitId, mWaiter);
            clearWait();
        }
        if (mWinner != null) {
            try {
                mWinner.ad.destroy();
            } catch (Throwable ignored) {
            }
            mWinner = null;
        }
        mListener = null;
    }

    /** 绑定胜出者：关掉上一个、设胜者、接回 listener。缓存命中 / 预加载命中 / 调度成功共用。 */
    private void bindWinner(Candidate<IAdnFullScreenAd> hit, final InterstitialAdListener listener) {
        // The winner is released only when a different candidate arrives, so binding the same
        // candidate again keeps it alive.
        if (mWinner != null && mWinner != hit) {
            try {
                mWinner.ad.destroy();
            } catch (Throwable ignored) {
            }
        }
        // Reset so each newly bound winner can be shown once.
        mShown = false;
        mWinner = hit;
        hit.listener.setShowTarget(new AdnAdListener() {
            @Override
            public void onShow() {
                listener.onAdShow();
            }

            @Override
            public void onClick() {
                listener.onAdClick();
            }

            @Override
            public void onClose() {
                listener.onAdClose();
            }

            @Override
            public void onLoadFailed(AdError error) {
            }

            @Override
            public void onLoaded() {
            }

            @Override
            public void onReward() {
            }

            @Override
            public void onVideoComplete() {
            }
        });
    }

    private void startMediation(final Activity activity, final AdUnit unit, final InterstitialAdListener listener) {
        final int round = mRound;
        new MediationEngine<IAdnFullScreenAd>().load(activity, unit,
                new MediationEngine.AdCreator<IAdnFullScreenAd>() {
                    @Override
                    public IAdnFullScreenAd create(IAdnAdapter adapter) {
                        return adapter.createInterstitialAd();
                    }
                },
                new MediationEngine.Callback<IAdnFullScreenAd>() {
                    @Override
                    public void onLoaded(Candidate<IAdnFullScreenAd> candidate) {
                        // The result belongs to a round that destroy already cancelled, so no show
                        // will use it and it is released here.
                        if (round != mRound) {
                            candidate.ad.destroy();
                            return;
                        }
                        mLoading = false;
                        bindWinner(candidate, listener);
                        listener.onAdLoaded(candidate.slot.adnType);
                    }

                    @Override
                    public void onFailed(AdError error) {
                        // A failure from a cancelled round is dropped, so the listener is not
                        // called after destroy.
                        if (round != mRound) return;
                        mLoading = false;
                        listener.onAdLoadFailed(error);
                    }
                });
    }
}
