/*
 * Decides ad expiry from elapsedRealtime, a clock that counts from boot and that wall-clock
 * changes don't move.
 */
package com.zenreria.util;

import android.os.SystemClock;

import com.zenreria.config.AdnSlot;

/**
 * 广告有效期：加载时刻按 {@link SystemClock#elapsedRealtime()} 记录。
 */
public final class AdExpiry {

    private AdExpiry() {
    }

    /** 适配器记录加载时刻所用的时钟。 */
    public static long now() {
        return SystemClock.elapsedRealtime();
    }

    /** 尚未加载（loadedAt ≤ 0），或加载至今已超过槽位的 expireMs。 */
    public static boolean isExpired(AdnSlot slot, long loadedAt) {
        // A zero or negative timestamp counts as never loaded.
        if (loadedAt <= 0) return true;
        long expireMs = slot == null ? AdnSlot.DEFAULT_EXPIRE_MS : slot.expireMs;
        // The test is strictly greater, so an ad exactly expireMs old is still valid.
        return now() - loadedAt > expireMs;
    }

    /** ADN 自己给出的过期时刻已过；0 表示 ADN 未给出。 */
    public static boolean isAdnExpired(long expireAt) {
        // Unlike isExpired, reaching the given instant already counts as expired.
        return expireAt > 0 && now() >= expireAt;
    }
}
