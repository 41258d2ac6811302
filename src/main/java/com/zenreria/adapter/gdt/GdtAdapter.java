/*
 * Sets up the GDT SDK and hands out per-format ad adapters for it. init applies the global privacy
 * settings, then calls initWithoutStart and start. mInited becomes true only in the start-success
 * callback, so isInited stays false after a start failure or an exception. Each create method
 * returns a new instance.
 */
package com.zenreria.adapter.gdt;

import android.content.Context;

import com.zenreria.AdError;
import com.zenreria.adapter.AdnInitListener;
import com.zenreria.adapter.IAdnAdapter;
import com.zenreria.adapter.IAdnBannerAd;
import com.zenreria.adapter.IAdnFullScreenAd;
import com.zenreria.adapter.IAdnRewardAd;
import com.zenreria.adapter.IAdnSplashAd;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;

/**
 * 优量汇 适配器。
 *
 * <p>全局隐私设置在 {@link GDTAdSdk#initWithoutStart} 之前调；
 * 个性化推荐由 {@code personalized} 控制。</p>
 */
public class GdtAdapter implements IAdnAdapter {

    /**
     * Written from the start callback and read through isInited; volatile makes that write visible
     * to other threads.
     */
    private volatile boolean mInited;

    @Override
    public String adnType() {
        return "gdt";
    }

    @Override
    public String expectedSdkVersion() {
        return BuildConfig.ADN_SDK_VERSION;
    }

    @Override
    public String sdkVersion() {
        try {
            // Any throwable from the SDK version query yields "unknown" instead of propagating.
            return SDKStatus.getIntegrationSDKVersion();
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
            GlobalSetting.setAgreePrivacyStrategy(true);
            GlobalSetting.setAgreeReadAndroidId(true);
            GlobalSetting.setAgreeReadDeviceId(false);
            GlobalSetting.setEnableCollectAppInstallStatus(false);
            // A true personalized flag maps to state 1 and false maps to 0.
            GlobalSetting.setPersonalizedState(personalized ? 1 : 0);

            GDTAdSdk.initWithoutStart(context, appId);
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartSuccess() {
                    mInited = true;
                    listener.onSuccess();
                }

                @Override
                public void onStartFailed(Exception e) {
                    // A start failure reports -1003 and leaves mInited false.
                    listener.onFail(new AdError(
                            -1003, "优量汇启动失败: " + e.getMessage(), "gdt"));
                }
            });
        } catch (Throwable t) {
            // A synchronous throwable from the settings, initWithoutStart or start is reported as
            // -1005.
            listener.onFail(new AdError(-1005, "优量汇初始化异常: " + t.getMessage(), "gdt"));
        }
    }

    @Override
    public IAdnSplashAd createSplashAd() {
        return new GdtSplashAd();
    }

    @Override
    public IAdnFullScreenAd createInterstitialAd() {
        return new GdtInterstitialAd();
    }

    @Override
    public IAdnRewardAd createRewardAd() {
        return new GdtRewardAd();
    }

    @Override
    public IAdnBannerAd createBannerAd() {
        return new GdtBannerAd();
    }
}
