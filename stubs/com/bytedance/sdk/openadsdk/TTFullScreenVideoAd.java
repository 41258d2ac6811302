/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationFullScreenManager;

import adstub.AdStub;

public class TTFullScreenVideoAd {

    private final long mExpireAt = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
    private FullScreenVideoAdInteractionListener mListener;
    private boolean mShown;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    public long getExpirationTimestamp() {
        return mExpireAt;
    }

    public MediationFullScreenManager getMediationManager() {
        return new MediationFullScreenManager();
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (mShown) return;
        mShown = true;
        AdStub.startPage(activity, TTFullScreenVideoActivity.class, new AdStub.Page() {
            @Override public void shown() {
                if (mListener != null) mListener.onAdShow();
            }

            @Override public void played() {
                if (mListener != null) mListener.onVideoComplete();
            }

            // Closing the page before PLAY_MS has passed gives only onAdClose in this stub, while
            // the CSJ SDK reports the skip through onSkippedVideo.
            @Override public void closed() {
                if (mListener != null) mListener.onAdClose();
            }
        });
    }
}
