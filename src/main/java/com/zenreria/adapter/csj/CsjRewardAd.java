/*
 * Wraps a GroMore rewarded video behind the IAdnRewardAd contract, covering load, readiness, show
 * and teardown. load resets the retry counters and start time, then doLoad builds the slot and
 * asks the SDK to load. An onError may be handed to CsjSettingsGate, which re-runs doLoad after a
 * delay; otherwise the listener gets onLoadFailed. When the video is cached, the ad is bound to an
 * interaction listener, its eCPM and source name are captured, the load time is stamped and
 * onLoaded fires. destroy sets a flag that the load callbacks check before touching state, so late
 * SDK callbacks are dropped.
 */
package com.zenreria.adapter.csj;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnRewardAd;
import com.zenreria.config.AdnSlot;
import com.zenreria.util.AdExpiry;
import com.zenreria.util.AdLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

/**
 * 穿山甲（GroMore）激励视频适配器。
 *
 * <p>竞价由 GroMore 内部完成，所以这里的 sendWin/sendLoss 仅作日志，不回传价格。
 */
public class CsjRewardAd implements IAdnRewardAd {

    /**
     * Replaced on every doLoad, retries included; isReady reads it for local expiry and getEcpm
     * reads its price as a fallback.
     */
    private AdnSlot mSlot;
    /**
     * Nulled by destroy, so every interaction callback checks it for null before forwarding.
     */
    private AdnAdListener mListener;

    private TTRewardVideoAd mAd;

    /**
     * Read only when doLoad builds the slot, so setServerSideVerification must be called before
     * load to take effect.
     */
    private String mUserId;
    private String mCustomData;

    /**
     * NO_PRICE means no eCPM has been captured yet. Until then getEcpm falls back to the slot price.
     */
    private volatile int mEcpm = CsjMediation.NO_PRICE;
    /**
     * SDK name from the last captured eCPM info; it stays null until a capture reports a name, and
     * destroy resets it.
     */
    private volatile String mAdnSourceName;

    /**
     * Set only in the cached callback and cleared by destroy, so isReady cannot pass on a bound
     * but uncached ad.
     */
    private boolean mReady;
    private volatile boolean mDestroyed;
    /**
     * One-shot guard for onClose; neither load nor destroy clears it.
     */
    private boolean mClosed;

    // 缓存完成的时间，用于本地过期判断
    private volatile long mLoadedAt;

    /**
     * Set in load, not doLoad, so every retry spends the same timeout budget.
     */
    private long mLoadStartedAt;
    private int mRetries;
    /**
     * While true, further onError callbacks are ignored until the retried doLoad clears it.
     */
    private volatile boolean mRetryScheduled;

    @Override
    public void load(Activity activity, AdnSlot slot, AdnAdListener listener) {
        // Retries call doLoad directly, so resetting here makes the attempt count and budget span
        // the whole retry chain.
        mRetries = 0;
        mLoadStartedAt = SystemClock.elapsedRealtime();
        doLoad(activity, slot, listener);
    }

    private void doLoad(Activity activity, AdnSlot slot, AdnAdListener listener) {
        // Cleared before the new request so the retried load's own onError is handled again.
        mRetryScheduled = false;
        mSlot = slot;
        mListener = listener;

        try {
            MediationAdSlot.Builder extras = new MediationAdSlot.Builder()
                    .setBidNotify(true)
                    .setMuted(false)
                    .setExtraObject("show_adn_load_error_detail", AdLog.isDebug());

            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(slot.slotId)
                    .setOrientation(1);

            if (mUserId != null) {
                builder.setUserID(mUserId);
            }
            if (mCustomData != null) {
                extras.setExtraObject("gromoreExtra", mCustomData);
            }

            if (mUserId != null || mCustomData != null) {
                AdLog.i("[CSJ激励] 服务端验证参数已设置 userId=" + mUserId
                        + " customData=" + (mCustomData == null ? "null"
                        : mCustomData.length() + "字符"));
            }

            builder.setMediationAdSlot(extras.build());

            // Everything from the builders to this call sits in the try, so any throw becomes an
            // onLoadFailed with code -1005.
            TTAdNative adLoader = TTAdSdk.getAdManager().createAdNative(activity);
            adLoader.loadRewardVideoAd(builder.build(), new TTAdNative.RewardVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    // 已销毁或已安排重试时丢弃回调
                    if (mDestroyed || mRetryScheduled) return;
                    // The gate retries only code 44406 inside its cold window, under two attempts
                    // and with at least 900 ms left. With timeoutMs 3000 and an error at 500 ms,
                    // 2500 ms remain, so a retry runs 300 ms later. An error at 2200 ms leaves 800
                    // ms, so onLoadFailed is sent instead. The runnable rechecks mDestroyed
                    // because destroy may happen during the delay.
                    if (CsjSettingsGate.scheduleRetry("[CSJ激励]", code, slot.timeoutMs,
                            mLoadStartedAt, mRetries, () -> { if (!mDestroyed) doLoad(activity, slot, listener); })) {
                        // Counted only after a retry is actually scheduled, so the next onError
                        // passes the number of retries already made.
                        mRetries++;
                        mRetryScheduled = true;
                        return;
                    }
                    listener.onLoadFailed(new AdError(code, message, "csj"));
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    AdLog.d("[CSJ激励] onRewardVideoAdLoad ad=@" + hash(ad));
                    // Holds the ad object as soon as it loads; readiness still waits for the
                    // cached callback.
                    bindInteraction(ad);
                }

                @Override
                public void onRewardVideoCached() {
                    // 空回调
                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ad) {
                    AdLog.d("[CSJ激励] onRewardVideoCached ad=@" + hash(ad));
                    // Binding again makes the cached ad the one held in mAd and carrying the
                    // listener.
                    bindInteraction(ad);
                    // destroy 之后才到达的缓存回调直接丢弃
                    if (mDestroyed) {
                        return;
                    }
                    // mediationManager reads mAd, so this must follow bindInteraction; it records
                    // the best load-time eCPM.
                    captureEcpm(CsjMediation.best(mediationManager()));
                    // Stamped before mReady is set, so isReady never sees the flag with a zero
                    // load time.
                    mLoadedAt = AdExpiry.now();
                    AdLog.d("[CSJ激励] getExpirationTimestamp=" + adnExpireAt()
                            + " currentTimeMillis=" + System.currentTimeMillis());
                    mReady = true;

                    listener.onLoaded();
                }
            });
        } catch (Throwable t) {
            // 任一环节抛异常都按加载失败处理
            listener.onLoadFailed(new AdError(-1005, t.getMessage(), "csj"));
        }
    }

    /**
     * Stores the ad in mAd and installs a listener that forwards show, click, close, completion
     * and valid rewards to mListener.
     */
    private void bindInteraction(TTRewardVideoAd ad) {
        // destroy 后到达的广告对象直接丢弃
        if (mDestroyed) {
            AdLog.d("[CSJ激励] 已销毁，丢弃迟到的广告对象");
            return;
        }
        mAd = ad;
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                AdLog.d("[CSJ激励] onAdShow");
                // 展示时按实际展示的广告再取一次 eCPM
                captureEcpm(CsjMediation.shown(mediationManager()));
                if (mListener != null) mListener.onShow();
            }

            @Override
            public void onAdVideoBarClick() {
                AdLog.d("[CSJ激励] onAdVideoBarClick");
                if (mListener != null) mListener.onClick();
            }

            @Override
            public void onAdClose() {
                AdLog.d("[CSJ激励] onAdClose");
                // Routed through notifyClose so the listener sees at most one close.
                notifyClose();
            }

            @Override
            public void onVideoComplete() {
                AdLog.d("[CSJ激励] onVideoComplete");
                if (mListener != null) mListener.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                AdLog.w("[CSJ激励] onVideoError 播放错误");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount,
                                       String rewardName, int code, String msg) {
                // 旧版回调，奖励以 onRewardArrived 为准，这里只记日志
                AdLog.d("[CSJ激励] onRewardVerify（旧版回调，已由 onRewardArrived 取代）");
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                String serverVerify = "";
                // The transaction id and error code are read only when the extras mark GroMore
                // server-side verification.
                if (extraInfo != null && extraInfo.getBoolean("isGroMoreServerSideVerify")) {
                    serverVerify = " serverVerify transId=" + extraInfo.getString("transId")
                            + " errorCode=" + extraInfo.getInt("errorCode");
                }
                AdLog.d("[CSJ激励] onRewardArrived valid=" + isRewardValid + " type=" + rewardType + serverVerify);
                // Invalid rewards are only logged, never forwarded.
                if (isRewardValid && mListener != null) {
                    mListener.onReward();
                }
            }

            @Override
            public void onSkippedVideo() {
                AdLog.d("[CSJ激励] onSkippedVideo");
            }
        });
    }

    @Override
    public void show(Activity activity) {
        // Does nothing without an ad, including after destroy; it does not consult isReady.
        if (mAd != null) {
            mAd.showRewardVideoAd(activity);
        }
    }

    @Override
    public boolean isReady() {
        // All four checks must pass: the ready flag, a held ad, the slot's local expiry measured
        // from mLoadedAt, and the SDK's own expiry timestamp.
        return mReady && mAd != null
                && !AdExpiry.isExpired(mSlot, mLoadedAt)
                && !AdExpiry.isAdnExpired(adnExpireAt());
    }

    @Override
    public void sendWin(int secondPriceFen) {
        // GroMore 内部竞价，不回传
        AdLog.d("[CSJ激励] GroMore 内部竞价，忽略 win 回传 secondPrice=" + AdLog.price(secondPriceFen));
    }

    @Override
    public void sendLoss(int winPriceFen, String winAdnId, AdnSlot slot) {
        AdLog.d("[CSJ激励] GroMore 内部竞价，忽略 loss 回传 winPrice=" + AdLog.price(winPriceFen));
    }

    @Override
    public void setServerSideVerification(String userId, String customData) {
        mUserId = userId;
        mCustomData = customData;
    }

    @Override
    public String getAdnSourceName() {
        return mAdnSourceName;
    }

    @Override
    public int getEcpm() {
        // An eCPM of 1500 is returned as is; with NO_PRICE the slot price is returned, or 0 before
        // any slot is set.
        return mEcpm != CsjMediation.NO_PRICE ? mEcpm : (mSlot != null ? mSlot.price : 0);
    }

    @Override
    public void destroy() {
        // Set first, so load callbacks that arrive later bail out before repopulating the fields
        // cleared below.
        mDestroyed = true;
        mAd = null;
        mListener = null;
        mReady = false;
        mLoadedAt = 0L;
        // Reset so getEcpm falls back to the slot price again.
        mEcpm = CsjMediation.NO_PRICE;
        mAdnSourceName = null;
    }

    /**
     * 记录 eCPM（分）和实际填充的 ADN 名称，并打日志。
     */
    private void captureEcpm(MediationAdEcpmInfo ecpm) {
        if (ecpm == null) return;
        // The existing comment gives the eCPM unit as fen; the SDK value is converted to that unit
        // here.
        int price = CsjMediation.toFen(ecpm.getEcpm());
        // NO_PRICE from toFen keeps the earlier value, so a failed conversion at show time leaves the
        // load-time eCPM.
        if (price != CsjMediation.NO_PRICE) mEcpm = price;
        // A null SDK name keeps the name captured earlier.
        if (ecpm.getSdkName() != null) mAdnSourceName = ecpm.getSdkName();
        CsjMediation.log("[CSJ激励]", ecpm);
    }

    /** 取当前广告的 MediationRewardManager；无广告时返回 null。 */
    private MediationRewardManager mediationManager() {
        return mAd == null ? null : mAd.getMediationManager();
    }

    private void notifyClose() {
        // The flag is set before notifying, so a repeated SDK close callback stops here.
        if (mClosed) return;
        mClosed = true;
        if (mListener != null) mListener.onClose();
    }

    /** 穿山甲给出的广告过期时间戳；无广告或取值异常时返回 0。 */
    private long adnExpireAt() {
        // Returns 0 when there is no ad; any throw from the SDK getter also becomes 0.
        if (mAd == null) return 0L;
        try {
            return mAd.getExpirationTimestamp();
        } catch (Throwable t) {
            return 0L;
        }
    }

    /** 对象的 identityHashCode 十六进制，用于日志中区分广告对象。 */
    private static String hash(Object o) {
        // Prints an identity hash in hex, so log lines can tell ad objects apart even when their
        // equals or hashCode is overridden.
        return o == null ? "null" : Integer.toHexString(System.identityHashCode(o));
    }
}
