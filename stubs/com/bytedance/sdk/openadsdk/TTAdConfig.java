/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public class TTAdConfig {
    public String appId;
    public boolean useMediation;
    public MediationConfig mediationConfig;

    public static class Builder {
        private final TTAdConfig mConfig = new TTAdConfig();

        public Builder appId(String appId) {
            mConfig.appId = appId;
            return this;
        }

        public Builder useMediation(boolean use) {
            mConfig.useMediation = use;
            return this;
        }

        public Builder setMediationConfig(MediationConfig config) {
            mConfig.mediationConfig = config;
            return this;
        }

        public TTAdConfig build() {
            return mConfig;
        }
    }
}
