/*
 * Caller-side events of a splash ad: load outcome, show, click and close.
 */
package com.zenreria.api;

import com.zenreria.AdError;

/**
 * 开屏广告事件回调。
 */
public interface SplashAdListener {

    /** 广告加载成功，可调用 {@link SplashAd#show(android.view.ViewGroup)}。 */
    void onAdLoaded(String adnType);

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdLoadFailed(AdError error);
}
