package com.zenreria.api;

import com.zenreria.AdError;

/**
 * 插屏（全屏）广告事件回调。
 */
public interface InterstitialAdListener {

    /** 广告加载成功，可调用 {@link InterstitialAd#show(android.app.Activity)} 展示。 */
    void onAdLoaded(String adnType);

    /** 加载失败。 */
    void onAdLoadFailed(AdError error);

    /** 广告展示（曝光）。 */
    void onAdShow();

    /** 广告点击。 */
    void onAdClick();

    /** 广告关闭。 */
    void onAdClose();
}
