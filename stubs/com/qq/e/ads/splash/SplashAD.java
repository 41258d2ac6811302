/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.StubAd;

import adstub.AdStub;

public class SplashAD extends StubAd {

    private final SplashADListener mListener;

    public SplashAD(Activity activity, String slotId, SplashADListener listener, int timeoutMs) {
        super(slotId);
        mListener = listener;
    }

    public void fetchAdOnly() {
        answerLoad(() -> mListener.onADLoaded(expireAt), mListener::onNoAD);
    }

    /** Shows the splash into the container; it dismisses itself after its countdown. */
    public void showAd(ViewGroup container) {
        if (!isValid() || shown) return;
        shown = true;
        View content = AdStub.content(container.getContext(), null);
        container.addView(content, new ViewGroup.LayoutParams(-1, -1));
        mListener.onADPresent();
        mListener.onADExposure();
        mListener.onADTick(AdStub.COUNTDOWN_MS);
        AdStub.later(() -> {
            container.removeView(content);
            mListener.onADDismissed();
        }, AdStub.COUNTDOWN_MS);
    }
}
