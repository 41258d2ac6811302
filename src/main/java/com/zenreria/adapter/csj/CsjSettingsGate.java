package com.zenreria.adapter.csj;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zenreria.util.AdLog;

/**
 * GroMore 初始化成功后的冷启动窗口内，对 44406（聚合配置尚未就绪）错误做有限次延迟重试。
 *
 * <ul>
 *   <li>最多重试 {@value #MAX_RETRIES} 次，且剩余预算不少于 {@link #MIN_BUDGET_MS}。
 *   <li>只在初始化成功后 {@link #COLD_WINDOW_MS} 内生效。
 *   <li>只处理错误码 44406。
 * </ul>
 */
final class CsjSettingsGate {

    /** GroMore 聚合配置尚未就绪。 */
    static final int ERR_NO_SETTINGS_CONFIG = 44406;

    /** 重试前的延迟。 */
    static final long RETRY_DELAY_MS = 300;

    /** 初始化成功后允许重试的窗口。 */
    static final long COLD_WINDOW_MS = 10_000;

    /** 最多重试次数。 */
    static final int MAX_RETRIES = 2;

    /** 剩余预算低于此值不再重试。 */
    static final long MIN_BUDGET_MS = 900;

    /**
     * The handler is created lazily on the first retry. The volatile field plus the double-checked
     * lock yield one shared handler across threads.
     */
    private static volatile Handler sMain;

    private CsjSettingsGate() {}

    /** 延迟 {@link #RETRY_DELAY_MS} 后在主线程执行重试。 */
    public static void postRetry(Runnable retry) {
        Handler main = sMain;
        if (main == null) {
            synchronized (CsjSettingsGate.class) {
                main = sMain;
                if (main == null) {
                    sMain = main = new Handler(Looper.getMainLooper());
                }
            }
        }
        main.postDelayed(retry, RETRY_DELAY_MS);
    }

    /**
     * 满足条件时安排一次重试。
     *
     * @param errorTag           日志前缀
     * @param code               onError 错误码
     * @param totalSlotTimeoutMs 本层超时预算
     * @param loadStartedAt      开始加载时的 {@code SystemClock.elapsedRealtime()}
     * @param attempts           已重试次数
     * @param retry              重试时执行的加载
     * @return 是否已安排重试
     */
    public static boolean scheduleRetry(String errorTag, int code, int totalSlotTimeoutMs,
                                 long loadStartedAt, int attempts, Runnable retry) {
        // The budget counts from the first load, so earlier attempts and delays are deducted. For
        // example, a 3000 ms timeout with 2200 ms elapsed leaves 800 ms, which is below 900, so no
        // retry happens.
        long remainingMs = totalSlotTimeoutMs - (SystemClock.elapsedRealtime() - loadStartedAt);
        if (!shouldRetry(code, CsjAdapter.msSinceInitSuccess(), attempts, remainingMs)) {
            return false;
        }
        AdLog.w(errorTag + " GroMore 聚合配置尚未就绪（" + ERR_NO_SETTINGS_CONFIG + "），"
                + RETRY_DELAY_MS + "ms 后重试第 " + (attempts + 1)
                + " 次（本层还剩 " + remainingMs + "ms）");
        postRetry(retry);
        // Returning true tells the caller to suppress its failure report.
        return true;
    }

    /**
     * 按错误码、冷启动窗口、重试次数和剩余预算决定是否重试。
     *
     * @param code          onError 错误码
     * @param msSinceInit   初始化成功后经过的毫秒数；负数表示尚未初始化成功
     * @param attempts      已重试次数
     * @param remainingMs   本层剩余预算
     */
    public static boolean shouldRetry(int code, long msSinceInit, int attempts, long remainingMs) {
        if (code != ERR_NO_SETTINGS_CONFIG) return false;
        // 只在冷启动窗口内重试
        if (msSinceInit < 0 || msSinceInit > COLD_WINDOW_MS) return false;
        // Attempts 0 and 1 pass, which allows at most three loads in total.
        if (attempts >= MAX_RETRIES) return false;
        if (remainingMs < MIN_BUDGET_MS) return false;
        return true;
    }
}
