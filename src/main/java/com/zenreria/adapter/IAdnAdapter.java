package com.zenreria.adapter;

import android.content.Context;

/** 一个 ADN 的适配器：SDK 初始化与各类广告的创建。 */
public interface IAdnAdapter {
    String adnType();

    /** 适配器编译时对应的 ADN SDK 版本。 */
    String expectedSdkVersion();

    /** 本机实际集成的 ADN SDK 版本。 */
    String sdkVersion();

    boolean isInited();

    void init(Context context, String appId, boolean personalized, AdnInitListener listener);

    IAdnSplashAd createSplashAd();

    IAdnFullScreenAd createInterstitialAd();

    IAdnRewardAd createRewardAd();

    IAdnBannerAd createBannerAd();
}
