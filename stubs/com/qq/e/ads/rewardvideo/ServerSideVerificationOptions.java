/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    public final String userId;
    public final String customData;

    private ServerSideVerificationOptions(String userId, String customData) {
        this.userId = userId;
        this.customData = customData;
    }

    public static class Builder {
        private String mUserId;
        private String mCustomData;

        public Builder setUserId(String userId) {
            mUserId = userId;
            return this;
        }

        public Builder setCustomData(String customData) {
            mCustomData = customData;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(mUserId, mCustomData);
        }
    }
}
