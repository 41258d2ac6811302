/*
 * For kind 5 only, replies true through the channel unless the shared OnceFlag is already set, and
 * sets it, so no other holder of that flag replies.
 */
package results;

import app.zenreria.ZenreriaChannelState;
import io.flutter.plugin.common.MethodChannel;
import runtime.OnceFlag;

/**
 * 种类 5：SDK 启动成功，回复 true（只回复一次）。
 */
public final class ResultPostAction implements Runnable {
    public final OnceFlag flag;
    public final int kind;
    public final MethodChannel.Result result;

    public ResultPostAction(OnceFlag flag, int kind, MethodChannel.Result result) {
        this.flag = flag;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void run() {
        // Any other kind does nothing; the flag is set before the reply goes out.
        if (kind != 5 || flag.done) return;
        flag.done = true;
        ZenreriaChannelState.replySafely(result, true);
    }
}
