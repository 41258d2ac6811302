/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfig {
    public boolean limitPersonalAds;

    public static class Builder {
        private final MediationConfig mConfig = new MediationConfig();

        public Builder setLimitPersonalAds(boolean limit) {
            mConfig.limitPersonalAds = limit;
            return this;
        }

        public MediationConfig build() {
            return mConfig;
        }
    }
}
