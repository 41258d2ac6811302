/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import adstub.AdStub;

/** A banner: its express view holds the ad's content; the close button is its dislike. */
public class TTNativeExpressAd {

    private final View mView;
    private ExpressAdInteractionListener mListener;
    private TTAdDislike.DislikeInteractionCallback mDislike;
    private boolean mExposed;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context) {
        mView = AdStub.bannerContent(context, () -> {
            if (mDislike != null) mDislike.onSelected(0, "关闭", false);
        });
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) {
                if (mExposed || mListener == null) return;
                mExposed = true;
                mListener.onAdShow(v, 1);
            }

            @Override public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * The interval is ignored in this stub, so the banner never rotates, unlike the CSJ SDK, where
     * it sets the carousel interval.
     */
    public void setSlideIntervalTime(int ms) {
    }

    public View getExpressAdView() {
        return mView;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    /**
     * The activity is ignored, and no dislike dialog is shown: the close button calls onSelected
     * directly, unlike the CSJ SDK, which shows its dislike dialog in that activity.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        mDislike = callback;
    }

    public MediationNativeManager getMediationManager() {
        return new MediationNativeManager();
    }

    public void destroy() {
        mListener = null;
        mDislike = null;
    }
}
