/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationSplashManager;

import adstub.AdStub;

public class CSJSplashAd {

    private SplashAdListener mListener;
    private boolean mShown;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        mListener = listener;
    }

    /** Shows the splash into the container; it closes itself after its countdown. */
    public void showSplashView(ViewGroup container) {
        if (mShown) return;
        mShown = true;
        View content = AdStub.content(container.getContext(), null);
        container.addView(content, new ViewGroup.LayoutParams(-1, -1));
        if (mListener != null) mListener.onSplashAdShow(this);
        AdStub.later(() -> {
            container.removeView(content);
            if (mListener != null) mListener.onSplashAdClose(this, 3);
        }, AdStub.COUNTDOWN_MS);
    }

    public MediationSplashManager getMediationManager() {
        return new MediationSplashManager();
    }
}
