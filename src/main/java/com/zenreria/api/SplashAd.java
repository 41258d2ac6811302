/*
 * Splash front end over AdLoadFlow, shaped like RewardAd but showing into a ViewGroup and
 * forwarding only show, click and close. load keeps the listener and starts the shared flow, and
 * show takes the winner once and draws it into the container. destroy releases the winner through
 * the flow, then drops the listener.
 */
package com.zenreria.api;

import android.app.Activity;
import android.view.ViewGroup;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnAdListener;
import com.zenreria.adapter.IAdnAdapter;
import com.zenreria.adapter.IAdnSplashAd;
import com.zenreria.mediation.Candidate;

/**
 * 开屏广告。用法：{@code load(activity, listener)} → 收到 onAdLoaded 后 {@code show(container)}。
 */
public class SplashAd extends AdLoadFlow<IAdnSplashAd> {

    private SplashAdListener mListener;

    public SplashAd(String unitId) {
        super(unitId);
    }

    public void load(Activity activity, SplashAdListener listener) {
        mListener = listener;
        startLoad(activity);
    }

    /** 把开屏展示进容器；一次 load 只展示一次。 */
    public void show(ViewGroup container) {
        Candidate<IAdnSplashAd> winner = takeForShow();
        // A refused show returns nothing here, unlike RewardAd.show, so callers cannot tell
        // whether the ad was drawn.
        if (winner != null) winner.ad.show(container);
    }

    @Override
    IAdnSplashAd create(IAdnAdapter adapter) {
        return adapter.createSplashAd();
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

            @Override public void onLoaded() { }

            @Override public void onLoadFailed(AdError error) { }

            // Reward and video-complete events are ignored for splash.
            @Override public void onReward() { }

            @Override public void onVideoComplete() { }
        };
    }

    @Override
    public void destroy() {
        super.destroy();
        mListener = null;
    }
}
