/*
 * Caller-side events of a rewarded ad: load outcome, show, click, close, reward earned and video
 * completion.
 */
package com.zenreria.api;

import com.zenreria.AdError;

/**
 * 激励视频广告事件回调。
 */
public interface RewardAdListener {

    /** 广告加载成功，可调用 {@link RewardAd#show(android.app.Activity)}。 */
    void onAdLoaded(String adnType);

    void onAdShow();

    void onAdClick();

    void onAdClose();

    /** 奖励达成。 */
    void onReward();

    void onVideoComplete();

    void onAdLoadFailed(AdError error);
}
