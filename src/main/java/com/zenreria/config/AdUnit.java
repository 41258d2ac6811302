/*
 * Holds one ad unit's settings read from a JSON object, plus the ordered list of ADN slots under
 * it. fromJson gives each field a default when its key is absent and clamps the cache size, refill
 * interval and preload timeout. It passes the unit's expireMs down, so a slot without its own
 * expire_ms inherits it. biddingSlots and waterfallSlots both filter the same slots list by the
 * bidding flag: the first keeps config order, and the second sorts by price, highest first.
 */
package com.zenreria.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个广告位及其 ADN 槽位列表。
 * <p>竞价位与瀑布位同在 {@link #slots} 中，由 {@link AdnSlot#bidding} 区分。</p>
 */
public class AdUnit {

    public static final int DEFAULT_PRELOAD_TIMEOUT_MS = 10_000;
    public static final int DEFAULT_REFILL_MIN_INTERVAL_SEC = 30;

    public String unitId;
    /** 广告类型，如 splash / banner。 */
    public String adType;
    /** 整条加载流程的总超时（毫秒）。 */
    public int totalTimeoutMs = 8000;
    /** 竞价等待预算（毫秒）。 */
    public int biddingTimeoutMs = 3000;
    /** 自动刷新间隔（秒）。 */
    public int refreshIntervalSec = 0;
    /** 预缓存条数。 */
    public int cacheSize = 1;
    /** 缓存消费后是否自动补充。 */
    public boolean autoRefill = false;
    /** 自动补充的最小间隔（秒）。 */
    public int refillMinIntervalSec = DEFAULT_REFILL_MIN_INTERVAL_SEC;
    /** 预加载专用超时（毫秒）。 */
    public int preloadTimeoutMs = DEFAULT_PRELOAD_TIMEOUT_MS;
    /** 广告加载成功后的有效时长（毫秒）。 */
    public long expireMs = AdnSlot.DEFAULT_EXPIRE_MS;
    /** 超时时是否仍使用已拿到的广告。 */
    public boolean useAdOnTimeout = true;
    /** splash 默认 false，其他类型默认 true。 */
    public static boolean defaultUseAdOnTimeout(String adType) {
        // Any value other than exactly "splash", including null or an empty string, yields true.
        return !"splash".equals(adType);
    }

    /** 该广告位下的全部 ADN 槽位（竞价位与瀑布位）。 */
    public final List<AdnSlot> slots = new ArrayList<>();

    public static AdUnit fromJson(JSONObject unitObj) {
        AdUnit unit = new AdUnit();
        unit.unitId = unitObj.optString("unit_id");
        unit.adType = unitObj.optString("ad_type");
        unit.totalTimeoutMs = unitObj.optInt("total_timeout_ms", 8000);
        unit.biddingTimeoutMs = unitObj.optInt("bidding_timeout_ms", 3000);
        unit.refreshIntervalSec = unitObj.optInt("refresh_interval_sec", 0);
        // The default depends on adType, so adType must be read first. A negative configured value
        // becomes 0: cache_size -2 gives 0, and an absent key gives 0 for a banner and 1 for any
        // other type.
        unit.cacheSize = Math.max(0, unitObj.optInt("cache_size", defaultCacheSize(unit.adType)));
        unit.autoRefill = unitObj.optBoolean("auto_refill", false);
        // Floored at 1 second, so a configured 0 or negative value becomes 1.
        unit.refillMinIntervalSec = Math.max(1, unitObj.optInt("refill_min_interval_sec", DEFAULT_REFILL_MIN_INTERVAL_SEC));
        // Needs totalTimeoutMs set above, because the preload timeout is never shorter than the
        // total timeout; for example total 12000 with preload 10000 gives 12000.
        unit.preloadTimeoutMs = Math.max(unit.totalTimeoutMs,
                unitObj.optInt("preload_timeout_ms", DEFAULT_PRELOAD_TIMEOUT_MS));
        unit.expireMs = unitObj.optLong("expire_ms", AdnSlot.DEFAULT_EXPIRE_MS);
        // The default comes from defaultUseAdOnTimeout, so adType must already be set.
        unit.useAdOnTimeout = unitObj.optBoolean("use_ad_on_timeout", defaultUseAdOnTimeout(unit.adType));
        // slots 按数组顺序读入；槽位未给 expire_ms 时沿用广告位的 expireMs。
        JSONArray chain = unitObj.optJSONArray("slots");
        if (chain != null) {
            for (int c = 0; c < chain.length(); c++) {
                JSONObject s = chain.optJSONObject(c);
                // Entries in slots that are not objects are skipped without notice, and the
                // remaining slots keep their array order.
                if (s != null) unit.slots.add(AdnSlot.fromJson(s, unit.expireMs));
            }
        }
        return unit;
    }

    /** 开屏与横幅属于视图类广告。 */
    public boolean isViewAd() {
        return "splash".equals(adType) || "banner".equals(adType);
    }

    /** 参与竞价的槽位（{@code bidding == true}），保持下发顺序。 */
    public List<AdnSlot> biddingSlots() {
        List<AdnSlot> out = new ArrayList<>();
        for (AdnSlot s : slots) if (s.bidding) out.add(s);
        return out;
    }

    /** 瀑布槽位（{@code bidding == false}），按 price 降序排列。 */
    public List<AdnSlot> waterfallSlots() {
        List<AdnSlot> out = new ArrayList<>();
        for (AdnSlot s : slots) if (!s.bidding) out.add(s);
        // 价格高的排在前面
        Collections.sort(out, new Comparator<AdnSlot>() {
            // Descending by price, so prices 5, 20, 10 come out as 20, 10, 5. Collections.sort is
            // stable, so equal prices keep config order.
            @Override public int compare(AdnSlot a, AdnSlot b) { return b.price - a.price; }
        });
        return out;
    }

    /** 横幅默认不预缓存，其他类型默认 1 条。 */
    public static int defaultCacheSize(String adType) {
        // Only an exact "banner" gets 0; null and every other type get 1.
        return "banner".equals(adType) ? 0 : 1;
    }
}
