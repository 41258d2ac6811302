/*
 * Rewarded-video front end over AdLoadFlow. load stores the listener and starts the shared flow,
 * and show hands the Activity to the single winner so it opens its own page. The forwarding
 * listener reads mListener on every event. Once destroy clears mListener, later events are dropped
 * without error.
 */
package com.zenreria.api;

import android.app.Activity;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnAdapter;
import com.zenreria.adapter.IAdnRewardAd;
import com.zenreria.mediation.Candidate;

/**
 * 激励视频广告。用法：{@code load(activity, listener)} → 收到 onAdLoaded 后 {@code show(activity)}。
 * 一次 load 只能 show 一次。
 */
public class RewardAd extends AdLoadFlow<IAdnRewardAd> {

    private RewardAdListener mListener;

    public RewardAd(String unitId) {
        super(unitId);
    }

    public void load(Activity activity, RewardAdListener listener) {
        mListener = listener;
        startLoad(activity);
    }

    /** @return 是否成功发起展示 */
    public boolean show(Activity activity) {
        Candidate<IAdnRewardAd> winner = takeForShow();
        // null when nothing is loaded, the ad was already shown or it is no longer ready; the
        // caller then gets false and must load again.
        if (winner == null) return false;
        winner.ad.show(activity);
        return true;
    }

    @Override
    IAdnRewardAd create(IAdnAdapter adapter) {
        return adapter.createRewardAd();
    }

    @Override
    void onLoaded(String adnType) {
        if (mListener != null) mListener.onAdLoaded(adnType);
    }

    @Override
    void onLoadFailed(AdError error) {
        if (mListener != null) mListener.onAdLoadFailed(error);
    }

    @Override
    AdnAdListener showTarget() {
        return new AdnAdListener() {
            @Override public void onShow() { if (mListener != null) mListener.onAdShow(); }

            @Override public void onClick() { if (mListener != null) mListener.onAdClick(); }

            @Override public void onClose() { if (mListener != null) mListener.onAdClose(); }

            @Override public void onReward() { if (mListener != null) mListener.onReward(); }

            @Override public void onVideoComplete() { if (mListener != null) mListener.onVideoComplete(); }

            // Load results reach the caller through the flow's onLoaded and onLoadFailed, not
            // through this show-time listener.
            @Override public void onLoaded() { }

            @Override public void onLoadFailed(AdError error) { }
        };
    }

    @Override
    public void destroy() {
        super.destroy();
        mListener = null;
    }
}
