/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;

import com.qq.e.ads.PortraitADActivity;
import com.qq.e.comm.StubAd;

import java.util.Collections;

import adstub.AdStub;

public class RewardVideoAD extends StubAd {

    private final RewardVideoADListener mListener;
    private ServerSideVerificationOptions mOptions;

    public RewardVideoAD(Activity activity, String slotId, RewardVideoADListener listener) {
        super(slotId);
        mListener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        mOptions = options;
    }

    public void loadAD() {
        answerLoad(() -> {
            mListener.onADLoad();
            mListener.onVideoCached();
        }, mListener::onError);
    }

    public boolean hasShown() {
        return shown;
    }

    public void showAD(Activity activity) {
        if (!isValid() || shown) return;
        shown = true;
        AdStub.startPage(activity, PortraitADActivity.class, new AdStub.Page() {
            @Override public void shown() {
                mListener.onADShow();
                mListener.onADExpose();
            }

            @Override public void played() {
                mListener.onVideoComplete();
                mListener.onReward(Collections.<String, Object>singletonMap("transId",
                        mOptions == null ? slotId : mOptions.userId + ":" + slotId));
            }

            @Override public void closed() {
                mListener.onADClose();
            }
        });
    }
}
