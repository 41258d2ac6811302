/*
 * Immutable initialization options created through Builder. Any option left unset keeps the Java
 * default: false for both flags and null for channel.
 */
package com.zenreria;

/**
 * SDK 初始化参数：限制个性化广告、渠道号、调试日志。
 */
public final class ZenreRiaConfig {
    public final boolean limitPersonalAds;
    public final String channel;
    public final boolean debug;

    private ZenreRiaConfig(Builder b) {
        limitPersonalAds = b.limitPersonalAds;
        channel = b.channel;
        debug = b.debug;
    }

    public static final class Builder {
        private boolean limitPersonalAds;
        private String channel;
        private boolean debug;

        public Builder limitPersonalAds(boolean limit) {
            limitPersonalAds = limit;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Each build copies the builder's current values, so one builder can produce several
         * configs.
         */
        public ZenreRiaConfig build() {
            return new ZenreRiaConfig(this);
        }
    }
}
