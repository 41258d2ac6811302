/*
 * Adapter for the csj ADN over TTAdSdk with mediation turned on. init configures the SDK with the
 * app id, sets the limit-personal-ads flag to the inverse of personalized, and then calls start.
 * Only start's success marks the adapter inited, records that moment's elapsedRealtime in a static
 * field and notifies the listener. A start failure and an exception during setup both become an
 * AdError with type csj, with codes -1003 and -1005 respectively. Each create method returns a new
 * ad object.
 */
package com.zenreria.adapter.csj;

import android.content.Context;
import android.os.SystemClock;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnInitListener;
import com.zenreria.adapter.IAdnAdapter;
import com.zenreria.adapter.IAdnBannerAd;
import com.zenreria.adapter.IAdnFullScreenAd;
import com.zenreria.adapter.IAdnRewardAd;
import com.zenreria.adapter.IAdnSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

/**
 * 穿山甲（GroMore 聚合）适配器。
 *
 * <p>个性化推荐由 {@code personalized} 控制；start 成功后才算初始化完成，
 * 其时刻供 {@link CsjSettingsGate} 判断冷启动窗口。</p>
 */
public class CsjAdapter implements IAdnAdapter {

    /**
     * The version this adapter was built against; AdnInitializer logs it next to what sdkVersion
     * reports.
     */
    static final String ADN_SDK_VERSION = "6.8.1.2";

    /** start 成功时的 elapsedRealtime；-1 表示尚未成功。 */
    private static volatile long sInitSuccessAt = -1;

    /**
     * Set only from start's success callback and never cleared in this class.
     */
    private volatile boolean mInited;

    /** 初始化成功至今的毫秒数；尚未成功时为负数。 */
    static long msSinceInitSuccess() {
        long at = sInitSuccessAt;
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes: a
        // success at 10000 with now at 12500 gives 2500.
        return at < 0 ? -1 : SystemClock.elapsedRealtime() - at;
    }

    @Override
    public String adnType() {
        return "csj";
    }

    @Override
    public String expectedSdkVersion() {
        return ADN_SDK_VERSION;
    }

    @Override
    public String sdkVersion() {
        try {
            return TTAdSdk.getAdManager().getSDKVersion();
        } catch (Throwable t) {
            return "unknown";
        }
    }

    @Override
    public boolean isInited() {
        return mInited;
    }

    @Override
    public void init(Context context, String appId, boolean personalized, AdnInitListener listener) {
        try {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(appId)
                    .useMediation(true)
                    .setMediationConfig(new MediationConfig.Builder()
                            .setLimitPersonalAds(!personalized)
                            .build())
                    .build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    sInitSuccessAt = SystemClock.elapsedRealtime();
                    mInited = true;
                    listener.onSuccess();
                }

                @Override
                public void fail(int code, String msg) {
                    listener.onFail(new AdError(-1003, "穿山甲启动失败: " + code + " " + msg, "csj"));
                }
            });
        } catch (Throwable t) {
            listener.onFail(new AdError(-1005, "穿山甲初始化异常: " + t.getMessage(), "csj"));
        }
    }

    @Override
    public IAdnSplashAd createSplashAd() {
        return new CsjSplashAd();
    }

    @Override
    public IAdnFullScreenAd createInterstitialAd() {
        return new CsjInterstitialAd();
    }

    @Override
    public IAdnRewardAd createRewardAd() {
        return new CsjRewardAd();
    }

    @Override
    public IAdnBannerAd createBannerAd() {
        return new CsjBannerAd();
    }
}
