/*
 * Wraps android.util.Log under one tag. Only d is gated by the debug flag, while i, w and e always
 * log; the price and slotId helpers only format values for messages.
 */
package com.zenreria.util;

import android.util.Log;

import java.util.Locale;

/**
 * SDK 日志：统一 tag；d 只在调试开关打开时输出（开关由 ZenreRiaConfig.debug 设置）。
 */
public final class AdLog {

    private static final String TAG = "ZenreRia";

    /**
     * volatile, so a change made on one thread is seen by loggers on other threads.
     */
    private static volatile boolean sDebug;

    private AdLog() {
    }

    public static void setDebug(boolean debug) { sDebug = debug; }

    public static boolean isDebug() { return sDebug; }

    public static void d(String msg) { if (sDebug) Log.d(TAG, msg); }

    public static void i(String msg) { Log.i(TAG, msg); }

    public static void w(String msg) { Log.w(TAG, msg); }

    public static void e(String msg) { Log.e(TAG, msg); }

    public static void e(String msg, Throwable t) { Log.e(TAG, msg, t); }

    /** 价格（分）按元显示，如 1234 → "12.34元"。 */
    public static String price(int fen) {
        // Locale.ROOT keeps '.' as the decimal separator whatever the device locale; 5 gives
        // "0.05元".
        return String.format(Locale.ROOT, "%.2f元", fen / 100.0);
    }

    /** ADN 回传的原始价格字符串，加引号以便看出空串与空白。 */
    public static String price(String raw) {
        return raw == null ? "null" : "\"" + raw + "\"";
    }

    /** 广告位 ID；空 ID 显示为 &lt;empty&gt;。 */
    public static String slotId(String slotId) {
        return slotId == null || slotId.isEmpty() ? "<empty>" : slotId;
    }
}
