/*
 * Wraps the SDK's rewarded video behind IAdnRewardAd. Server-side verification values are stored
 * by setServerSideVerification and applied only when load runs, so they must be set before load.
 * load creates the SDK object, waits for the video-cached callback to mark readiness and report
 * loaded, and forwards show, click, reward, completion and close events. isReady checks the cached
 * flag, SDK validity and slot expiry, while fixed-price slots report their configured price and
 * skip win/loss notices. destroy drops the SDK reference and blocks late load results.
 */
package com.zenreria.adapter.gdt;

import support.FailureLog;

import android.app.Activity;

import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnRewardAd;
import com.zenreria.config.AdnSlot;
import com.zenreria.util.AdExpiry;
import com.zenreria.util.AdLog;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/** 优量汇激励视频封装 */
public class GdtRewardAd implements IAdnRewardAd {

    private AdnSlot mSlot;
    private AdnAdListener mListener;
    private RewardVideoAD mAd;
    private volatile boolean mDestroyed;
    /**
     * Set only by onVideoCached and cleared by destroy; onADLoad alone does not make the ad ready.
     */
    private boolean mReady;
    /**
     * Both stay null unless setServerSideVerification was called, and they are read only during
     * load.
     */
    private String mUserId;
    private String mCustomData;
    /** 本地拿到素材的时间戳（0=未拿到），用于缓存过期判断 */
    private volatile long mLoadedAt;

    @Override
    public void load(Activity activity, AdnSlot slot, AdnAdListener listener) {
        mSlot = slot;
        mListener = listener;
        try {
            // Event callbacks use the listener captured from this call rather than mListener, so
            // clearing mListener does not silence them; only the load success and error paths
            // check mDestroyed.
            mAd = new RewardVideoAD(activity, slot.slotId, new RewardVideoADListener() {
                @Override public void onADLoad() {}
                @Override public void onVideoCached() {
                    mLoadedAt = AdExpiry.now();
                    mReady = true;
                    if (mDestroyed) return;
                    listener.onLoaded();
                }
                @Override public void onADShow() { listener.onShow(); }
                @Override public void onADExpose() {}
                // transId is logged only when the map and the entry are present; the reward is
                // forwarded regardless, including when the map is null.
                @Override public void onReward(java.util.Map<String, Object> map) {
                    if (map != null && map.get("transId") != null) {
                        AdLog.d("[GDT激励] onReward transId=" + map.get("transId"));
                    }
                    listener.onReward();
                }
                @Override public void onADClick() { listener.onClick(); }
                @Override public void onVideoComplete() { listener.onVideoComplete(); }
                @Override public void onADClose() { listener.onClose(); }
                // Every error is reported as a load failure, including one that arrives after a
                // successful load, unless the instance is destroyed.
                @Override public void onError(AdError e) { if (!mDestroyed) listener.onLoadFailed(new com.zenreria.AdError(e.getErrorCode(), e.getErrorMsg(), "gdt")); }
            });
            // Options are attached only if at least one value was set, and only non-null values
            // are applied; for example, userId set and customData null means only setUserId is
            // called. The log shows customData's length, not its contents.
            if (mUserId != null || mCustomData != null) {
                com.qq.e.ads.rewardvideo.ServerSideVerificationOptions.Builder opt =
                        new com.qq.e.ads.rewardvideo.ServerSideVerificationOptions.Builder();
                if (mUserId != null) opt.setUserId(mUserId);
                if (mCustomData != null) opt.setCustomData(mCustomData);
                mAd.setServerSideVerificationOptions(opt.build());
                AdLog.i("[GDT激励] 服务端验证参数已设置 userId=" + mUserId
                        + " customData=" + (mCustomData == null ? "null" : mCustomData.length() + "字符"));
            }
            // Issued after the verification options so they take part in this request.
            mAd.loadAD();
        } catch (Throwable t) {
            // Construction or request exceptions become a -1005 load failure tagged "gdt".
            listener.onLoadFailed(new com.zenreria.AdError(-1005, t.getMessage(), "gdt"));
        }
    }

    /**
     * Only stores the values; they take effect on the next load call and not on an ad already
     * loaded.
     */
    @Override
    public void setServerSideVerification(String userId, String customData) {
        mUserId = userId;
        mCustomData = customData;
    }

    /**
     * False after destroy because mReady is cleared and mAd is null; otherwise it requires the
     * cached flag, SDK validity and the slot's expiry check on mLoadedAt.
     */
    @Override
    public boolean isReady() { return mReady && mAd != null && mAd.isValid() && !AdExpiry.isExpired(mSlot, mLoadedAt); }

    @Override
    public void show(Activity activity) {
        // Returns silently when load never ran or destroy cleared the ad.
        if (mAd == null) return;
        // 已展示过的实例不再重复展示
        if (mAd.hasShown()) {
            AdLog.w("优量汇广告已展示过");
            return;
        }
        mAd.showAD(activity);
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
            FailureLog.report(t, "优量汇取价失败: ");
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
            AdLog.d("[GDT激励] sendLossNotification 自身=" + AdLog.price(getEcpm()) + " " + GdtBidding.describe(p));
        } catch (Throwable t) {
            FailureLog.report(t, "[GDT激励] loss 回传失败: ");
        }
    }

    @Override
    public void sendWin(int secondAdnPrice) {
        if (mAd == null || mSlot == null || !mSlot.bidding) return;
        try {
            // Reports this ad's own price from getEcpm alongside the runner-up price.
            java.util.Map<String, Object> p = GdtBidding.win(getEcpm(), secondAdnPrice);
            mAd.sendWinNotification(p);
            AdLog.d("[GDT激励] sendWinNotification " + GdtBidding.describe(p));
        } catch (Throwable t) {
            FailureLog.report(t, "[GDT激励] win 回传失败: ");
        }
    }

    /**
     * Resets only local state and makes no teardown call on the SDK object; with mAd null,
     * isReady, show and the bidding notices become no-ops.
     */
    @Override
    public void destroy() {
        mDestroyed = true;
        mAd = null;
        mListener = null;
        mReady = false;
        mLoadedAt = 0;
    }
}
