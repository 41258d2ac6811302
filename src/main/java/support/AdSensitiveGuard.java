package support;

import com.zenreria.util.AdLog;

/**
 * 记录捕获到的异常：前缀之后接异常说明。
 */
public final class AdSensitiveGuard {

    private AdSensitiveGuard() {
    }

    public static void report(Throwable t, StringBuilder prefix) {
        AdLog.e(prefix.append(t).toString(), t);
    }
}
