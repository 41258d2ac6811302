/*
 * Wraps the SDK's splash ad behind IAdnSplashAd using a fetch-then-show flow. load creates the SDK
 * object with the slot's timeout and calls fetchAdOnly, so nothing is displayed until show hands
 * it a container. The loaded callback records a local load time and the SDK's own expiry
 * timestamp, and isReady rejects the ad if either the slot's expiry rule or that timestamp says it
 * has expired. show defers display until the container has a non-zero size, waiting for a layout
 * pass and posting to the next frame. Fixed-price slots report their configured price and skip
 * win/loss notices.
 */
package com.zenreria.adapter.gdt;

import support.FailureLog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnSplashAd;
import com.zenreria.config.AdnSlot;
import com.zenreria.util.AdExpiry;
import com.zenreria.util.AdLog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/** 优量汇开屏封装 */
public class GdtSplashAd implements IAdnSplashAd {

    private AdnSlot mSlot;
    private AdnAdListener mListener;
    private SplashAD mAd;
    /**
     * Volatile because it is written by destroy and read by SDK callbacks and by the task posted
     * from show.
     */
    private volatile boolean mDestroyed;
    private boolean mReady;
    /** 本地拿到素材的时间戳（0=未拿到），用于缓存过期判断 */
    private volatile long mLoadedAt;
    /** onADLoaded 回传的广告过期时间戳（0=未拿到） */
    private volatile long mAdnExpireAt;

    @Override
    public void load(Activity activity, AdnSlot slot, AdnAdListener listener) {
        mSlot = slot;
        mListener = listener;
        try {
            mAd = new SplashAD(activity, slot.slotId, new SplashADListener() {
                @Override public void onADDismissed() { listener.onClose(); }
                @Override public void onNoAD(AdError e) { if (!mDestroyed) listener.onLoadFailed(new com.zenreria.AdError(e.getErrorCode(), e.getErrorMsg(), "gdt")); }
                @Override public void onADPresent() { listener.onShow(); }
                @Override public void onADClicked() { listener.onClick(); }
                @Override public void onADTick(long l) {}
                @Override public void onADExposure() {}
                // expireTimestamp is stored as received; isReady checks it through
                // AdExpiry.isAdnExpired, separately from the slot-based check on mLoadedAt.
                @Override public void onADLoaded(long expireTimestamp) {
                    mLoadedAt = AdExpiry.now();
                    mAdnExpireAt = expireTimestamp;
                    AdLog.d("[GDT开屏] onADLoaded expireTimestamp=" + expireTimestamp + " elapsedRealtime=" + AdExpiry.now() + " currentTimeMillis=" + System.currentTimeMillis());
                    mReady = true;
                    if (mDestroyed) return;
                    listener.onLoaded();
                }
            }, slot.timeoutMs);
            // Fetches only; the ad is displayed later when show calls showAd on a container.
            mAd.fetchAdOnly();
        } catch (Throwable t) {
            listener.onLoadFailed(new com.zenreria.AdError(-1005, t.getMessage(), "gdt"));
        }
    }

    /**
     * Requires the cached flag, a valid SDK object, the slot expiry check and the SDK expiry
     * check; mAdnExpireAt stays 0 until onADLoaded runs and again after destroy.
     */
    @Override
    public boolean isReady() { return mReady && mAd != null && mAd.isValid() && !AdExpiry.isExpired(mSlot, mLoadedAt) && !AdExpiry.isAdnExpired(mAdnExpireAt); }

    @Override
    public void show(ViewGroup container) {
        // A missing ad or container means nothing is shown.
        if (mAd == null || container == null) return;
        // Existing children are removed so the splash becomes the container's only content.
        container.removeAllViews();

        // 容器尚未完成布局（宽高为 0）时，等布局完成后再 post 到下一帧 showAd
        if (container.isAttachedToWindow() && container.getWidth() > 0 && container.getHeight() > 0) {
            mAd.showAd(container);
        } else {
            AdLog.d("[GDT开屏] 容器尚未布局，等布局完成后再 showAd");
            container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or2, int ob) {
                    // Passes that still produce zero width or height are ignored and the listener
                    // stays registered; for example, a pass with l=0 and r=0 returns early and
                    // waits for the next one.
                    if (r - l <= 0 || b - t <= 0) return;
                    // Removed before posting so a later layout change cannot schedule a second
                    // showAd.
                    v.removeOnLayoutChangeListener(this);
                    v.post(new Runnable() {
                        @Override public void run() {
                            // Re-checked because destroy may run between the layout callback and
                            // this posted frame.
                            if (mDestroyed || mAd == null) return;
                            AdLog.d("[GDT开屏] 容器布局完成，showAd w=" + container.getWidth() + " h=" + container.getHeight());
                            mAd.showAd(container);
                        }
                    });
                }
            });
            // Requests a layout pass so the listener gets a chance to fire even if nothing else
            // triggers layout.
            container.requestLayout();
        }
    }

    /**
     * Fixed-price slots return mSlot.price; bidding slots use a positive SDK eCPM and fall back to
     * mSlot.price on 0, a missing ad or an exception.
     */
    @Override
    public int getEcpm() {
        if (mSlot != null && !mSlot.bidding) return mSlot.price;
        try {
            int v = mAd == null ? -1 : mAd.getECPM();
            if (v > 0) return v;
        } catch (Throwable t) {
            FailureLog.report(t, "优量汇开屏取价失败: ");
        }
        return mSlot == null ? 0 : mSlot.price;
    }

    /**
     * Sends nothing for fixed-price slots or after destroy; the map from GdtBidding.loss is both
     * sent and logged.
     */
    @Override
    public void sendLoss(int winAdnPrice, String winAdnName, AdnSlot winSlot) {
        if (mAd == null || mSlot == null || !mSlot.bidding) return;
        try {
            java.util.Map<String, Object> p = GdtBidding.loss(winAdnPrice, winAdnName, winSlot);
            mAd.sendLossNotification(p);
            AdLog.d("[GDT开屏] sendLossNotification 自身=" + AdLog.price(getEcpm()) + " " + GdtBidding.describe(p));
        } catch (Throwable t) {
            FailureLog.report(t, "[GDT开屏] loss 回传失败: ");
        }
    }

    @Override
    public void sendWin(int secondAdnPrice) {
        if (mAd == null || mSlot == null || !mSlot.bidding) return;
        try {
            // Reports this ad's own price from getEcpm alongside the runner-up price.
            java.util.Map<String, Object> p = GdtBidding.win(getEcpm(), secondAdnPrice);
            mAd.sendWinNotification(p);
            AdLog.d("[GDT开屏] sendWinNotification " + GdtBidding.describe(p));
        } catch (Throwable t) {
            FailureLog.report(t, "[GDT开屏] win 回传失败: ");
        }
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        mAd = null;
        mListener = null;
        mReady = false;
        mLoadedAt = 0;
        mAdnExpireAt = 0;
    }
}
