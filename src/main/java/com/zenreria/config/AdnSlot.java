/*
 * Describes one ADN slot read from JSON: network code, slot id, price, bidding flag, timeout, size
 * in dp, ad lifetime and a string map of extra keys. fromJson gives every field a default when its
 * key is missing. The ext readers look up that map and return the caller's default for absent or
 * empty values.
 */
package com.zenreria.config;

import com.zenreria.util.AdLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一个 ADN 槽位：ADN 类型、广告位 ID、竞价/瀑布方式与渲染参数。
 *
 * <p>{@link #ext} 为 ADN 私有扩展参数（字符串键值），按需通过 {@code ext*} 方法读取。</p>
 */
public class AdnSlot {

    /** 未指定默认有效时长时使用的值（30 分钟）。 */
    public static final long DEFAULT_EXPIRE_MS = 30 * 60 * 1000L;

    /** ADN 类型码。 */
    public String adnType;
    public String slotId;
    /** 价格；瀑布位按其降序排列。 */
    public int price;
    /** true=参与竞价；false=瀑布固价。 */
    public boolean bidding;
    public int timeoutMs = 5000;
    public int widthDp = 320;
    public int heightDp = 50;
    /** 广告加载成功后的有效时长（毫秒）。 */
    public long expireMs = DEFAULT_EXPIRE_MS;

    /**
     * Starts as the shared immutable empty map. parseExt returns that same empty map for a missing
     * or empty ext object, so only a non-empty ext gets its own HashMap.
     */
    public Map<String, String> ext = Collections.emptyMap();

    public static AdnSlot fromJson(JSONObject obj) {
        // Slots parsed through this overload fall back to the 30-minute default rather than a
        // unit's expireMs.
        return fromJson(obj, DEFAULT_EXPIRE_MS);
    }

    /** 槽位自带 {@code expire_ms} 时以其为准，否则使用 {@code defaultExpireMs}。 */
    public static AdnSlot fromJson(JSONObject obj, long defaultExpireMs) {
        AdnSlot s = new AdnSlot();
        s.adnType = obj.optString("adn");
        s.slotId = obj.optString("slot_id");
        s.price = obj.optInt("price", 0);
        s.bidding = obj.optBoolean("bidding", false);
        s.timeoutMs = obj.optInt("timeout_ms", 5000);
        s.widthDp = obj.optInt("width_dp", 320);
        s.heightDp = obj.optInt("height_dp", 50);
        s.expireMs = obj.optLong("expire_ms", defaultExpireMs);
        s.ext = parseExt(obj.optJSONObject("ext"));
        return s;
    }

    private static Map<String, String> parseExt(JSONObject extObj) {
        if (extObj == null || extObj.length() == 0) return Collections.emptyMap();
        Map<String, String> m = new HashMap<>();
        Iterator<String> it = extObj.keys();
        while (it.hasNext()) {
            String key = it.next();
            // optString turns each value into text, so a number 2 is stored as "2" and a boolean
            // true as "true".
            m.put(key, extObj.optString(key));
        }
        return m;
    }

    // ---- ext 取值 ----

    /** 读取 ext 布尔值："true"（忽略大小写）或 "1" 为真；缺失或为空时返回默认值。 */
    public boolean extBoolean(String key, boolean defaultValue) {
        String v = ext.get(key);
        if (v == null || v.isEmpty()) return defaultValue;
        // Any other non-empty value, such as "yes" or "0", returns false rather than the default.
        return "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    public int extInt(String key, int defaultValue) {
        try {
            // A missing or empty value resolves to the default's string form, which parses back to
            // the default. A value that is not an integer, such as "12px", throws and lands in the
            // catch, which also returns the default.
            return Integer.parseInt(extString(key, String.valueOf(defaultValue)));
        } catch (Throwable t) {
            return defaultValue;
        }
    }

    public String extString(String key, String defaultValue) {
        String v = ext.get(key);
        return (v == null || v.isEmpty()) ? defaultValue : v;
    }

    @Override
    public String toString() {
        // Slot id and price go through the AdLog formatters, and bidding slots show "(bidding)" in
        // place of a price.
        return adnType + ":" + AdLog.slotId(slotId)
                + (bidding ? "(bidding)" : "(price=" + AdLog.price(price) + ")");
    }
}
