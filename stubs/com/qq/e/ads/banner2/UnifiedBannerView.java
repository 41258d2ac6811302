/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.qq.e.comm.StubAd;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import adstub.AdStub;

/** A banner is itself a View: it holds the ad's content once loaded. */
public class UnifiedBannerView extends FrameLayout {

    private final String mSlotId;
    private final UnifiedBannerADListener mListener;
    private long mExpireAt;
    private boolean mExposed;
    private boolean mDestroyed;

    public UnifiedBannerView(Activity activity, String slotId, UnifiedBannerADListener listener) {
        super(activity);
        mSlotId = slotId;
        mListener = listener;
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        AdStub.answer(() -> {
            if (mDestroyed) return;
            if (!AdStub.fills(mSlotId)) {
                mListener.onNoAD(new AdError(AdError.NO_AD, "没有广告"));
                return;
            }
            removeAllViews();
            addView(AdStub.bannerContent(getContext(), mListener::onADClosed));
            mExpireAt = SystemClock.elapsedRealtime() + StubAd.VALID_MS;
            mListener.onADReceive();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mExpireAt > 0 && !mExposed && !mDestroyed) {
            mExposed = true;
            mListener.onADExposure();
        }
    }

    public boolean isValid() {
        return mExpireAt > 0 && !mDestroyed && SystemClock.elapsedRealtime() < mExpireAt;
    }

    public int getECPM() {
        return -1;
    }

    public void sendWinNotification(Map<String, Object> body) {
        StubAd.notice("win", mSlotId, body);
    }

    public void sendLossNotification(Map<String, Object> body) {
        StubAd.notice("loss", mSlotId, body);
    }

    public void destroy() {
        mDestroyed = true;
        removeAllViews();
    }
}
