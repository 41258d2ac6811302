/*
 * Wraps the CSJ splash SDK behind IAdnSplashAd. load builds a full-screen AdSlot and asks the SDK
 * for a splash ad. A failed load or render may be retried through CsjSettingsGate, and the caller
 * hears onLoaded only after a render succeeds. bindInteraction stores the SDK ad object and
 * forwards show, click and close to the current mListener. captureEcpm records price and source
 * network from the mediation manager at render and again at show. destroy raises a volatile flag
 * that the load, render and bind paths check, so results arriving after teardown are dropped.
 */
package com.zenreria.adapter.csj;

import android.app.Activity;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnSplashAd;
import com.zenreria.config.AdnSlot;
import com.zenreria.util.AdExpiry;
import com.zenreria.util.AdLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationSplashManager;

/**
 * 穿山甲 开屏广告适配器。
 *
 * <p>GroMore 把竞争者聚合进穿山甲 SDK，价格取自
 * {@link MediationAdEcpmInfo#getEcpm()}，在 {@code onSplashRenderSuccess} 和展示时更新。</p>
 *
 * <p>不做客户端竞价，{@link #sendLoss}/{@link #sendWin} 只打日志。</p>
 */
public class CsjSplashAd implements IAdnSplashAd {

    /** 渲染成功后置位。 */
    private boolean mReady;

    private AdnSlot mSlot;
    /**
     * Render time from AdExpiry.now(), which isReady passes with mSlot to AdExpiry.isExpired; it
     * is 0 before a render and after destroy.
     */
    private volatile long mLoadedAt;
    /**
     * Set once per load() call and left unchanged by retries; passed to
     * CsjSettingsGate.scheduleRetry together with slot.timeoutMs and mRetries.
     */
    private long mLoadStartedAt;
    /**
     * Reset only in load(), not in doLoad, so the count grows across chained retry attempts.
     */
    private int mRetries;
    /**
     * True while a retry is queued; any further load or render failure before it runs returns
     * early instead of queuing another retry or reporting a failure.
     */
    private volatile boolean mRetryScheduled;

    /**
     * Set by bindInteraction on load success and again on render success; isReady, show and
     * mediationManager all need it non-null.
     */
    private CSJSplashAd mAd;

    /**
     * NO_PRICE means no price captured yet; getEcpm then falls back to the slot price.
     */
    private volatile int mEcpm = CsjMediation.NO_PRICE;
    /**
     * Network name from the mediation info; it stays null until captureEcpm sees a non-null SDK
     * name.
     */
    private volatile String mAdnSourceName;

    private volatile boolean mDestroyed;

    /**
     * Reassigned by doLoad and cleared by destroy, so the interaction callbacks null-check it,
     * while load callbacks use the captured listener parameter.
     */
    private AdnAdListener mListener;

    @Override
    public void destroy() {
        // Raised before the fields are cleared, so a callback that checks it skips its work
        // instead of repopulating state.
        mDestroyed = true;
        // 只释放自身持有的穿山甲对象引用
        mAd = null;
        mListener = null;
        mReady = false;
        mLoadedAt = 0;
        mEcpm = CsjMediation.NO_PRICE;
        mAdnSourceName = null;
    }

    @Override
    public String getAdnSourceName() {
        return mAdnSourceName;
    }

    @Override
    public int getEcpm() {
        // Example: with no captured price and slot.price 300 this returns 300; after captureEcpm
        // stores 450 it returns 450; with no slot and no price it returns 0.
        return mEcpm == CsjMediation.NO_PRICE ? (mSlot == null ? 0 : mSlot.price) : mEcpm;
    }

    @Override
    public boolean isReady() {
        // Needs a completed render, a live SDK object, and a load time that AdExpiry does not
        // consider stale for this slot.
        return mReady && mAd != null && !AdExpiry.isExpired(mSlot, mLoadedAt);
    }

    @Override
    public void load(Activity activity, AdnSlot slot, AdnAdListener listener) {
        // A fresh load resets the retry count and the timing baseline; retries call doLoad
        // directly so both carry over.
        mRetries = 0;
        mLoadStartedAt = SystemClock.elapsedRealtime();
        doLoad(activity, slot, listener);
    }

    private void doLoad(Activity activity, AdnSlot slot, AdnAdListener listener) {
        // Cleared as each attempt starts, so that attempt's own failures can again schedule a
        // retry or report one.
        mRetryScheduled = false;
        mSlot = slot;
        mListener = listener;
        try {
            // 开屏尺寸按屏幕给
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();

            // Requests an image size equal to the display in pixels, disables the shake button,
            // and turns on bid notification for the mediation slot.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(slot.slotId)
                    .setImageAcceptedSize(dm.widthPixels, dm.heightPixels)
                    .setMediationAdSlot(new MediationAdSlot.Builder()
                            .setSplashShakeButton(false)
                            .setBidNotify(true)
                            // 调试模式下带上各 ADN 的加载失败详情
                            .setExtraObject("show_adn_load_error_detail", AdLog.isDebug())
                            .build())
                    .build();

            // The SDK load is bounded by slot.timeoutMs; callbacks use the captured slot and
            // listener rather than the fields.
            TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(
                    adSlot,
                    new TTAdNative.CSJSplashAdListener() {
                        @Override
                        public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                            // ECPM 在 render 成功后再取，这里只拿对象
                            bindInteraction(csjSplashAd);
                        }

                        @Override
                        public void onSplashLoadFail(CSJAdError error) {
                            // Ignored after destroy, or when a retry is already queued for this
                            // round.
                            if (mDestroyed || mRetryScheduled) {
                                return;
                            }
                            // If the gate accepts, the Runnable re-enters doLoad with the same
                            // arguments unless the adapter was destroyed in between; the listener
                            // is not told about this failure.
                            if (CsjSettingsGate.scheduleRetry("[CSJ开屏]", error.getCode(), slot.timeoutMs,
                                    mLoadStartedAt, mRetries, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mDestroyed) {
                                                return;
                                            }
                                            doLoad(activity, slot, listener);
                                        }
                                    })) {
                                // Counted only when a retry was actually scheduled.
                                mRetries = mRetries + 1;
                                mRetryScheduled = true;
                                return;
                            }
                            // The gate declined, so the SDK code and message go to the listener
                            // tagged csj.
                            listener.onLoadFailed(new AdError(
                                    error.getCode(), error.getMsg(), "csj"));
                        }

                        @Override
                        public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                            // Rebinds to the rendered object, replacing the one from load success;
                            // bindInteraction does nothing after destroy.
                            bindInteraction(csjSplashAd);
                            if (mDestroyed) {
                                return;
                            }
                            // The price is read only at this point, from CsjMediation.best of the
                            // mediation manager; captureEcpm ignores a null result.
                            captureEcpm(CsjMediation.best(mediationManager()));
                            // Stamped at render, because that is when the ad becomes showable.
                            mLoadedAt = AdExpiry.now();
                            mReady = true;
                            listener.onLoaded();
                        }

                        @Override
                        public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError error) {
                            if (mDestroyed || mRetryScheduled) {
                                return;
                            }
                            // Takes the same retry path as a load failure; if the gate declines,
                            // the message is prefixed to mark it as a render failure.
                            if (CsjSettingsGate.scheduleRetry("[CSJ开屏]", error.getCode(), slot.timeoutMs,
                                    mLoadStartedAt, mRetries, new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mDestroyed) {
                                                return;
                                            }
                                            doLoad(activity, slot, listener);
                                        }
                                    })) {
                                mRetries = mRetries + 1;
                                mRetryScheduled = true;
                                return;
                            }
                            listener.onLoadFailed(new AdError(
                                    error.getCode(),
                                    "渲染失败: " + error.getMsg(), "csj"));
                        }
                    },
                    slot.timeoutMs
            );
        } catch (Throwable t) {
            // Any throwable while building or issuing the request is reported as -1005.
            listener.onLoadFailed(new AdError(-1005, t.getMessage(), "csj"));
        }
    }

    private void bindInteraction(CSJSplashAd ad) {
        if (mDestroyed) {
            AdLog.d("[CSJ开屏] 已销毁，丢弃迟到的广告对象");
            return;
        }
        mAd = ad;
        // The interaction callbacks read mListener when each event fires, so events after destroy
        // reach nobody.
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                // Price and source are read again at exposure from CsjMediation.shown, which may
                // replace the values captured at render.
                captureEcpm(CsjMediation.shown(mediationManager()));
                if (mListener != null) {
                    mListener.onShow();
                }
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                if (mListener != null) {
                    mListener.onClick();
                }
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int type) {
                AdLog.d("穿山甲开屏关闭 closeType=" + type);
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        });
    }

    @Override
    public void sendLoss(int winPrice, String lossReason, AdnSlot competitor) {
        AdLog.d("[CSJ开屏] GroMore 内部竞价，忽略 loss 回传 winPrice=" + AdLog.price(winPrice));
    }

    @Override
    public void sendWin(int secondPrice) {
        AdLog.d("[CSJ开屏] GroMore 内部竞价，忽略 win 回传 secondPrice=" + AdLog.price(secondPrice));
    }

    /**
     * 清空容器后把开屏视图渲染进去。
     */
    @Override
    public void show(ViewGroup container) {
        // Without a bound ad or a container, nothing is shown and no callback fires.
        if (mAd == null || container == null) {
            return;
        }
        container.removeAllViews();
        mAd.showSplashView(container);
    }

    // ---------- 内部 ----------

    private void captureEcpm(MediationAdEcpmInfo info) {
        if (info == null) {
            return;
        }
        int fen = CsjMediation.toFen(info.getEcpm());
        // NO_PRICE from toFen keeps the previous price.
        if (fen != CsjMediation.NO_PRICE) {
            mEcpm = fen;
        }
        // A null SDK name leaves the earlier source name in place.
        if (info.getSdkName() != null) {
            mAdnSourceName = info.getSdkName();
        }
        CsjMediation.log("[CSJ开屏]", info);
    }

    private MediationSplashManager mediationManager() {
        // Null before any ad is bound and after destroy.
        return mAd == null ? null : mAd.getMediationManager();
    }

}
