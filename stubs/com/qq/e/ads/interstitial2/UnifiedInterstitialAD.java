/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.PortraitADActivity;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.StubAd;

import adstub.AdStub;

public class UnifiedInterstitialAD extends StubAd {

    private final UnifiedInterstitialADListener mListener;

    public UnifiedInterstitialAD(Activity activity, String slotId, UnifiedInterstitialADListener listener) {
        super(slotId);
        mListener = listener;
    }

    public void setVideoOption(VideoOption option) {
    }

    public void loadFullScreenAD() {
        answerLoad(() -> {
            mListener.onADReceive();
            mListener.onVideoCached();
        }, mListener::onNoAD);
    }

    public void showFullScreenAD(Activity activity) {
        if (!isValid() || shown) return;
        shown = true;
        AdStub.startPage(activity, PortraitADActivity.class, new AdStub.Page() {
            @Override public void shown() {
                mListener.onADOpened();
                mListener.onADExposure();
            }

            @Override public void played() {
            }

            @Override public void closed() {
                mListener.onADClosed();
            }
        });
    }
}
