package com.zenreria.adapter.csj;

import com.zenreria.util.AdLog;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * 穿山甲（GroMore）中介 eCPM 读取 + 日志共用助手。
 *
 * <p>{@code getBestEcpm()} / {@code getShowEcpm()} 在公共基类 {@link MediationBaseManager} 上，
 * 调用方传入自己的中介 manager。拿不到时一律返回 {@code null}。
 */
final class CsjMediation {
    /**
     * toFen's "no valid price"; valid prices are never negative, so they cannot collide.
     */
    static final int NO_PRICE = -1;

    private CsjMediation() {
    }

    /** 从给定穿山甲中介 manager 取最佳出价 eCPM；失败 / 无 manager 时返回 null。 */
    public static MediationAdEcpmInfo best(MediationBaseManager manager) {
        if (manager == null) return null;
        try {
            // Any Throwable from the SDK is turned into null, so callers only have to handle null.
            return manager.getBestEcpm();
        } catch (Throwable e) {
            AdLog.w("GroMore 取 eCPM 信息失败: " + e.getMessage());
            return null;
        }
    }

    /** 从给定穿山甲中介 manager 取展示 eCPM；失败 / 无 manager 时返回 null。 */
    public static MediationAdEcpmInfo shown(MediationBaseManager manager) {
        if (manager == null) return null;
        try {
            return manager.getShowEcpm();
        } catch (Throwable e) {
            AdLog.w("GroMore 取展示 eCPM 信息失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 解析 GroMore 的字符串 eCPM，四舍五入转 int；
     * null、空串、负值或解析失败返回 {@link #NO_PRICE}（约定"无有效出价"）。
     */
    public static int toFen(String eCPM) {
        // An empty or null string means no valid price.
        if (eCPM == null || eCPM.isEmpty()) return NO_PRICE;
        try {
            // Surrounding spaces are allowed and rounding is half up. For example, " 12.5 " gives
            // 13 and "12.4" gives 12.
            double price = Double.parseDouble(eCPM.trim());
            if (price < 0) return NO_PRICE;
            return (int) Math.round(price);
        } catch (Throwable e) {
            AdLog.w("GroMore eCPM 无法解析: " + AdLog.price(eCPM));
            return NO_PRICE;
        }
    }

    /** 仅在 debug 下打印 GroMore 出价关键字段（出价来源 / 分组等）。 */
    public static void log(String tag, MediationAdEcpmInfo info) {
        // Returns early outside debug, so the getters below are not called.
        if (info == null || !AdLog.isDebug()) return;
        AdLog.d(tag + " GroMore 出价 adn=" + info.getSdkName()
                + " ecpm原始值=" + AdLog.price(info.getEcpm())
                + " 代码位=" + AdLog.slotId(info.getSlotId())
                + " 竞价类型=" + info.getReqBiddingType()
                + " 分组=" + info.getSegmentId()
                + " channel=" + info.getChannel()
                + " subChannel=" + info.getSubChannel());
    }
}
