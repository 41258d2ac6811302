/*
 * Adapts the GDT unified banner view to IAdnBannerAd. load creates the view with a listener that
 * forwards receive, no-fill, exposure, click and close to the caller, then turns off refresh and
 * starts loading. show moves that same view into the given container, and destroy detaches it and
 * releases it. For bidding slots the view's own ECPM is the price, and win or loss results go back
 * through bodies built by GdtBidding. Non-bidding slots report the configured slot price and send
 * nothing.
 */
package com.zenreria.adapter.gdt;

import support.FailureLog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnBannerAd;
import com.zenreria.config.AdnSlot;
import com.zenreria.util.AdExpiry;
import com.zenreria.util.AdLog;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * 优量汇 横幅广告适配器。
 *
 * <p>关闭自动刷新；销毁时先从父容器摘下再销毁横幅。
 * 竞价广告位回传 win/loss。</p>
 */
public class GdtBannerAd implements IAdnBannerAd {

    /**
     * Slot from the last load; its bidding flag decides the price source and whether win or loss
     * reports are sent.
     */
    private AdnSlot mSlot;

    private UnifiedBannerView mAd;
    private AdnAdListener mListener;

    private boolean mReady;
    /**
     * Set when an ad is received; isReady hands it to AdExpiry.isExpired.
     */
    private volatile long mLoadedAt;

    private volatile boolean mDestroyed;

    @Override
    public void destroy() {
        mDestroyed = true;
        // Detaching first means the old container no longer holds the released view; a throw from
        // the SDK destroy is swallowed so the fields below are still cleared.
        if (mAd != null) {
            // 先从父容器摘下，再销毁
            if (mAd.getParent() instanceof ViewGroup) {
                ((ViewGroup) mAd.getParent()).removeView(mAd);
            }
            try {
                mAd.destroy();
            } catch (Throwable ignored) {
            }
        }
        mAd = null;
        mListener = null;
        mReady = false;
        mLoadedAt = 0;
    }

    /**
     * 非竞价广告位直接返回 mSlot.price；竞价广告位取 {@link UnifiedBannerView#getECPM()}，
     * 取不到（≤0 或异常）时回退到 mSlot.price，无 slot 时为 0。
     */
    @Override
    public int getEcpm() {
        // Example: a bidding slot whose view reports 520 returns 520; if the view reports 0, or no
        // view exists yet, the slot price is returned instead.
        if (mSlot == null || mSlot.bidding) {
            try {
                int ecpm = mAd == null ? -1 : mAd.getECPM();
                if (ecpm > 0) {
                    return ecpm;
                }
            } catch (Throwable t) {
                FailureLog.report(t, "优量汇 Banner 取价失败: ");
            }
        }
        return mSlot == null ? 0 : mSlot.price;
    }

    @Override
    public boolean isReady() {
        // Also asks the SDK view whether its ad is still valid, alongside the expiry check.
        return mReady
                && mAd != null
                && mAd.isValid()
                && !AdExpiry.isExpired(mSlot, mLoadedAt);
    }

    @Override
    public void load(Activity activity, AdnSlot slot, AdnAdListener listener) {
        mSlot = slot;
        mListener = listener;
        try {
            // Callbacks use the listener parameter captured here; only receive and no-fill consult
            // mDestroyed.
            mAd = new UnifiedBannerView(activity, slot.slotId, new UnifiedBannerADListener() {
                @Override
                public void onADReceive() {
                    // These are set even after destroy, but isReady still returns false then
                    // because mAd is null.
                    mLoadedAt = AdExpiry.now();
                    mReady = true;
                    if (mDestroyed) {
                        return;
                    }
                    listener.onLoaded();
                }

                @Override
                public void onNoAD(AdError error) {
                    if (mDestroyed) {
                        return;
                    }
                    // The SDK error code and message are rewrapped in the library's own AdError,
                    // tagged gdt.
                    listener.onLoadFailed(new com.zenreria.AdError(
                            error.getErrorCode(), error.getErrorMsg(), "gdt"));
                }

                @Override
                public void onADClosed() {
                    listener.onClose();
                }

                @Override
                public void onADExposure() {
                    listener.onShow();
                }

                @Override
                public void onADClicked() {
                    listener.onClick();
                }

                @Override
                public void onADLeftApplication() {
                    // 不转发
                }
            });
            // 关闭自动刷新
            mAd.setRefresh(0);
            mAd.loadAD();
        } catch (Throwable t) {
            // A throwable from building or loading the view is reported as -1005.
            listener.onLoadFailed(new com.zenreria.AdError(-1005, t.getMessage(), "gdt"));
        }
    }

    /**
     * 竞败回传，仅竞价广告位发送。
     *
     * @param winPriceFen 竞胜价格
     * @param reasonGdt   竞败原因
     */
    @Override
    public void sendLoss(int winPriceFen, String reasonGdt, AdnSlot winnerSlot) {
        // Nothing is sent for a non-bidding slot, or before load or after destroy.
        if (mAd == null || mSlot == null || !mSlot.bidding) {
            return;
        }
        try {
            // Example: reason LOW_PRICE with a winner from another network gives lossReason 1,
            // winPrice and adnId 2; with a null winner only lossReason is sent.
            Map<String, Object> body = GdtBidding.loss(winPriceFen, reasonGdt, winnerSlot);
            mAd.sendLossNotification(body);
            AdLog.d("[GDT Banner] sendLossNotification 自身=" + AdLog.price(getEcpm())
                    + " " + GdtBidding.describe(body));
        } catch (Throwable t) {
            FailureLog.report(t, "[GDT Banner] loss 回传失败: ");
        }
    }

    @Override
    public void sendWin(int secondPriceFen) {
        if (mAd == null || mSlot == null || !mSlot.bidding) {
            return;
        }
        try {
            // The own price comes from getEcpm. Example: own 600 with second price 0 sends only
            // expectCostPrice 600, because a non-positive second price is left out.
            Map<String, Object> body = GdtBidding.win(getEcpm(), secondPriceFen);
            mAd.sendWinNotification(body);
            AdLog.d("[GDT Banner] sendWinNotification " + GdtBidding.describe(body));
        } catch (Throwable t) {
            FailureLog.report(t, "[GDT Banner] win 回传失败: ");
        }
    }

    @Override
    public void show(ViewGroup container) {
        if (mAd == null || container == null) {
            return;
        }
        // The target container is emptied first, and the banner is then detached from any other
        // parent, because a view can have only one parent and addView would throw otherwise.
        container.removeAllViews();
        // 横幅若仍挂在别的父容器上，先摘下
        if (mAd.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAd.getParent()).removeView(mAd);
        }
        container.addView(mAd);
    }
}
