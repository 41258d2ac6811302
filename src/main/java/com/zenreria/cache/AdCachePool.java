/*
 * Process-wide first-in, first-out store of preloaded candidates keyed by unit id, guarded by the
 * class lock. put appends to a unit's list. take and count first purge entries whose ad is no
 * longer ready, destroying them, so callers only get or count usable ads.
 */
package com.zenreria.cache;

import com.zenreria.adapter.IAdnAd;
import com.zenreria.mediation.Candidate;
import com.zenreria.util.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 各广告位预加载好的候选广告。取出时只给仍可用的，过期的销毁丢弃。
 */
public final class AdCachePool {

    private static final Map<String, List<Candidate<?>>> POOL = new HashMap<>();

    private AdCachePool() {
    }

    public static synchronized void put(String unitId, Candidate<?> candidate) {
        // Duplicates are not checked, so the same candidate added twice is stored twice.
        POOL.computeIfAbsent(unitId, k -> new ArrayList<>()).add(candidate);
    }

    /** 取出一条可用的缓存广告；没有时为 null。 */
    public static <T extends IAdnAd> Candidate<T> take(String unitId) {
        return take(unitId, true);
    }

    /** 同 {@link #take(String)}；logMiss 为 false 时未命中不打日志（调用方自己报失败）。 */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends IAdnAd> Candidate<T> take(String unitId, boolean logMiss) {
        // Stale ads are destroyed on access, not on a timer: with three cached and the first
        // expired, take returns the second and leaves one.
        purge(unitId);
        List<Candidate<?>> list = POOL.get(unitId);
        if (list == null || list.isEmpty()) {
            if (logMiss) AdLog.d("缓存未命中: " + unitId);
            return null;
        }
        // Removing from the head hands out the oldest usable ad first.
        Candidate<?> c = list.remove(0);
        AdLog.d("缓存命中: " + unitId + " " + c.slot);
        return (Candidate<T>) c;
    }

    /** 该广告位缓存中可用的条数。 */
    public static synchronized int count(String unitId) {
        purge(unitId);
        List<Candidate<?>> list = POOL.get(unitId);
        return list == null ? 0 : list.size();
    }

    private static void purge(String unitId) {
        List<Candidate<?>> list = POOL.get(unitId);
        if (list == null) return;
        for (Iterator<Candidate<?>> it = list.iterator(); it.hasNext(); ) {
            Candidate<?> c = it.next();
            if (!c.ad.isReady()) {
                AdLog.d("缓存广告已过期，销毁: " + c.slot);
                it.remove();
                // The iterator removes the entry without a ConcurrentModificationException;
                // destroy runs while the class lock is still held.
                c.ad.destroy();
            }
        }
    }
}
