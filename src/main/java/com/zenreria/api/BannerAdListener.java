package com.zenreria.api;

import com.zenreria.AdError;

/**
 * Banner（横幅）广告事件回调。
 */
public interface BannerAdListener {

    /** 广告加载成功，参数为胜出的广告源类型。 */
    void onAdLoaded(String adnType);

    /** 加载失败。 */
    void onAdLoadFailed(AdError error);

    /** 广告曝光。 */
    void onAdShow();

    /** 广告点击。 */
    void onAdClick();

    /** 广告被关闭。 */
    void onAdClose();
}
