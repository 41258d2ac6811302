package com.zenreria.adapter;

import android.app.Activity;

import com.zenreria.config.AdnSlot;

/** 各类 ADN 广告共有的加载、出价与竞价回传。 */
public interface IAdnAd {
    void load(Activity activity, AdnSlot slot, AdnAdListener listener);

    boolean isReady();

    /** 出价（分）。 */
    int getEcpm();

    void sendWin(int secondPrice);

    void sendLoss(int winPrice, String reason, AdnSlot winnerSlot);

    void destroy();

    /** 聚合 ADN 实际填充的广告源名称；不聚合的 ADN 为 null。 */
    default String getAdnSourceName() {
        return null;
    }
}
