/*
 * Logs an error whose message is the prefix followed by the exception's toString, with its stack
 * trace; it is not gated by the debug flag.
 */
package support;

import com.zenreria.util.AdLog;

/**
 * 记录捕获到的异常：前缀之后接异常说明。
 */
public final class FailureLog {

    private FailureLog() {
    }

    public static void report(Throwable t, String prefix) {
        AdLog.e(prefix + t, t);
    }
}
