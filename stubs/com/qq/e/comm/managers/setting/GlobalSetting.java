/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {

    public static volatile int personalizedState = 1;

    private GlobalSetting() {
    }

    public static void setAgreePrivacyStrategy(boolean agree) {
    }

    public static void setAgreeReadAndroidId(boolean agree) {
    }

    public static void setAgreeReadDeviceId(boolean agree) {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }
}
