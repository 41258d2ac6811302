/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.ads.cfg;

public class VideoOption {
    public final boolean autoPlayMuted;

    private VideoOption(boolean autoPlayMuted) {
        this.autoPlayMuted = autoPlayMuted;
    }

    public static class Builder {
        private boolean mMuted = true;

        public Builder setAutoPlayMuted(boolean muted) {
            mMuted = muted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(mMuted);
        }
    }
}
