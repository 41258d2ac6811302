/*
 * Rewarded full-screen ad that also carries server-side verification values for a user id and
 * custom data.
 */
package com.zenreria.adapter;

/** 激励视频：全屏广告，另带服务端验证参数（须在 load 前设置）。 */
public interface IAdnRewardAd extends IAdnFullScreenAd {
    void setServerSideVerification(String userId, String customData);
}
