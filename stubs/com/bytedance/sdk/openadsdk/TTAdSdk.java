/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import adstub.AdStub;

public final class TTAdSdk {

    private static volatile TTAdConfig sConfig;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    /** Succeeds for a non-empty app id. */
    public static void start(Callback callback) {
        TTAdConfig config = sConfig;
        AdStub.later(() -> {
            if (config != null && AdStub.fills(config.appId)) callback.success();
            else callback.fail(4000, "app id is empty");
        }, 0);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
