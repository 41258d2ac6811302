/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.comm.managers;

import android.content.Context;

import adstub.AdStub;

public final class GDTAdSdk {

    private static volatile String sAppId;

    private GDTAdSdk() {
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
        sAppId = appId;
    }

    /** Succeeds for a non-empty app id. */
    public static void start(OnStartListener listener) {
        String appId = sAppId;
        AdStub.later(() -> {
            if (AdStub.fills(appId)) listener.onStartSuccess();
            else listener.onStartFailed(new IllegalStateException("app id is empty"));
        }, 0);
    }
}
