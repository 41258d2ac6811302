/*
 * A delayed fallback reply. If guard.done is still false when it runs, it sets the flag and sends
 * the fixed value through replySafely. If the flag is already set, it does nothing.
 */
package app.zenreria;

import io.flutter.plugin.common.MethodChannel;

import runtime.OnceFlag;

/**
 * 结果兜底任务：若结果尚未回复（guard 未置位），置位后以固定值回复；否则什么也不做。
 */
public final class TimeoutResultTask implements Runnable {
    public final OnceFlag guard;
    public final MethodChannel.Result result;
    public final boolean value;

    public TimeoutResultTask(OnceFlag guard, MethodChannel.Result result, boolean value) {
        this.guard = guard;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        if (!guard.done) {
            guard.done = true;
            ZenreriaChannelState.replySafely(result, value);
        }
    }
}
