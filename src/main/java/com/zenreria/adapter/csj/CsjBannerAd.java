/*
 * Adapts one mediated express banner from the openadsdk SDK to the IAdnBannerAd contract. load
 * resets the retry count and start time. doLoad then builds an AdSlot and requests one banner. On
 * error, CsjSettingsGate may take the attempt and re-run doLoad later; otherwise the listener gets
 * onLoadFailed. A successful load keeps the first ad and its view, records the eCPM and load time,
 * and reports onLoaded, after which show wraps the view in a CsjBannerFitLayout inside the
 * caller's container.
 */
package com.zenreria.adapter.csj;

import support.FailureLog;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnBannerAd;
import com.zenreria.config.AdnSlot;
import com.zenreria.util.AdExpiry;
import com.zenreria.util.AdLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.List;

/**
 * Banner：GroMore 聚合。通过 TTNativeExpressAd 加载 Banner，取出 view 后挂入外部容器展示。
 */
public class CsjBannerAd implements IAdnBannerAd {

    /**
     * Receives click, show and close events; destroy nulls it, so events after that go nowhere.
     */
    private AdnAdListener mListener;
    private AdnSlot mSlot;
    private TTNativeExpressAd mAd;
    private View mAdView;
    private CsjBannerFitLayout mFit;

    /**
     * Set while a retry is pending so further onError callbacks for the same attempt are ignored;
     * doLoad clears it when each attempt starts.
     */
    private volatile boolean mRetryScheduled;
    /**
     * Once true, a pending retry skips doLoad and ads that arrive late are destroyed instead of
     * kept.
     */
    private volatile boolean mDestroyed;
    /**
     * Reset only by load and not by doLoad, so the count spans every retry of one load call and is
     * passed to CsjSettingsGate.
     */
    private int mRetries;
    /**
     * Start time of the whole load call, shared by its retries and passed to the gate together
     * with slot.timeoutMs.
     */
    private long mLoadStartedAt;

    private boolean mReady;
    /**
     * Set from AdExpiry.now() on a successful load; isReady checks it against the slot with
     * AdExpiry.isExpired.
     */
    private volatile long mLoadedAt;
    /**
     * Price in fen, or NO_PRICE until captureEcpm records one.
     */
    private volatile int mEcpm = CsjMediation.NO_PRICE;
    private volatile String mAdnSourceName;

    @Override
    public void load(Activity activity, AdnSlot slot, AdnAdListener listener) {
        mRetries = 0;
        mLoadStartedAt = SystemClock.elapsedRealtime();
        doLoad(activity, slot, listener);
    }

    private void doLoad(Activity activity, AdnSlot slot, AdnAdListener listener) {
        mRetryScheduled = false;
        this.mSlot = slot;
        this.mListener = listener;
        try {
            // Express size is given in dp and image size in pixels; e.g. a 320x50 dp slot at
            // density 3 gives an image size of 960x150.
            float density = activity.getResources().getDisplayMetrics().density;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(slot.slotId)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(slot.widthDp, slot.heightDp)
                    .setImageAcceptedSize((int) (slot.widthDp * density), (int) (slot.heightDp * density))
                    .setMediationAdSlot(
                            new MediationAdSlot.Builder()
                                    .setBidNotify(true)   // 竞价模式
                                    .setMuted(true)       // 静音播放
                                    .setExtraObject("show_adn_load_error_detail", AdLog.isDebug())
                                    .build())
                    .build();

            TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    // After destroy, or while a retry for this attempt is pending, the error is
                    // dropped and the listener hears nothing.
                    if (mDestroyed || mRetryScheduled) {
                        return;
                    }
                    // If the gate accepts, the runnable later re-runs doLoad with the same
                    // activity, slot and listener unless destroy ran meanwhile; the listener is
                    // told of the failure only when the gate declines.
                    if (CsjSettingsGate.scheduleRetry("[CSJ Banner]", code, slot.timeoutMs, mLoadStartedAt, mRetries, () -> {
                        if (!mDestroyed) {
                            doLoad(activity, slot, listener);
                        }
                    })) {
                        mRetries++;
                        mRetryScheduled = true;
                        return;
                    }
                    listener.onLoadFailed(new AdError(code, message, "csj"));
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // A load that completes after destroy still hands over native ad objects, so
                    // each is destroyed here, and any error from destroy is swallowed.
                    if (mDestroyed) {
                        AdLog.d("[CSJ Banner] 已销毁，丢弃迟到的广告对象");
                        if (ads != null) {
                            for (TTNativeExpressAd stale : ads) {
                                try {
                                    stale.destroy();
                                } catch (Throwable ignored) {
                                    // ignore
                                }
                            }
                        }
                        return;
                    }
                    if (ads == null || ads.isEmpty()) {
                        listener.onLoadFailed(new AdError(-1003, "返回空列表", "csj"));
                        return;
                    }
                    // Only the first ad is used, matching setAdCount(1).
                    mAd = ads.get(0);
                    mAd.setSlideIntervalTime(0);   // 禁用 Banner 自动轮播
                    // bindInteraction reads mAd, so it must run after the assignment above.
                    bindInteraction(activity, listener);
                    View view = mAd.getExpressAdView();
                    // A null view fails the load with the same code as an empty list, before
                    // mReady is set.
                    if (view == null) {
                        listener.onLoadFailed(new AdError(-1003, "聚合返回的广告 View 为空", "csj"));
                        return;
                    }
                    mAdView = view;
                    // GroMore 内部已完成竞价，ecpm 读 MediationNativeManager
                    captureEcpm(CsjMediation.best(mediationManager()));
                    mLoadedAt = AdExpiry.now();
                    mReady = true;
                    listener.onLoaded();
                }
            });
        } catch (Throwable e) {
            // An exception while building the slot or starting the request fails with code -1005
            // and is not retried.
            listener.onLoadFailed(new AdError(-1005, e.getMessage(), "csj"));
        }
    }

    @Override
    public boolean isReady() {
        // Ready needs a completed load, a view, and a load time that AdExpiry does not treat as
        // expired for this slot.
        return mReady && mAdView != null && !AdExpiry.isExpired(mSlot, mLoadedAt);
    }

    @Override
    public void show(ViewGroup container) {
        if (mAdView == null || container == null) {
            return;
        }
        AdLog.d("穿山甲 Banner 挂载 view=@" + Integer.toHexString(System.identityHashCode(mAdView))
                + " ad=@" + Integer.toHexString(System.identityHashCode(mAd)));
        container.removeAllViews();
        // A View can have only one parent and addView throws otherwise, so the ad view is detached
        // from any earlier wrapper first.
        if (mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        // A missing slot gives 0x0, which makes CsjBannerFitLayout size itself from the child's
        // own measurement.
        mFit = new CsjBannerFitLayout(container.getContext(), mSlot != null ? mSlot.widthDp : 0,
                mSlot != null ? mSlot.heightDp : 0);
        mFit.addView(mAdView);
        // Full width with content height, because the fit layout derives its height from the width
        // and the ad's aspect ratio.
        container.addView(mFit, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void destroy() {
        // Set first so callbacks and retries that run from here on are ignored.
        mDestroyed = true;
        if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        if (mFit != null && mFit.getParent() instanceof ViewGroup) {
            ((ViewGroup) mFit.getParent()).removeView(mFit);
        }
        if (mAd != null) {
            try {
                mAd.destroy();
            } catch (Throwable ignored) {
                // ignore
            }
        }
        // The slot is kept, so after this isReady is false and getEcpm falls back to the slot
        // price.
        mAd = null;
        mAdView = null;
        mFit = null;
        mListener = null;
        mReady = false;
        mLoadedAt = 0;
        mEcpm = CsjMediation.NO_PRICE;
        mAdnSourceName = null;
    }

    @Override
    public int getEcpm() {
        // NO_PRICE means no eCPM has been captured yet. The configured slot price is used instead,
        // or 0 without a slot.
        if (mEcpm != CsjMediation.NO_PRICE) {
            return mEcpm;
        }
        return mSlot == null ? 0 : mSlot.price;
    }

    @Override
    public String getAdnSourceName() {
        return mAdnSourceName;
    }

    @Override
    public void sendWin(int secondPrice) {
        // Bidding is settled inside the mediation SDK, so win and loss results are only logged.
        AdLog.d("[CSJ Banner] GroMore 内部竞价，忽略 win 回传 secondPrice=" + AdLog.price(secondPrice));
    }

    @Override
    public void sendLoss(int winPrice, String adnId, AdnSlot lostSlot) {
        AdLog.d("[CSJ Banner] GroMore 内部竞价，忽略 loss 回传 winPrice=" + AdLog.price(winPrice));
    }

    /**
     * Forwards clicks, impressions and closes from the dislike dialog to mListener; mAd must
     * already be set.
     */
    private void bindInteraction(Activity activity, AdnAdListener listener) {
        mAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                // mListener is read when each event fires, so events after destroy are dropped.
                if (mListener != null) {
                    mListener.onClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                // At impression, a price for the shown ad replaces the one captured at load before
                // onShow is reported.
                captureEcpm(CsjMediation.shown(mediationManager()));
                if (mListener != null) {
                    mListener.onShow();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
        // A failure to register the dislike callback is logged and does not fail the load; the ad
        // then never reports a close.
        try {
            mAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    AdLog.d("[CSJ Banner] 用户关闭 reason=" + value);
                    if (mListener != null) {
                        mListener.onClose();
                    }
                }

                @Override
                public void onCancel() {
                    // ignore
                }

                @Override
                public void onShow() {
                    // ignore
                }
            });
        } catch (Throwable e) {
            FailureLog.report(e, "[CSJ Banner] 关闭回调注册失败: ");
        }
    }

    private MediationNativeManager mediationManager() {
        // Null before the first successful load and after destroy.
        return mAd == null ? null : mAd.getMediationManager();
    }

    private void captureEcpm(MediationAdEcpmInfo info) {
        if (info == null) {
            return;
        }
        // A NO_PRICE result or a null name keeps the earlier value rather than clearing it.
        int fen = CsjMediation.toFen(info.getEcpm());
        if (fen != CsjMediation.NO_PRICE) {
            mEcpm = fen;
        }
        if (info.getSdkName() != null) {
            mAdnSourceName = info.getSdkName();
        }
        CsjMediation.log("[CSJ Banner]", info);
    }
}
