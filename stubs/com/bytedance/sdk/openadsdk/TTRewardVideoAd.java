/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

import adstub.AdStub;

public class TTRewardVideoAd {

    private final long mExpireAt = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
    private RewardAdInteractionListener mListener;
    private boolean mShown;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public long getExpirationTimestamp() {
        return mExpireAt;
    }

    public MediationRewardManager getMediationManager() {
        return new MediationRewardManager();
    }

    public void showRewardVideoAd(Activity activity) {
        if (mShown) return;
        mShown = true;
        AdStub.startPage(activity, TTRewardVideoActivity.class, new AdStub.Page() {
            @Override public void shown() {
                if (mListener != null) mListener.onAdShow();
            }

            @Override public void played() {
                if (mListener == null) return;
                mListener.onVideoComplete();
                // The reward comes with an empty Bundle and reward type 0, and onRewardVerify is
                // never called in this stub. Closing the page early gives only onAdClose, with no
                // reward and no onSkippedVideo.
                mListener.onRewardArrived(true, 0, new Bundle());
            }

            @Override public void closed() {
                if (mListener != null) mListener.onAdClose();
            }
        });
    }
}
