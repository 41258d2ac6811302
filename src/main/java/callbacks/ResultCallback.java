/*
 * Answers a Flutter method call with a boolean at most once, using a OnceFlag shared with other
 * repliers. Instances of any kind other than 1 ignore invoke entirely.
 */
package callbacks;

import app.zenreria.ZenreriaChannelState;
import io.flutter.plugin.common.MethodChannel;
import runtime.OnceFlag;

/**
 * 种类 1：以 bool 回复 result，与共用 guard 的兜底任务合计只回复一次。
 */
public final class ResultCallback {
    public final OnceFlag guard;
    public final int kind;
    public final MethodChannel.Result result;

    public ResultCallback(OnceFlag guard, int kind, MethodChannel.Result result) {
        this.guard = guard;
        this.kind = kind;
        this.result = result;
    }

    public void invoke(boolean value) {
        if (kind != 1 || guard.done) return;
        guard.done = true;
        ZenreriaChannelState.replySafely(result, value);
    }
}
