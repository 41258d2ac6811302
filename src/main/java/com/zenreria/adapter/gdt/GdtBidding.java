package com.zenreria.adapter.gdt;

import com.zenreria.config.AdnSlot;
import com.zenreria.util.AdLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 优量汇竞价回传 body 的构造。
 *
 * <p>lossReason：{@code LOW_PRICE} 为 1，其余为 10001。
 * adnId：其他 ADN 为 2，优量汇竞价广告位为 4，优量汇非竞价广告位为 1。</p>
 */
final class GdtBidding {

    private GdtBidding() {
    }

    private static String adnId(AdnSlot slot) {
        // A slot of another ADN gives "2"; a gdt bidding slot "4"; a gdt non-bidding slot "1".
        return !"gdt".equals(slot.adnType) ? "2" : slot.bidding ? "4" : "1";
    }

    /** 单行摘要，仅调试日志用；价格字段按 {@link AdLog#price} 格式化。 */
    public static String describe(Map<String, Object> body) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> kv : body.entrySet()) {
            // The separator goes before every entry but the first.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            Object value = kv.getValue();
            boolean price = "expectCostPrice".equals(kv.getKey())
                    || "highestLossPrice".equals(kv.getKey())
                    || "winPrice".equals(kv.getKey());
            // Price entries are cast to int; loss and win store them as int.
            sb.append(kv.getKey()).append('=').append(price ? AdLog.price((int) value) : value);
        }
        return sb.append('}').toString();
    }

    /**
     * 竞败上报 body。
     *
     * @param winPrice   竞胜价格
     * @param reasonGdt  竞败原因
     * @param winnerSlot 非 null 时携带竞胜价与 adnId
     */
    public static Map<String, Object> loss(int winPrice, String reasonGdt, AdnSlot winnerSlot) {
        Map<String, Object> body = new HashMap<>();
        // "LOW_PRICE" gives 1; any other reason, null included, gives 10001.
        body.put("lossReason", "LOW_PRICE".equals(reasonGdt) ? 1 : 10001);
        // With no winner slot the body carries only lossReason.
        if (winnerSlot != null) {
            body.put("winPrice", winPrice);
            body.put("adnId", adnId(winnerSlot));
        }
        return body;
    }

    /**
     * 竞胜上报 body。
     *
     * @param ownPriceFen    自身价格
     * @param secondPriceFen 次高价；&lt;=0 时省略
     */
    public static Map<String, Object> win(int ownPriceFen, int secondPriceFen) {
        Map<String, Object> body = new HashMap<>();
        body.put("expectCostPrice", ownPriceFen);
        // A second price of 0 or less leaves only expectCostPrice in the body.
        if (secondPriceFen > 0) {
            body.put("highestLossPrice", secondPriceFen);
        }
        return body;
    }
}
