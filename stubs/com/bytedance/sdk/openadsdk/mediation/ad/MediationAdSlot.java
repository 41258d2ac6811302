/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.HashMap;
import java.util.Map;

public class MediationAdSlot {
    public final Map<String, Object> extras = new HashMap<>();

    public static class Builder {
        private final MediationAdSlot mSlot = new MediationAdSlot();

        public Builder setSplashShakeButton(boolean on) {
            return this;
        }

        public Builder setBidNotify(boolean on) {
            return this;
        }

        public Builder setMuted(boolean muted) {
            return this;
        }

        public Builder setExtraObject(String key, Object value) {
            mSlot.extras.put(key, value);
            return this;
        }

        public MediationAdSlot build() {
            return mSlot;
        }
    }
}
