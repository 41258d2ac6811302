/*
 * Adapts a Pangle GroMore full-screen video ad to the IAdnFullScreenAd contract. load starts a
 * round, and doLoad builds the mediation and ad slots, requests the ad and reports back through
 * the AdnAdListener. On error, CsjSettingsGate may schedule another doLoad that keeps the round's
 * start time and retry count; if it does not, the failure is reported. The ad becomes ready only
 * in the cached callback, which binds the ad, records price and load time, then sets mReady.
 * Volatile flags let SDK callbacks and destroy() see each other's writes, so late callbacks drop
 * their ad.
 */
package com.zenreria.adapter.csj;

import android.app.Activity;
import android.os.SystemClock;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnFullScreenAd;
import com.zenreria.config.AdnSlot;
import com.zenreria.util.AdExpiry;
import com.zenreria.util.AdLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;

/**
 * 穿山甲（Pangle）插屏广告适配器。
 *
 * <p>win、loss 均不由本类上报（GroMore 内部竞价）。
 */
public class CsjInterstitialAd implements IAdnFullScreenAd {
    /**
     * Set only in load, so every retry in a round passes the same start time to CsjSettingsGate
     * alongside slot.timeoutMs.
     */
    private long mLoadStartedAt;
    /**
     * Reset in load and raised only when the gate accepts a retry: the first error passes 0, the
     * next passes 1.
     */
    private int mRetries;
    /**
     * Blocks further onError handling once a retry is pending; doLoad clears it when the retry
     * actually runs.
     */
    private volatile boolean mRetryScheduled;
    /**
     * AdExpiry.now() at cache time, checked by isReady for local expiry; destroy resets it to 0.
     */
    private volatile long mLoadedAt;
    private boolean mReady;
    private AdnSlot mSlot;
    private TTFullScreenVideoAd mAd;
    private AdnAdListener mListener;
    /**
     * Set by the first close so repeated onAdClose callbacks do not notify the listener again.
     */
    private boolean mClosed;
    private volatile boolean mDestroyed;
    /**
     * While this holds NO_PRICE, getEcpm falls back to the slot's configured price.
     */
    private volatile int mEcpm = CsjMediation.NO_PRICE; // 上次成功取到的出价；取不到时沿用
    private volatile String mAdnSourceName;

    @Override
    public void load(Activity activity, AdnSlot slot, AdnAdListener listener) {
        // 对外入口：新一轮装载，重试次数从 0 计。
        // 内部重试走 doLoad，保留当前累计重试次数。
        mRetries = 0;
        mLoadStartedAt = SystemClock.elapsedRealtime();   // 整轮共用的装载起点
        doLoad(activity, slot, listener);
    }

    private void doLoad(Activity activity, AdnSlot slot, AdnAdListener listener) {
        mRetryScheduled = false;                  // 本轮已真正发起装载，允许调度下一轮重试
        mSlot = slot;
        mListener = listener;
        try {
            MediationAdSlot mediationSlot = new MediationAdSlot.Builder()
                    .setBidNotify(true)
                    .setMuted(true)
                    .setExtraObject("show_adn_load_error_detail", AdLog.isDebug())
                    .build();

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(slot.slotId)
                    .setOrientation(1)
                    .setMediationAdSlot(mediationSlot)
                    .build();

            TTAdSdk.getAdManager().createAdNative(activity)
                    .loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            // Errors after destroy, or while a retry is already pending, are
                            // dropped.
                            if (mDestroyed || mRetryScheduled) return;
                            // 由 CsjSettingsGate 判定是否重试；不重试则报失败
                            if (CsjSettingsGate.scheduleRetry("[CSJ插屏]", code, slot.timeoutMs, mLoadStartedAt, mRetries,
                                    () -> { if (!mDestroyed) doLoad(activity, slot, listener); })) {
                                mRetries++;
                                mRetryScheduled = true;
                                return;
                            }
                            // Reached when the gate declines a retry; the SDK code and message go
                            // to the listener, tagged "csj".
                            listener.onLoadFailed(new AdError(code, message, "csj"));
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                            AdLog.d("[CSJ插屏] onFullScreenVideoAdLoad ad=@" + hash(ad));
                            // Binding here does not mark the ad ready; readiness waits for the
                            // cached callback.
                            bindAd(ad);
                        }

                        @Override
                        public void onFullScreenVideoCached() {
                        }

                        @Override
                        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                            AdLog.d("[CSJ插屏] onFullScreenVideoCached ad=@" + hash(ad));
                            bindAd(ad);
                            // bindAd's own destroyed check only returns from bindAd, so it is
                            // repeated here before readiness is set.
                            if (mDestroyed) return;                // 已销毁则不得把旧对象标记为可用
                            // Stores the best bid now, so getEcpm can report a price before the ad
                            // is shown.
                            captureEcpm(CsjMediation.best(mediationManager()));  // 缓存最佳出价
                            mLoadedAt = AdExpiry.now();
                            AdLog.d("[CSJ插屏] getExpirationTimestamp=" + adnExpireAt()
                                    + " currentTimeMillis=" + System.currentTimeMillis());
                            mReady = true;
                            listener.onLoaded();
                        }
                    });
        } catch (Throwable t) {
            // Anything thrown while building slots or starting the request is reported as -1005.
            listener.onLoadFailed(new AdError(-1005, t.getMessage(), "csj"));
        }
    }

    @Override
    public boolean isReady() {
        // 需已缓存广告对象，且本地与穿山甲侧均未过期
        return mReady && mAd != null && !AdExpiry.isExpired(mSlot, mLoadedAt)
                && !AdExpiry.isAdnExpired(adnExpireAt());
    }

    @Override
    public int getEcpm() {
        // A captured price of 350 returns 350; with none captured the slot price is used, and 0 if
        // no slot has been loaded yet.
        if (mEcpm != CsjMediation.NO_PRICE) return mEcpm;
        return mSlot == null ? 0 : mSlot.price;
    }

    @Override
    public String getAdnSourceName() {
        return mAdnSourceName;
    }

    /** 记录 GroMore 出价（经 toFen 转换）与来源平台名；各自有值才更新，否则保留旧值。 */
    private void captureEcpm(MediationAdEcpmInfo info) {
        if (info == null) return;
        // "123.6" becomes 124; "-5" or unparsable text gives NO_PRICE, so the previous mEcpm is
        // kept.
        int fen = CsjMediation.toFen(info.getEcpm());
        if (fen != CsjMediation.NO_PRICE) {
            mEcpm = fen;
        }
        String sdkName = info.getSdkName();
        if (sdkName != null) {
            mAdnSourceName = sdkName;
        }
        CsjMediation.log("[CSJ插屏]", info);
    }

    @Override
    public void sendLoss(int winPrice, String reason, AdnSlot slot) {
        AdLog.d("[CSJ插屏] GroMore 内部竞价，忽略 loss 回传 winPrice=" + AdLog.price(winPrice));
    }

    @Override
    public void sendWin(int secondPrice) {
        // GroMore 内部竞价，不上报 win，仅记日志。
        AdLog.d("[CSJ插屏] GroMore 内部竞价，忽略 win 回传 secondPrice=" + AdLog.price(secondPrice));
    }

    @Override
    public void show(Activity activity) {
        // Only checks that an ad is bound, not isReady, so an expired ad is still shown.
        if (mAd == null) {
            return;
        }
        mAd.showFullScreenVideoAd(activity);
    }

    @Override
    public void destroy() {
        mDestroyed = true;              // 先置位：避免已发出的请求回调再把对象当成可用
        mAd = null;
        mListener = null;
        mReady = false;
        mLoadedAt = 0L;
        mEcpm = CsjMediation.NO_PRICE;          // 销毁即丢弃，不保留旧缓存
        mAdnSourceName = null;
    }

    private static String hash(Object o) {
        // Identity hash in hex, so logs can show whether the load and cached callbacks delivered
        // the same object.
        return o == null ? "null" : Integer.toHexString(System.identityHashCode(o));
    }

    /** 广告自身的穿山甲侧过期时刻（0 表示未知）；取不到时回退 0。 */
    private long adnExpireAt() {
        if (mAd == null) return 0L;
        try {
            return mAd.getExpirationTimestamp();
        } catch (Throwable e) {
            return 0L;
        }
    }

    /** 本插屏对应的穿山甲 GroMore 中介管理器；无广告对象时为 null。 */
    private MediationFullScreenManager mediationManager() {
        // Reads mAd on each call, so after destroy best and shown receive null and return null.
        return mAd == null ? null : mAd.getMediationManager();
    }

    /** 绑定广告对象并注册事件监听；已销毁时丢弃。 */
    private void bindAd(TTFullScreenVideoAd ad) {
        if (mDestroyed) {
            // destroy() 之后才到的回调：丢弃，不复活广告对象
            AdLog.d("[CSJ插屏] 已销毁，丢弃迟到的广告对象");
            return;
        }
        // Both load callbacks call bindAd, so a later call replaces the ad and registers the
        // listener on that object.
        mAd = ad;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                AdLog.d("[CSJ插屏] onAdShow");
                // 展示时记录展示 ecpm
                captureEcpm(CsjMediation.shown(mediationManager()));
                // The listener may have been cleared by destroy while the ad was still on screen.
                if (mListener != null) mListener.onShow();
            }

            @Override
            public void onAdVideoBarClick() {
                AdLog.d("[CSJ插屏] onAdVideoBarClick");
                if (mListener != null) mListener.onClick();
            }

            @Override
            public void onAdClose() {
                AdLog.d("[CSJ插屏] onAdClose");
                dispatchClose();
            }

            @Override
            public void onVideoComplete() {
                AdLog.d("[CSJ插屏] onVideoComplete");
                if (mListener != null) mListener.onVideoComplete();
            }

            @Override
            public void onSkippedVideo() {
                // Skipping is only logged; the listener hears about the close through onAdClose.
                AdLog.d("[CSJ插屏] onSkippedVideo");
            }
        });
    }

    private void dispatchClose() {
        if (!mClosed) {
            mClosed = true;
            if (mListener != null) mListener.onClose();
        }
    }
}
