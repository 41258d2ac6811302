/*
 * Wraps the SDK's unified interstitial as a full-screen ad behind IAdnFullScreenAd. load builds
 * the SDK object with a callback listener and requests a full-screen ad. It then waits for the
 * video-cached callback before stamping the load time and reporting loaded, and isReady combines
 * that flag, the SDK's own validity and the slot's expiry rule. Exposure, click and close
 * callbacks go to the stored listener, with close reported at most once. Fixed-price slots report
 * their configured price and skip win/loss notices, and destroy drops late load results and
 * releases the listener.
 */
package com.zenreria.adapter.gdt;

import support.FailureLog;

import android.app.Activity;

import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnFullScreenAd;
import com.zenreria.config.AdnSlot;
import com.zenreria.util.AdExpiry;
import com.zenreria.util.AdLog;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/** 优量汇插屏（全屏）封装 */
public class GdtInterstitialAd implements IAdnFullScreenAd {

    private AdnSlot mSlot;
    private AdnAdListener mListener;
    private UnifiedInterstitialAD mAd;
    /**
     * Written by destroy and read inside SDK callbacks, which may arrive on another thread, hence
     * volatile; once true, load success and failure are no longer forwarded.
     */
    private volatile boolean mDestroyed;
    /** onVideoCached 回调后置为 true，表示素材已就绪 */
    private boolean mReady;
    /**
     * Guards notifyClose so repeated close callbacks reach the listener only once; nothing resets
     * it, so the instance reports close at most one time.
     */
    private boolean mClosed;
    /** 本地拿到素材的时间戳（0=未拿到），用于缓存过期判断 */
    private volatile long mLoadedAt;

    @Override
    public void load(Activity activity, AdnSlot slot, AdnAdListener listener) {
        mSlot = slot;
        mListener = listener;
        try {
            // Load results go through the captured listener parameter, while exposure, click and
            // close go through mListener, which destroy clears, so those three become no-ops after
            // destroy.
            mAd = new UnifiedInterstitialAD(activity, slot.slotId, new UnifiedInterstitialADListener() {
                @Override public void onADReceive() { AdLog.d("[GDT插屏] onADReceive（等待素材缓存）"); }
                @Override public void onVideoCached() {
                    // Readiness is set here and not in onADReceive, so isReady cannot turn true
                    // before the video material is cached.
                    mLoadedAt = AdExpiry.now();
                    mReady = true;
                    if (mDestroyed) return;
                    AdLog.d("[GDT插屏] onVideoCached 素材就绪");
                    listener.onLoaded();
                }
                @Override public void onNoAD(AdError e) { if (!mDestroyed) listener.onLoadFailed(new com.zenreria.AdError(e.getErrorCode(), e.getErrorMsg(), "gdt")); }
                @Override public void onADExposure() { AdLog.d("[GDT插屏] onADExposure"); if (mListener != null) mListener.onShow(); }
                @Override public void onADClicked() { AdLog.d("[GDT插屏] onADClicked"); if (mListener != null) mListener.onClick(); }
                @Override public void onADLeftApplication() { AdLog.d("[GDT插屏] onADLeftApplication"); }
                @Override public void onADOpened() { AdLog.d("[GDT插屏] onADOpened"); }
                @Override public void onADClosed() { AdLog.d("[GDT插屏] onADClosed"); notifyClose(); }
                @Override public void onRenderSuccess() { AdLog.d("[GDT插屏] onRenderSuccess（全屏视频不应走到这里）"); }
                @Override public void onRenderFail() { AdLog.w("[GDT插屏] onRenderFail"); }
            });
            // Configured before loadFullScreenAD so the option is already in place when the
            // request goes out.
            mAd.setVideoOption(new VideoOption.Builder().setAutoPlayMuted(true).build());
            mAd.loadFullScreenAD();
        } catch (Throwable t) {
            // Any exception from construction, option setup or the load call becomes a load
            // failure with code -1005 tagged "gdt", so callers see a single failure path.
            listener.onLoadFailed(new com.zenreria.AdError(-1005, t.getMessage(), "gdt"));
        }
    }

    /**
     * True only when the material is cached, the SDK object exists and reports itself valid, and
     * the slot's expiry check on mLoadedAt passes; after destroy mReady is false and mAd null, so
     * it returns false.
     */
    @Override
    public boolean isReady() { return mReady && mAd != null && mAd.isValid() && !AdExpiry.isExpired(mSlot, mLoadedAt); }

    @Override
    public void show(Activity activity) {
        // Does nothing if load never built the ad or destroy cleared it; no readiness check
        // happens here, so callers consult isReady first.
        if (mAd != null) mAd.showFullScreenAD(activity);
    }

    private void notifyClose() {
        if (mClosed) return;
        mClosed = true;
        if (mListener != null) mListener.onClose();
    }

    /**
     * Non-bidding slots return the configured price without asking the SDK. For bidding slots a
     * positive SDK eCPM wins; if the SDK gives 0, or mAd is null so v is -1, the result falls back
     * to mSlot.price, and an exception is reported and falls back the same way.
     */
    @Override
    public int getEcpm() {
        if (mSlot != null && !mSlot.bidding) return mSlot.price;
        try {
            int v = mAd == null ? -1 : mAd.getECPM();
            if (v > 0) return v;
        } catch (Throwable t) {
            FailureLog.report(t, "优量汇取价失败: ");
        }
        return mSlot == null ? 0 : mSlot.price;
    }

    /**
     * Only bidding slots with a live ad send notices; fixed-price slots and destroyed instances
     * return silently.
     */
    @Override
    public void sendLoss(int winAdnPrice, String winAdnName, AdnSlot winSlot) {
        if (mAd == null || mSlot == null || !mSlot.bidding) return;
        try {
            // GdtBidding.loss builds the parameter map from the winner's price, name and slot, and
            // the same map is sent to the SDK and logged.
            java.util.Map<String, Object> p = GdtBidding.loss(winAdnPrice, winAdnName, winSlot);
            mAd.sendLossNotification(p);
            AdLog.d("[GDT插屏] sendLossNotification 自身=" + AdLog.price(getEcpm()) + " " + GdtBidding.describe(p));
        } catch (Throwable t) {
            FailureLog.report(t, "[GDT插屏] loss 回传失败: ");
        }
    }

    @Override
    public void sendWin(int secondAdnPrice) {
        if (mAd == null || mSlot == null || !mSlot.bidding) return;
        try {
            // The win notice carries this ad's own price from getEcpm together with the
            // runner-up's price.
            java.util.Map<String, Object> p = GdtBidding.win(getEcpm(), secondAdnPrice);
            mAd.sendWinNotification(p);
            AdLog.d("[GDT插屏] sendWinNotification " + GdtBidding.describe(p));
        } catch (Throwable t) {
            FailureLog.report(t, "[GDT插屏] win 回传失败: ");
        }
    }

    @Override
    public void destroy() {
        // Set before anything else so callbacks arriving during teardown see it; errors from the
        // SDK's destroy are swallowed since the instance is discarded either way.
        mDestroyed = true;
        if (mAd != null) {
            try { mAd.destroy(); } catch (Throwable ignore) {}
        }
        // With mAd null, show, isReady and the bidding notices become no-ops, and getEcpm falls
        // back to the slot price because mSlot is kept.
        mAd = null;
        mListener = null;
        mReady = false;
        mLoadedAt = 0;
    }
}
