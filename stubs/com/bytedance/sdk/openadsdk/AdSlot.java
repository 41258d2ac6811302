/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    private String mCodeId;

    public String getCodeId() {
        return mCodeId;
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        /**
         * These setters, down to setMediationAdSlot, drop their argument in this stub; the SDK's
         * built slot keeps them.
         */
        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setAdCount(int count) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot slot) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
